package ZenriRel;

// Receives the finished log lines of a TargetedBuilder.
public interface KeyTarget {
  void addKeys(String keys);
}
