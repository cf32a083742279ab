package ZenriRel;

// A relationship of a Salesforce object: a parent lookup (one-to-one) or a child relationship (one-to-many).
class Relationship {
  public final String name;
  public final String target;
  public final boolean namePointing;
  public final boolean oneToMany;

  public Relationship(String name, String target, boolean namePointing, boolean oneToMany) {
    this.name = name;
    this.target = target;
    this.namePointing = namePointing;
    this.oneToMany = oneToMany;
  }
}
