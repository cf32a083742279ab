package ZenriRel;

import java.util.Locale;

/**
 * A helper class for provider options.
 */
public class ProviderOptions {
  private ConnectionSettings provider;

  /**
   * Each boxed field is null until first read, then cached. Later changes to the settings are not
   * seen, and the lazy reads are not synchronized.
   */
  private Integer verbosity;

  private Boolean queryPassthrough;

  private Boolean disableTelemetry;

  private Boolean realDb;

  private Boolean upperCaseIdentifiers;

  private Locale culture;

  public ProviderOptions(ConnectionSettings provider) {
    this.provider = provider;
  }

  /**
   * Retrieves the verbosity option.
   *
   * @return an Integer representing the verbosity.
   */
  public int getVerbosity() {
    if (verbosity == null) {
      String val = provider.getValue("Verbosity");
      try  {
        // A missing or unparsable value falls back to 1.
        verbosity = StringUtils.parseInt(val, 1);
      } catch (ParseException e) {
        verbosity = 1;
      }
    }
    return verbosity;
  }

  /**
   * Retrieves the query passthrough option.
   *
   * @return a Boolean representing the query passthrough option.
   */
  public boolean isQueryPassthrough() {
    if (queryPassthrough == null) {
      // The setting's own name can be changed through QueryPassthroughAlternativeName and defaults
      // to "QueryPassthrough". Bad values read as false.
      String val = provider.getValue(
          provider.getString(ConfigKey.QueryPassthroughAlternativeName, "QueryPassthrough"));
      try {
        queryPassthrough = StringUtils.parseBoolean(val, false);
      } catch (ParseException e) {
        queryPassthrough = false;
      }
    }
    return queryPassthrough;
  }

  /**
   * Retrieves the disable telemetry option.
   *
   * @return a Boolean representing the disable telemetry option.
   */
  public boolean isDisableTelemetry() {
    if (disableTelemetry == null) {
      String val = provider.getValue("DisableTelemetry");
      if (StringUtils.isNullOrEmpty(val)) {
        // An empty connection value falls back to StringUtils.getProperty with default "false".
        val = StringUtils.getProperty("DisableTelemetry", "false");
      }
      try {
        disableTelemetry = StringUtils.parseBoolean(val, false);
      } catch (ParseException e) {
        disableTelemetry = false;
      }
    }
    return disableTelemetry;
  }

  /**
   * Retrieves the real db option.
   *
   * @return a Boolean representing the real db option.
   */
  public boolean isRealDb() {
    if (realDb == null) {
      realDb = StringUtils.areEqual(ProductInfo.getAttribute("RealDB"), "TRUE");
    }
    return realDb;
  }

  /**
   * Retrieves the upper case identifier option.
   *
   * @return a Boolean representing upperCaseIdentifiers option.
   */
  public boolean isUpperCaseIdentifiers() {
    if (upperCaseIdentifiers == null) {
      upperCaseIdentifiers = provider.getBoolean("UpperCaseIdentifiers", false);
    }
    return upperCaseIdentifiers;
  }

  /**
   * Retrieves the culture option.
   *
   * @return the Locale for the culture option.
   */
  public Locale getCulture() throws ParseException {
    if (culture == null) {
      // The connection's "culture" value takes precedence over CultureName.
      String cultureName = provider.getValue("culture");
      if (StringUtils.isNullOrEmpty(cultureName)) {
        cultureName = provider.getString(ConfigKey.CultureName, null);
      }
      culture = LocaleHelper.toLocale(cultureName);
    }
    return culture;
  }
}
