package ZenriRel;

class PseudoColumnRule {
    String tableName;
    String columnName;
}
