package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// The tables of a query's FROM list: finds the table a column or a qualifier belongs to; unqualified names belong to the first (base) table.
public class TableResolver
{
    private final ArrayList<RelationInfo> relations;

    public TableResolver(List<RelationInfo> relations)
    {
        this.relations = new ArrayList<RelationInfo>(relations);
    }

    public ArrayList<RelationInfo> getRelations()
    {
        return relations;
    }

    public String getBaseAlias()
    {
        return relations.isEmpty() ? null : relations.get(0).getAlias();
    }

    public RelationInfo getRelation(String alias)
    {
        if (Strings.isNullOrEmpty(alias))
        {
            return relations.isEmpty() ? null : relations.get(0);
        }
        for (RelationInfo relation : relations)
        {
            if (Strings.equalsIgnoreCase(relation.getAlias(), alias))
            {
                return relation;
            }
        }
        for (RelationInfo relation : relations)
        {
            if (Strings.equalsIgnoreCase(relation.getTableName(), alias))
            {
                return relation;
            }
        }
        return null;
    }

    public RelationInfo resolve(String tableName, String alias)
    {
        if (!Strings.isNullOrEmpty(alias))
        {
            return getRelation(alias);
        }
        return getRelation(tableName);
    }

    public RelationInfo resolve(FieldExpression field)
    {
        SqlIdentifier table = field.getTable();
        if (table == null)
        {
            return getRelation(null);
        }
        return getRelation(Strings.isNullOrEmpty(table.getName()) ? table.getSchema() : table.getName());
    }
}
