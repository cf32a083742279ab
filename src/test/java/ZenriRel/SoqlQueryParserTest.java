package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SoqlQueryParserTest
{
    @Test
    void projectionAndObjectAreReadFromTheSoql() throws Exception
    {
        SoqlSelect select = new SoqlQueryParser().parseQuery("SELECT Id, Name FROM Account WHERE Name = 'x' ORDER BY Name");
        assertEquals("SELECT Id, Name FROM Account", select.toString());
        assertEquals("Account", select.getFromName());
        assertFalse(select.hasComplexFrom());
    }

    @Test
    void subqueriesAndRelationshipPathsMakeTheFromComplex() throws Exception
    {
        SoqlSelect children = new SoqlQueryParser().parseQuery("SELECT Id, (SELECT LastName FROM Contacts) FROM Account");
        assertEquals("SELECT Id, (SELECT LastName FROM Contacts) FROM Account", children.toString());
        assertTrue(children.hasComplexFrom());
        assertTrue(new SoqlQueryParser().parseQuery("SELECT a.Owner.Name FROM Account a").hasComplexFrom());
    }

    @Test
    void soqlWithoutObjectIsRejected()
    {
        assertThrows(ParseException.class, () -> new SoqlQueryParser().parseQuery("SELECT Id FROM"));
    }

    @Test
    void typeofIsReadWhateverTheCaseOfItsKeywords() throws Exception
    {
        SoqlSelect select = new SoqlQueryParser().parseQuery(
            "SELECT Id, typeof What when Account then Name, Phone else Name end FROM Event");
        assertEquals("SELECT Id, TYPEOF What WHEN Account THEN Name, Phone ELSE Name END FROM Event", select.toString());
        assertEquals("Event", select.getFromName());
    }
}
