package ZenriRel;

// The version of the destination database server, as its JDBC driver reports it.
public class VersionInfo {
	public final int majorVersion;

	public VersionInfo(int majorVersion) {
		this.majorVersion = majorVersion;
	}
}
