/*
 * Empty interface with no methods; implementing it only adds a type.
 */
package ZenriRel;

public interface Marker2
{
}
