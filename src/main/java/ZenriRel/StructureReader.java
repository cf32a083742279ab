/*
 * Decodes one DER-encoded structure into public fields, reading in a fixed order. The order is a
 * version integer, a set of algorithm identifiers, content info, two optional context-tagged
 * lists, then a set of signer entries.
 */
package ZenriRel;

import java.util.Vector;

class StructureReader {
    public int version = 0;
    public Vector<AlgorithmId> columns = new Vector<AlgorithmId>();
    public AsnContentInfo header = new AsnContentInfo();
    public Vector<CertificateEntry> constraints = null;
    public Vector<RevocationEntry> relations = null;
    public Vector<SignerEntry> entries = new Vector<SignerEntry>();

    public void read(DerReader reader) {
        reader.beginSequence();
        this.version = reader.readInt();
        reader.beginSet();

        AlgorithmId algorithm;
        CertificateEntry certificate;
        RevocationEntry revocation;
        while(reader.hasMore()) {
            algorithm = new AlgorithmId();
            algorithm.decode(reader);
            this.columns.add(algorithm);
        }

        reader.endSet();
        this.header.parse(reader);
        // The char literal equals 160 and marks the optional certificate list. When it is absent,
        // constraints stays null, and likewise relations for tag 161, so callers must check both
        // for null.
        if (reader.peekTag() == '\u00a0') {
            reader.beginTagged(160);
            this.constraints = new Vector();

            while(reader.hasMore()) {
                certificate = new CertificateEntry();
                certificate.read(reader);
                this.constraints.add(certificate);
            }

            reader.endTagged();
        }

        if (reader.peekTag() == '¡') {
            reader.beginTagged(161);
            this.relations = new Vector();

            while(reader.hasMore()) {
                revocation = new RevocationEntry();
                revocation.read(reader);
                this.relations.add(revocation);
            }

            reader.endTagged();
        }

        reader.beginSet();

        // columns and entries are only appended to, so reading twice into one instance accumulates
        // both lists.
        while(reader.hasMore()) {
            SignerEntry signer = new SignerEntry();
            signer.read(reader);
            this.entries.add(signer);
        }

        reader.endSet();
        reader.endSequence();
    }
}
