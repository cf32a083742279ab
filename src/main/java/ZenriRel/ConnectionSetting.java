package ZenriRel;

import java.util.concurrent.atomic.AtomicInteger;

// One connection property of the dialog as read from the product's property JSON: how it is shown, its default, and the value the user gave it.
public class ConnectionSetting {
	private static final AtomicInteger nextId = new AtomicInteger();

	public final String id = String.valueOf(nextId.incrementAndGet());
	public String category;
	public int level;
	public String parentName;
	public String parentValue;
	public String name;
	public String propertyName;
	public String display;
	public String type;
	public String alias;
	public String description;
	public String placeholder;
	public String defaultValue;
	public String[] enumValues;
	public boolean isEnum;
	public boolean sensitive;
	public boolean sessionProperty;
	public boolean visible;
	public boolean userCredential;
	public String etc;
	public boolean hasChildren;
	public boolean inheritValue;
	private String value;

	public String getValue() {
		if (value != null) {
			return value;
		}
		return defaultValue == null ? "" : defaultValue;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isSpecified() {
		return value != null && !Strings.areEqual(value, defaultValue == null ? "" : defaultValue);
	}

	public String getKey() {
		return Strings.isNullOrEmpty(propertyName) ? name : propertyName;
	}

	public String getPlaceholderText() {
		return placeholder == null ? "" : placeholder;
	}
}
