/*
 * Contract for describing a table expression; an implementation may throw any exception.
 */
package ZenriRel;

public interface TableDescriber {

    DescribeMarker describe(ExpressionBuilder table) throws Exception;
}
