package ZenriRel;

class BooleanTaggedSequence
  extends Asn1Element
{
  NumberElement numberField;
  Asn1Element flagField;
  TrailerElement trailerField;
  private boolean flagRead;
  
  public BooleanTaggedSequence()
  {
    numberField = new NumberElement();
    flagField = new Asn1Element();
    trailerField = new TrailerElement();
    flagRead = false;
    
    tag = 48;
    flagField.setTag(1);
  }
  
  @Override
  public void encodeTo(DerSequence out)
    throws ApiException
  {
    DerSequence output = new DerSequence();
    
    numberField.encodeTo(output);
    if (flagField.isPresent()) {
      flagField.encodeTo(output);
    }
    trailerField.encodeTo(output);
    
    output.setTag(tag);
    out.append(output.toByteArray());
  }
  
  @Override
  protected int decodeFrom(byte[] arr, int off)
  {
    int next = numberField.decode(arr, off);
    if (!numberField.complete) {
      return next;
    }
    if (!flagRead)
    {
      if (next >= arr.length) {
        return next;
      }
      readFlag(arr, next);
    }
    if (flagField.isPresent()) {
      next = flagField.decode(arr, next);
    }
    next = trailerField.decode(arr, next);
    if (!trailerField.complete) {
      return next;
    }
    return finishDecode(arr, next);
  }
  
  // the optional flag is present when the next tag is BOOLEAN (1)
  private void readFlag(byte[] arr, int off)
  {
    int read = peekTag(arr, off);
    if (read == 1) {
      flagField.setPresent(true);
    } else {
      flagField.setPresent(false);
    }
    flagRead = true;
  }
}
