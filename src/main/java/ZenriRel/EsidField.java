/*
 * Holds an ESID code and reason and writes them to the command writer as an F field; a zero code
 * is written as "00" with empty reason text.
 */
package ZenriRel;

class EsidField
{
  private int esidCode;
  private String esidReason;
  
  public EsidField()
  {
    reset();
  }
  
  public void reset()
  {
    esidCode = 0;
    esidReason = "";
  }
  
  public void setEsidCode(int code)
  {
    esidCode = code;
  }
  
  public void setEsidReason(String reason)
  {
    esidReason = reason;
  }
  
  public void writeTo(OdetteCommandWriter out, int msgType)
  {
    String code = esidCode == 0 ? "00" : OdetteMessages.twoDigitString(esidCode);
    // Type 3 adds a three-digit byte length and the reason text, type 0 leaves out the
    // end-of-command marker, and every other type ends with it.
    if (msgType == 3)
    {
      byte[] text = StringUtil2.toBytes(esidCode == 0 ? "" : OdetteMessages.abortReasonText(esidCode, esidReason));
      out.write("F");
      out.write(code);
      out.writeNumber(text.length, 3, "ESID reason");
      out.write(text);
      out.write(OdetteConstants.END_OF_COMMAND);
    }
    else if (msgType == 0)
    {
      out.write("F");
      out.write(code);
    }
    else
    {
      out.write("F");
      out.write(code);
      out.write(OdetteConstants.END_OF_COMMAND);
    }
  }
}
