/*
 * Base for byte transformers that feed input to the subclass's update and collect a result from
 * drain. transform passes bytes through unchanged while updating state. finish, processAll and
 * readFrom all store the drained result in buffer. processAll and readFrom call reset first and
 * return a clone of buffer, so callers cannot alter the stored array.
 */
package ZenriRel;

import java.io.IOException;
import java.io.InputStream;

abstract class AbstractByteTransformer implements ByteCodec2 {
    protected int count;
    protected byte[] buffer;

    protected AbstractByteTransformer() {
      count = 0;
      buffer = new byte[0];
    }

    @Override
    public boolean isReady() {
      return true;
    }

    @Override
    public int getBlockSize() {
      return 0;
    }

    @Override
    public int getOutputSize() {
      return 0;
    }

    public int getCount() {
      return count;
    }

    public byte[] getBuffer() {
      return buffer;
    }

    @Override
    public int transform(byte[] data, int offset, int len,
      byte[] transformed, int outOfs) throws MlKemException
    {
      update(data, offset, len);

      // A null output array still updates state; only the pass-through copy is skipped.
      if (transformed != null)
        System.arraycopy(data, offset, transformed, outOfs, len);

      return len;
    }

    @Override
    public byte[] finish(byte[] data, int offset, int len) throws MlKemException {
      update(data, offset, len);
      buffer = drain();

      // The caller gets a copy of its own input slice; the drained result is kept only in buffer.
      byte[] final_data = new byte[len];
      System.arraycopy(data, offset, final_data, 0, len);
      return final_data;
    }

    public abstract void reset() throws MlKemException;

    public byte[] transformAll(byte[] data) throws MlKemException {
      return processAll(data, 0, data.length);
    }

    public byte[] processAll(byte[] data, int offset, int len) throws MlKemException {
      reset();
      update(data, offset, len);
      buffer = drain();
      return (byte[]) buffer.clone();
    }

    public byte[] readFrom(InputStream s) throws MlKemException, IOException {
      reset();

      byte[] block = new byte[32768];
      // offset stays 0, so each read fills the block from its start and update receives exactly
      // nRead bytes; the loop ends on the first read that returns zero or -1.
      for (int nRead, offset = 0;
           (nRead = s.read(block, offset, block.length)) > 0; )
        update(block, offset, nRead);

      buffer = drain();
      return (byte[]) buffer.clone();
    }

    protected abstract void update(byte[] data, int offset, int len)
      throws MlKemException;

    protected abstract byte[] drain() throws MlKemException;
  };
