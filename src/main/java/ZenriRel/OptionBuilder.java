package ZenriRel;

/**
 *
 * An OptionBuilder is used to construct an argument using a method chaining
 * builder structure. Call the desired builder methods and then
 * {@link #build()} or {@link #buildWithName(String)} to construct the argument.
 *
 */
public class OptionBuilder
{
  /** the name of the option */
  private String longOpt;

  /** description of the option */
  private String description;

  /** the name of the argument for this option */
  private String argName;

  /** whether this option is required to be present */
  private boolean required;

  /** number of args that can be specified */
  private int numberOfArgs = -1;

  /** Flag specifying if the argument value is not required */
  private boolean optionalArg;

  /**
   * Resets the member variables to their default values.
   */
  private void reset()
  {
    // A new builder starts with argName null. The default "arg" applies only after the first build
    // resets the builder.
    this.description = null;
    this.argName = "arg";
    this.longOpt = null;
    this.required = false;
    this.numberOfArgs = -1;
    optionalArg = false;
  }

  /**
   * Sets the long option name to use for matching against arguments, for example:
   *
   * <pre><code>OptionBuilder opt = new OptionBuilder().withLongOpt("debug");</code></pre>
   *
   * @param longOpt the long arg used to refer to the argument
   * @return itself
   * @see #withArgName
   *
   */
  public OptionBuilder withLongOpt(String longOpt)
  {
    this.longOpt = longOpt;
    return this;
  }

  /**
   * Tells the builder that the argument takes a value.
   *
   * @return this
   */
  public OptionBuilder hasArg()
  {
    // hasArg and hasOptionalArg both set a count of 1. -1 means no count was set.
    this.numberOfArgs = 1;
    return this;
  }

  /**
   * Sets the label that is displayed for the users to identify the
   * input expected for the argument.
   *
   * @param argName the text to display with the argument
   * @return this object
   * @see #hasArg()
   */
  public OptionBuilder withArgName(String argName)
  {
    this.argName = argName;
    return this;
  }

  /**
   * Tells the builder that the argument may be specified with or without a value.
   *
   * @return this
   */
  public OptionBuilder hasOptionalArg()
  {
    this.numberOfArgs = 1;
    this.optionalArg = true;
    return this;
  }

  /**
   * Provides the builder with a description of the argument to be built.
   *
   * @param description used for help statement creation (--help options)
   * @return this
   */
  public OptionBuilder withDescription(String description)
  {
    this.description = description;
    return this;
  }


  /**
   * Creates the argument with the values previously assigned to the
   * member variables. A long option must have been set.
   *
   * @return the argument
   */
  public ArgumentSpec build() throws ApiException3
  {
    // build insists on a long name. buildWithName accepts either a short or a long name.
    if (this.longOpt == null)
    {
      throw new ApiException3("OptionBuilder", MessageCodes.XCS_2003);
    }

    return buildWithName(null);
  }



  /**
   * Builds the argument with the given short name. Either the short name or the
   * long name must be set. The builder is reset afterwards.
   **/

  public ArgumentSpec buildWithName(String shortOpt) throws ApiException3
  {
    ArgumentSpec argument = null;

    if (Strings.isEmpty(shortOpt) && Strings.isEmpty(this.longOpt))
    {
      throw new ApiException3("OptionBuilder", MessageCodes.XCS_2004);
    }
    try
    {
      argument = new ArgumentSpec(shortOpt, this.description);
      // The long name goes to setShortName, while the short name goes to the constructor.
      argument.setShortName(this.longOpt);
      argument.setRequired(this.required);
      argument.setValueOptional(this.optionalArg);
      argument.setArgCount(this.numberOfArgs);
      argument.setPlaceholder(this.argName);
    }

    finally
    {
      // Reset runs even if construction throws, so settings never carry over into the next build.
      this.reset();
    }

    return argument;
  }
}
