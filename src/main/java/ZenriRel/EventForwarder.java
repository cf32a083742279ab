package ZenriRel;

/**
 * Passes every EventListener callback on to an optional EventSink and wraps a SessionEngine that
 * reports events back to this object.
 */
public class EventForwarder implements EventListener {

  private SessionEngine engine = null;

  /**
   * EventForwarder constructor.
   */
  public EventForwarder() {
    this(null);
  }

  // EventListener callbacks, forwarded to the sink when one is set.
  @Override
  public void onRecord(String relation, String key, int messageId, String topic) {
    // Every callback here does nothing when no sink was given, so events are dropped rather than
    // failing.
    if (sink != null)
      sink.onRecord(relation, key, messageId, topic);
  }

  @Override
  public void onEntry(String relation, String key, String elements) {
    if (sink != null)
      sink.onEntry(relation, key, elements);
  }

  @Override
  public void onEnd() {
    if (sink != null)
      sink.onEnd();
  }

  @Override
  public void onUpdate(String relation, String key, int magnitude, String elements) {
    if (sink != null)
      sink.onUpdate(relation, key, magnitude, elements);
  }

  @Override
  public void onStatus(int messageId, String message) {
    if (sink != null)
      sink.onStatus(messageId, message);
  }

  @Override
  public void onPair(String name, String value) {
    if (sink != null)
      sink.onPair(name, value);
  }

  @Override
  public void onQuad(String relation, String key, String keyColumn, String text) {
    if (sink != null)
      sink.onQuad(relation, key, keyColumn, text);
  }

  @Override
  public void onTriple(String relation, String key, String names) {
    if (sink != null)
      sink.onTriple(relation, key, names);
  }

  @Override
  public void onTrace(String name, String elementType, String detail) {
    if (sink != null)
      sink.onTrace(name, elementType, detail);
  }

  @Override
  public void onText(String text) {
    if (sink != null)
      sink.onText(text);
  }

  @Override
  public void onBlock(String left, String center, String right, String text) {
    if (sink != null)
      sink.onBlock(left, center, right, text);
  }

  @Override
  public void onEvent(int strength, String relation, int columns, String key, String fieldNames, String messageId, String stamp, int ordinal) {
    if (sink != null)
      sink.onEvent(strength, relation, columns, key, fieldNames, messageId, stamp, ordinal);
  }

  // Receives the forwarded events; may be null.
  private EventSink sink = null;

  /**
   * EventForwarder constructor.
   * @param sink  Custom event listener class.
   */
  public EventForwarder(EventSink sink) {
    this(sink, null);
  }

  /**
   * EventForwarder constructor.
   * @param sink  Custom event listener class.
   * @param receiver  Custom client receiver class.
   */
  public EventForwarder(EventSink sink, Object receiver) {
    // Save the provided event-sink pointer.
    this.sink = sink;
    try {
      // The engine gets this object as its listener, and also as the receiver when none is passed.
      engine = new SessionEngine(this, receiver != null? receiver: this);
      // Flag stays set while the defaults below are applied.
      engine.applyingDefaults = true;
      engine.setActive(false);
      engine.setMode(0);
      engine.setSource("");
      engine.setTarget("");
    } catch (ApiException ignored) {
    }
    // This runs after the try, so the flag is cleared even when a default setter throws
    // ApiException, which is swallowed.
    engine.applyingDefaults = false;
  }

  /**
   * convertValue method for the client.
   * @param source  Input data to process.
   * @return  The client converted value.
   */
  public String convertValue(String source)
  {
    try {
      return engine.convertValue(source);
    } catch (ApiException error) {
      // The checked ApiException is rethrown wrapped in the unchecked ApiRuntimeException, so
      // callers need no throws clause.
      throw new ApiRuntimeException(error);
    }
  }

}
