package ZenriRel;

class IdUtil {
	
	/**
	 * Mixes the clock, the runner's hash and a fresh object's hash, then hashes and encodes the
	 * result into an id string.
	 */
	public static String generateId(ThreadUtil runner, int length)
	{
		long msgTs = (System.currentTimeMillis() + runner.hashCode() + (new Object()).hashCode());
		String id = StringUtil2.hash("" + runner.hashCode() + msgTs);
		id = StringUtil2.encode(length, id);
		return StringUtil2.toIdString(StringUtil2.encode(8, id));
	}


	/**
	 * Takes the part inside <...> of from when present. If the id has no @, appends from's domain,
	 * or "@" plus all of from when it has no @, unless the id already contains it.
	 */
	public static String appendDomain(String thisIdStr, String from)
	{
		if(from.indexOf("<") >= 0)
		{
			int start = from.indexOf("<") + 1;
			if(start > 0)
			{
				
				int gt = from.indexOf(">", start);
				if (gt > start)
					from = from.substring(start, gt);
				else
				from = from.substring(start);
			}
		}
		// Field contains @ so no need to append to returning ID
		if (thisIdStr.indexOf("@") < 0)
		{
			int at = from.indexOf("@");
			String domain = null;
			if(at > 0) {
				//qualify with the original domain
				domain = from.substring(at);
			} else {
				//no domain part found, use the whole address as the domain
				domain = "@" + from;
			}

			//append the addressing domain if not already on the string.
			if(thisIdStr.indexOf(domain) < 0) {
				thisIdStr = thisIdStr + domain;
			}
			
		}

		return thisIdStr;
	}


}
