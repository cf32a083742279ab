/*
 * Parses an OCSP response from a DER reader. The input is a sequence that holds a response type
 * OID, followed by a tagged octet string whose contents BasicOcspResponse parses.
 */
package ZenriRel;

class OcspResponse
{
  public String responseType = "";
  public BasicOcspResponse responseData = new BasicOcspResponse();


  /**
   * Constructor
   */
  public OcspResponse()
  {
  }


  /**
   * Parse the OCSP response
   */
  public void decode(DerReader der)
  {
    der.beginSequence();  // Sequence
    responseType = der.readOid();

    // Any other type OID raises error 446 before the octet string is read.
    if (responseType.equals("1.3.6.1.5.5.7.48.1.1"))
    {
      der.beginTagged(4);   // OCTET STRING

      responseData.parse(der);

      der.endTagged();
      der.endSequence();
    }
    else
    {
      throw new ApiException(446, "Unsupported OCSP response type: " + responseType);
    }
  }
}
