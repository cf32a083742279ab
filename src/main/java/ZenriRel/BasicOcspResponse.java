/*
 * Decodes the DER ResponseData structure of an OCSP basic response into the public fields by
 * walking a DerReader through it in schema order. The caller must position the reader at the start
 * of the ResponseData sequence. parse reads the optional [0] version, then a responder ID that is
 * either a [1] name or a [2] key hash, then producedAt, then the SingleResponse list, then
 * optional [1] extensions. It finishes by closing the outer sequence.
 */
package ZenriRel;

import java.util.Vector;

/**
	*	ResponseData ::= SEQUENCE {
    *   version              [0] EXPLICIT Version DEFAULT v1,
    *   responderID              ResponderID,
    *   producedAt               GeneralizedTime,
    *   responses                SEQUENCE OF SingleResponse,
    *   responseExtensions   [1] EXPLICIT Extensions OPTIONAL }
 */
class BasicOcspResponse
{
	public int version = 0;	/*  [0]  EXPLICIT Version DEFAULT v1,*/
	
	/* responderID CHOICE: */
	public DefaultNode responderName = null; /* [1] EXPLICIT Name,String*/
	public byte[] responderKey = null; /* [2] EXPLICIT KeyHash */
	
	public String producedAt = "";  /*GeneralizedTime*/
	public Vector<CertStatusInfo> responses = new Vector<CertStatusInfo>(); /* SEQUENCE OF SingleResponse, */
	
	public Vector<ProtoEntry> extensions = null;
	
	public void parse(DerReader reader)
	{
		reader.beginSequence();/*responseData*/
		
		// The peeked tag is used twice: once for the optional version, and, when there is no
		// version, again for the responder choice.
		int i = reader.peekTag();
		
		if (i == 0xA0) /*[0]*/
		{	
			reader.beginTagged(i);	
				version = (int)reader.readInt();
			reader.endTagged();	
			i = reader.peekTag();
		}
		else
			version = 0;
		
		// A responder ID is required, so any tag other than 0xA1 or 0xA2 here throws ApiException
		// 446.
		if (i == 0xA1) /*[1]*/
		{
			reader.beginTagged(i);

			responderName = new DefaultNode();
			responderName.decode(reader);

			reader.endTagged();
		}
		else if (i == 0xA2) /*[2]*/
		{
			reader.beginTagged(i);

			responderKey = (byte[]) reader.readOctetString();

			reader.endTagged();
		}
		else
			throw new ApiException(446, "Unsupported ResponderID type: " + i);
		
		producedAt = reader.readString();
		
		reader.beginSequence();
			// SingleResponse entries are decoded until the inner sequence is used up, so an empty
			// SEQUENCE OF leaves responses empty.
			while(reader.hasMore())
			{
				CertStatusInfo csi = new CertStatusInfo();
				csi.decode(reader);
				
				responses.add(csi);
			}
		reader.endSequence();
		
		// Extensions are read only when data remains and the next tag is [1]; otherwise extensions
		// stays null.
		if (reader.hasMore())
		{
			i = reader.peekTag();

			if (i == 0xA1) /*[1]*/
			{
				extensions = new Vector<ProtoEntry>();
				
				reader.beginTagged(i);
					ProtoEntry.readList(reader, extensions);
				reader.endTagged();
			}
		}
		
		reader.endSequence(); /*responseData - end*/
	}
}
