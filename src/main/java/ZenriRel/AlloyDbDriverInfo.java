/*
 * Supplies one fixed JDBC driver class name, stored in the base class and returned by the
 * override; copying builds a fresh instance.
 */
package ZenriRel;

class AlloyDbDriverInfo extends DriverInfo {
  
  public AlloyDbDriverInfo() {
    super.setClassName("cdata.jdbc.alloydb.AlloyDBDriver");
  }
  
  @Override
  public String getDriverClassName(){ return "cdata.jdbc.alloydb.AlloyDBDriver"; }
  
  @Override
  public DriverInfo copy() {
    return new AlloyDbDriverInfo();
  }
}
