package ZenriRel;

// An EDI file: the folder it lies in, the EDI standard it follows (X12, EDIFACT) and its file name.
public class EdiFileBase {
    protected final String folder;
    protected final String standard;
    protected final String fileName;

    public EdiFileBase(String folder, String standard, String fileName) {
        this.folder = folder;
        this.standard = standard;
        this.fileName = fileName;
    }
}
