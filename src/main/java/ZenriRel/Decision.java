package ZenriRel;

public enum Decision {
  YES,
  NO
}
