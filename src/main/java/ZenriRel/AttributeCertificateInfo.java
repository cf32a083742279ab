/*
 * Decodes a certificate-info structure from a DerReader into public fields, reading elements
 * strictly in order inside one sequence: an optional version, a tagged holder-or-issuer choice,
 * attributes, validity, serial number, signature and an extension set. After these, any trailing
 * optional elements are read until the sequence is exhausted.
 */
package ZenriRel;

import java.util.Vector;

class AttributeCertificateInfo {
   public int version = 0;
   public HolderInfo holder = null;
   public Vector<NameEntry> issuer = null;
   public Vector<NameEntry> attributes = new Vector<NameEntry>();
   public ValidityPeriod validity = new ValidityPeriod();
   public byte[] serialNumber = ThreadUtil.EMPTY_BYTES;
   public FieldReader signature = new FieldReader();
   public ExtensionSet extensionsList = new ExtensionSet(48);
   public byte[] issuerUniqueId = null;
   public Vector<ProtoEntry> extensions = null;
   
   public void decode(final DerReader dr) {
      dr.beginSequence();
      // The version is optional: only a leading element with tag 2 is read as the version.
      // Otherwise version stays 0 and that element is left for the choice below.
      if (dr.peekTag() == 2) {
         version = dr.readInt();
      } else {
         version = 0;
      }
      
      // The tag is peeked before entering it so the branch knows which alternative follows; any
      // tag other than 160 or 161 aborts decoding with code 446.
      int cls = dr.peekTag();
      dr.beginTagged(cls);
      if (cls == 160) {
         holder = new HolderInfo();
         holder.decode(dr);
      } else if (cls == 161) {
         issuer = new Vector<NameEntry>();
         NameEntry.readList(dr, issuer);
      } else {
         throw new ApiException(446, "Unsupported subject CHOICE tag " + cls);
      }
      
      dr.endTagged();
      NameEntry.readList(dr, attributes);
      validity.decode(dr);
      serialNumber = dr.readBytes();
      signature.readFrom(dr);
      extensionsList.decode(dr);
      
      // These trailing elements may come in either order; a repeated tag replaces the value read
      // earlier.
      while (dr.hasMore()) {
         int ext = dr.peekTag();
         if (ext == 0x03) {
            issuerUniqueId = dr.readBytes();
         } else if (ext == 48) {
            extensions = new Vector<ProtoEntry>();
            ProtoEntry.readList(dr, extensions);
         } else {
            throw new ApiException(446, "Unsupported AttributeCertificateInfoV1 tag " + ext);
         }
      }
      
      dr.endSequence();
   }
   
}
