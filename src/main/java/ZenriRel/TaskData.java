package ZenriRel;

import java.util.ArrayList;
import java.util.List;

// The fields the connection's current bulk task reports: a list is built per task, then set on the task's descriptor.
public class TaskData {
	private final Descriptor descriptor = new Descriptor();

	public List<FieldMetadata> getFieldList() {
		return new ArrayList<FieldMetadata>();
	}

	public Descriptor getDescriptor() {
		return descriptor;
	}

	public static class Descriptor {
		private FieldMetadata[] fields = new FieldMetadata[0];

		public synchronized void setFields(FieldMetadata[] fields) {
			this.fields = fields;
		}

		public synchronized FieldMetadata[] getFields() {
			return fields;
		}
	}
}
