/*
 * Preset EDI source passing an empty value, "X12" and "edi.dat" to the base.
 */
package ZenriRel;

public class EdiFileSource extends EdiFileBase {

    public EdiFileSource() {
        super("", "X12", "edi.dat");
    }
}
