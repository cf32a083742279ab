/*
 * Marker interface with no methods; implementing it adds no behavior.
 */
package ZenriRel;

public interface Marker3 {}
