/*
 * Item named "_about" that reports facts about the running node. These are the node id, serial
 * number, and application root and bin folders from the execution context's settings, plus a fixed
 * environment string and cloud instance ids. listKeys gives the fixed key list, and getStringValue
 * matches each key case-insensitively. subset makes a copy carrying the new pattern.
 */
package ZenriRel;

import java.util.Vector;

class ServerInfoContext extends RsbItem {
	private ExecutionContext context = null;
	public String pattern = "*";
	
	Vector keys = new Vector();
	
	public ServerInfoContext(ExecutionContext context) {
		super();
		// Name and key list are set in every instance, including copies made by subset.
		name = "_about";
		this.context = context;
		keys.add("nodeid");
		keys.add("ec2nodeid");
		keys.add("ec2instanceid");
		keys.add("sno");
		keys.add("approot");
		keys.add("appbin");
		keys.add("env");
	}

	@Override
	public RsbItem subset(String mpattern, boolean omitNsPrefixes) {
		ServerInfoContext item = new ServerInfoContext(this.context);
		item.pattern = mpattern;
		return item;
	}
	
	@Override
	public String getStringValue(String key, boolean preserveNsPrefix) {
		if (key.equalsIgnoreCase("nodeid")) {
			// Null values from the node or settings are returned as empty strings rather than
			// null.
			return NodeInfo.getNodeId() == null ? "" : NodeInfo.getNodeId();
		}
		
		if (key.equalsIgnoreCase("sno")) {
			return context.settings.serialNumber == null ? "" : context.settings.serialNumber;
		}		

		if (key.equalsIgnoreCase("approot")) {
			return context.settings.appRoot == null ? "" : context.settings.appRoot;
		}		

		if (key.equalsIgnoreCase("appbin")) {
			return context.settings.appBin == null ? "" : context.settings.appBin;
		}		

		if (key.equalsIgnoreCase("env")) {
			return "jdbc" == null ? "" : "jdbc";
		}		
		
		if (key.equalsIgnoreCase("ec2nodeid")) {
			String tmpId = CloudInfo.getInstanceId();
			// An empty instance id gives ""; any other is passed through NodeInfo.toNodeId.
			return LoaderUtil.isEmpty(tmpId) ? "" : NodeInfo.toNodeId(tmpId);
		}
		
		if (key.equalsIgnoreCase("ec2instanceid")) {
			return CloudInfo.getInstanceId();
		}			

		// Keys outside the known list return null.
		return null;
	}
	
	@Override
	public Vector listKeys(String pattern, boolean all) {
		if (pattern == null) {
			pattern = "*";
		}
		return keys;
	}
	
	@Override
	public void putValue(String key, String value) {
		// Writes are ignored, since every value is computed on read.
		return;
	}
	
}
