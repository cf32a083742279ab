package ZenriRel;

// A segment stream built for a collation name, with an optional root key.
class NamedSegmentStream implements SegmentStream {
  private final String name;
  private final byte[] rootKey;

  NamedSegmentStream(String name, byte[] rootKey) {
    this.name = name;
    this.rootKey = rootKey;
  }
}
