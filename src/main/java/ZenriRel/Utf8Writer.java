package ZenriRel;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

// Decodes bytes written in any chunks (a character may be split between two writes) and hands the text on to a CharSink; invalid bytes become the replacement text.
public class Utf8Writer {
    private final CharsetDecoder decoder;
    private final CharSink target;
    private ByteBuffer in;
    private final CharBuffer out;

    public Utf8Writer(int bufferSize, String charset, String replacement, CharSink target) {
        this.decoder = Charset.forName(charset).newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        if (replacement != null && !replacement.isEmpty()) {
            this.decoder.replaceWith(replacement);
        }
        this.target = target;
        this.in = ByteBuffer.allocate(Math.max(16, bufferSize));
        this.out = CharBuffer.allocate(Math.max(16, bufferSize));
    }

    public void write(byte[] buffer, int offset, int length) throws Exception {
        while (length > 0) {
            int n = Math.min(length, in.remaining());
            if (n == 0) {
                ByteBuffer bigger = ByteBuffer.allocate(in.capacity() * 2);
                in.flip();
                bigger.put(in);
                in = bigger;
                continue;
            }
            in.put(buffer, offset, n);
            offset += n;
            length -= n;
            decode(false);
        }
    }

    public void close(boolean discard) throws Exception {
        if (!discard) {
            decode(true);
            while (decoder.flush(out).isOverflow()) {
                drain();
            }
            drain();
        }
        in.clear();
        out.clear();
        decoder.reset();
    }

    private void decode(boolean endOfInput) throws Exception {
        in.flip();
        while (decoder.decode(in, out, endOfInput).isOverflow()) {
            drain();
        }
        drain();
        in.compact();
    }

    private void drain() throws Exception {
        out.flip();
        if (out.hasRemaining()) {
            target.write(out.array(), out.position(), out.remaining());
        }
        out.clear();
    }
}
