package ZenriRel;

// Consumes a response body as it arrives: reset before the first chunk, the text in chunks, then finish.
public interface ExecutableStep {
  void reset();

  void characters(char[] chars, int start, int length) throws Exception;

  void finish() throws Exception;
}
