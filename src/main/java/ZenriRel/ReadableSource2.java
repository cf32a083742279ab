/*
 * Interface extending BaseSource that declares no members of its own.
 */
package ZenriRel;

public interface ReadableSource2 extends BaseSource
{
}
