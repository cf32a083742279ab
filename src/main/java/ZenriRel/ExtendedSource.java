/*
 * Extends BasicSource without declaring any members of its own.
 */
package ZenriRel;

public interface ExtendedSource extends BasicSource
{
}
