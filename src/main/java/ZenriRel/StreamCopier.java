/*
 * Copies the first input to the first output in 4096-byte chunks until a read returns zero or
 * less. Only the count of bytes actually read is written each time.
 */
package ZenriRel;

class StreamCopier extends StreamOperation
{
   public StreamCopier()
   {
      super(0L);
   }

   @Override
   public void copyStream() throws ApiException
   {
      ByteSource source = getInput(0);
      ByteSink destination = getOutput(0);

      byte[] buffer = new byte[4096];
      int count;

      while ((count = source.read(buffer, 0, buffer.length)) > 0)
      {
         destination.write(buffer, 0, count);
      }
   }
}
