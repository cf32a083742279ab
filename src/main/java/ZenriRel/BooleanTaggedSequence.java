/*
 * Encodes and decodes a tagged sequence of three fields: a number, an optional flag and a trailer.
 * writeTo encodes the fields into a fresh buffer, wraps it with this codec's tag and appends the
 * bytes to the caller's output; decodeFrom reads them back in the same order.
 */
package ZenriRel;

class BooleanTaggedSequence
  extends DerCodec
{
  FieldCodec numberField;
  FieldCodec flagField;
  FieldCodec trailerField;
  /**
   * Latched after the first peek, so a reused instance keeps the flag presence found by its first
   * decode.
   */
  private boolean flagRead;
  
  public BooleanTaggedSequence()
  {
    numberField = new FieldCodec();
    flagField = new FieldCodec();
    trailerField = new FieldCodec();
    flagRead = false;
    
    tag = 48;
    flagField.tag = 1;
  }
  
  @Override
  public void writeTo(DerSequence out)
    throws ApiException
  {
    DerSequence output = new DerSequence();
    
    numberField.writeTo(output);
    if (flagField.isPresent()) {
      flagField.writeTo(output);
    }
    trailerField.writeTo(output);
    
    output.writeTag(tag);
    out.write(output.toByteArray());
  }
  
  @Override
  protected int decodeFrom(byte[] arr, int off)
  {
    int next = numberField.decode(arr, off);
    if (!numberField.valid) {
      return next;
    }
    if (!flagRead)
    {
      // With no byte after the number, decoding stops before the flag and trailer.
      if (next >= arr.length) {
        return next;
      }
      readFlag(arr, next);
    }
    if (flagField.isPresent()) {
      next = flagField.decode(arr, next);
    }
    next = trailerField.decode(arr, next);
    if (!trailerField.valid) {
      return next;
    }
    return finishDecode(arr, next);
  }
  
  // the optional flag is present when the next tag is BOOLEAN (1)
  private void readFlag(byte[] arr, int off)
  {
    int read = arr[off] & 0xFF;
    if (read == 1) {
      flagField.setPresent(true);
    } else {
      flagField.setPresent(false);
    }
    flagRead = true;
  }
}
