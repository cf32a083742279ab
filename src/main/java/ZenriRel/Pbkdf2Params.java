/*
 * Holds PBKDF2 parameters and converts them from and to a DER sequence of salt, iteration count,
 * optional key length and optional PRF algorithm.
 */
package ZenriRel;

class Pbkdf2Params 
{
	public byte[] salt = null;
	public AlgorithmIdentifier saltAlgorithm = new AlgorithmIdentifier();
	public int iterationCount = 0;
	/**
	 * A value of -1 marks the key length as absent, so encode omits it.
	 */
	public int keyLength = -1;
	public AlgorithmIdentifier prfAlgorithm = new AlgorithmIdentifier();
	
	public void decode(DerReader reader)
	{
		reader.beginSequence();
		int type = reader.peekTag(); 
		// Tag 4 is an OCTET STRING salt and tag 48 a SEQUENCE holding a salt algorithm; any other
		// tag fails.
		if (type == 4) {
			this.salt = reader.readOctetString();
		} else if (type == 48) {
			this.saltAlgorithm.decode(reader);
		} else {
			throw new ApiException(446, "CAsnPBKDF2Params: parse failed");
		}
		this.iterationCount = reader.readInt();
		if (reader.peekTag() == 2) {
			this.keyLength = reader.readInt();
		}
		if (reader.peekTag() == 48) {
			this.prfAlgorithm.decode(reader);
		} else {
			// With no PRF sequence present, the default PRF OID is filled in, and encode leaves
			// that same OID out.
			this.prfAlgorithm.algorithm.oid = "1.2.840.113549.2.7";
			this.prfAlgorithm.parameters = null;
		}
		reader.endSequence();
	}

	public void encode(XmlWriter writer)
	{
		writer.beginSequence();
		if (this.salt != null) {
			writer.writeBytes(this.salt);
		} else if (this.saltAlgorithm.algorithm.oid.length() > 0) {
			this.saltAlgorithm.encode(writer);
		} else {
			throw new ApiException(446, "CAsnPBKDF2Params: build failed");
		}
		writer.writeInt(this.iterationCount);
		if (this.keyLength >= 0) {
			writer.writeInt(this.keyLength);
		}
		if ((this.prfAlgorithm.algorithm.oid.length() != 0) && (!this.prfAlgorithm.algorithm.oid.equals("1.2.840.113549.2.7"))) {
			this.prfAlgorithm.encode(writer);
		}
		writer.endSequence();
	}
}
