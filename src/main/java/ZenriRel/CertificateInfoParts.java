/*
 * Decodes an optional tagged block whose three members are read only if present and only in this
 * order: an attribute list, a HolderInfo under tag 160 and Extensions under tag 161. Absent
 * members stay null.
 */
package ZenriRel;

import java.util.Vector;

class CertificateInfoParts {
   public Vector<NameEntry> attributes = null;
   public HolderInfo issuerUid = null;
   public Extensions extensions = null;
   
   public void decode(final DerReader dr, final int cls) {
      dr.beginTagged(cls);
      if (dr.hasMore()) {
         if (dr.peekTag() == 48) {
            attributes = new Vector<NameEntry>();
            NameEntry.readList(dr, attributes);
         }
      }
      if (dr.hasMore()) {
         if (dr.peekTag() == 160) {
            issuerUid = new HolderInfo();
            issuerUid.decode(dr, 160);
         }
      }
      if (dr.hasMore()) {
         if (dr.peekTag() == 161) {
            extensions = new Extensions();
            extensions.decode(dr, 161);
         }
      }
      dr.endTagged();
   }
   
}
