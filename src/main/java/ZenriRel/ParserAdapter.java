/*
 * Wraps a ScriptEngine set up with an empty buffer so text can be evaluated through parse. The
 * engine's byte, raw-byte and tag callbacks are forwarded to an optional listener.
 */
package ZenriRel;

public class ParserAdapter implements ParserCallback {
  private ScriptEngine engine = null;
  private ParserListener listener = null;
  public ParserAdapter() {
    this(null);
  }
  public ParserAdapter(ParserListener listener) {
    this(listener, null);
  }
  public ParserAdapter(ParserListener listener, Object owner) {
    try {
      this.listener = listener;
      // When no owner is given, the adapter itself is passed as the engine's owner.
      this.engine = new ScriptEngine(this, owner == null ? this : owner);
      this.engine.initializing = true;
      this.engine.setStrict(false);
      this.engine.setQuiet(true);
      this.engine.setMode(4);
      this.engine.setBuffer(new byte[0]);
      this.engine.setOffset(0);
    } catch (ApiException ignored) {
    }

    this.engine.initializing = false;
  }

  public String parse(String text) {
    try {
      return this.engine.evaluate(text);
    } catch (ApiException error) {
      // The checked ApiException is rethrown wrapped, so parse declares no exceptions.
      throw new EvaluationException(error);
    }
  }

  @Override
  public void onBytes(byte[] data) {
    // Each callback is dropped when no listener was given.
    if (this.listener != null) {
      this.listener.onBytes(data);
    }

  }

  @Override
  public void onRawBytes(byte[] data) {
    if (this.listener != null) {
      this.listener.onRawBytes(data);
    }

  }

  @Override
  public void onTag(int code, String value) {
    if (this.listener != null) {
      this.listener.onTag(code, value);
    }

  }
}
