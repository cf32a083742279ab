package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FieldPathTest
{
    private static FieldPath path(String alias, String... parts)
    {
        return new FieldPath(new ArrayList<>(Arrays.asList(parts)), alias);
    }

    @Test
    void queryAllSuffixIsTakenOffTheRootObject()
    {
        FieldPath from = path("a", "Account_QueryAll");
        assertTrue(from.queryAll);
        assertEquals("Account", from.getFieldName());
        assertEquals("Account a", from.toString());

        FieldPath field = path(null, "Owner", "Name");
        assertFalse(field.queryAll);
        assertEquals("Name", field.getFieldName());
        assertEquals("Owner.Name", field.toString());
    }
}
