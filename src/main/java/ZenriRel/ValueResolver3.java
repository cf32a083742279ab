/*
 * Derives a string from a record and an argument array; it may throw ParseException.
 */
package ZenriRel;

public interface ValueResolver3 {

    String resolve(PropertyMap record, String[] args) throws ParseException;
}
