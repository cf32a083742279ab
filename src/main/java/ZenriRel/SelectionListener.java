/*
 * EDI listener notified with two integers and an array of selection flags.
 */
package ZenriRel;

public interface SelectionListener extends BaseEdiListener {

    void onSelect(int n, int i2, boolean[] selected);
}
