/*
 * Holds plain public fields describing one connection setting: type, path, name, value and port.
 */
package ZenriRel;

public class ConnectionSettings2 {
  public String type;
  public String path;
  public String name;
  public String value;
  public int port;
}
