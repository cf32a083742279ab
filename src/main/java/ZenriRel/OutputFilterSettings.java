package ZenriRel;

import java.util.HashMap;
import java.util.Map;

// Per-key switches deciding which outputs are passed on.
final class OutputFilterSettings
{
	private final Map<String, Boolean> settings = new HashMap<>();

	public void set(String key, boolean enabled)
	{
		settings.put(key, enabled);
	}

	public Boolean get(String key)
	{
		return settings.get(key);
	}

	public boolean isEnabled(String key)
	{
		Boolean enabled = settings.get(key);
		return enabled != null && enabled;
	}
}
