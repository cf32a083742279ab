/*
 * Adds no members of its own; all behaviour comes from OsBase.
 */
package ZenriRel;

public class OsExtension extends OsBase
{

}
