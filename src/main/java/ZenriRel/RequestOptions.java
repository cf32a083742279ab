package ZenriRel;

// The query command on whose behalf a StatementFactory builds its statement.
interface RequestOptions {
}
