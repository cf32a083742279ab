package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class GroupByClauseTest
{
    private static FieldPath path(String alias, String... parts)
    {
        return new FieldPath(new ArrayList<>(Arrays.asList(parts)), alias);
    }

    @Test
    void typeofClauseGroupsFieldsPerWhenTypeAndWritesThemBack()
    {
        GroupByClause typeof = new GroupByClause("What");
        typeof.addWhen(new TypeofField(path(null, "Name"), "What", "Account"));
        typeof.addWhen(new TypeofField(path(null, "Phone"), "What", "Account"));
        typeof.addWhen(new TypeofField(path(null, "Amount"), "What", "Opportunity"));
        typeof.addElse(new TypeofField(path(null, "Name"), "What", "Name"));

        assertEquals(2, ((ArrayList<?>) typeof.getWhenFields().get("Account")).size());
        assertEquals("TYPEOF What WHEN Account THEN Name, Phone WHEN Opportunity THEN Amount ELSE Name END", typeof.toString());
    }
}
