package ZenriRel;

/**
 * Represents a name value pair.
 */
public final class NameValuePair implements Duplicable {

  /**
   * The name.
   */
  private String name;

  /**
   * The value.
   */
  private String value;

  /**
   * A boolean flag indicates whether this pair has the value.
   */
  private boolean valueSet;

  /**
   * Creates a new name value pair without setting a value.
   *
   * @param name
   *            The name of this pair.
   */
  public NameValuePair(final String name) {
    this.name = name;
    this.value = null;
    this.valueSet = false;
  }

  /**
   * Creates a new name value pair.
   *
   * @param name
   *            The name.
   * @param value
   *            The value.
   */
  public NameValuePair(final String name, final String value) {
    // Marks the value as set even when it is null, so an explicit null stays distinct from no
    // value.
    this.name = name;
    this.value = value;
    this.valueSet = true;
  }

  /**
   * Gets the name.
   *
   * @return The name.
   */
  public String getName() {
    return name;
  }

  /**
   * Gets the value.
   *
   * @return The value or null if no value is set.
   */
  public String getValue() {
    return value;
  }

  /**
   * Checks if this pair has the value.
   *
   * @return True if this pair has the value.
   */
  public boolean hasValue() {
    return valueSet;
  }

  @Override
  public Object clone() {
    // Keeps the set or unset state, so a clone of a pair holding an explicit null still reports
    // hasValue.
    if (valueSet) {
      return new NameValuePair(name, value);
    }
    return new NameValuePair(name);
  }
}
