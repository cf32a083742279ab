/*
 * Holds the platform name in lower case as a shared static string.
 */
package ZenriRel;

public class PlatformNames {

    public static String platformName = "Salesforce".toLowerCase();
}
