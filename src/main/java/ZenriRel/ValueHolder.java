/*
 * Minimal read/write holder for a single untyped value.
 */
package ZenriRel;

public interface ValueHolder {

    Object get();

    void set(Object value);
}
