/*
 * A subtype of BaseSource that adds no members of its own.
 */
package ZenriRel;

public interface ReadableSource extends BaseSource {

}
