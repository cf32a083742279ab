package ZenriRel;

/**
 * Holds the field layout of a record.
 */
class RecordLayout
{
	// Layout elements
	GroupInfoTable gi;
	CalendarInfo calendar;
	OdbGroupInfo odbgi;
	int length;
	MetadataList md;
	OffsetList ml;
	boolean apform;
	int flags;
	FieldLayoutList cg;
	FieldIndexList cgi;
	MetadataList fnm;

	RecordLayout() {
		this.gi = new GroupInfoTable();
		this.calendar = new CalendarInfo();
		this.odbgi = new OdbGroupInfo();
		this.length = 0;
		this.md = new MetadataList();
		this.ml = new OffsetList();
		this.apform = false;
		this.flags = 0;
		this.cg = new FieldLayoutList();
		this.cgi = new FieldIndexList();
		this.fnm = new MetadataList();
	}

	/**
	 * Returns the total width of the record's fields.
	 *
	 * @return record length
	 */
	int totalWidth() {
		int len = 0;
		for (int i = 0; i < this.cg.size(); i++) {
			// Sums the widths of all fields. An empty layout gives 0.
			len += this.cg.get(i).width;
		}
		return (len);
	}

	/**
	 * Returns the cg index for a field ID.
	 *
	 * @param pos field ID
	 */
	int indexOfFieldId(final int pos) {
		for (int i = 0; i < this.cgi.size(); i++) {
			if (this.cgi.get(i).fieldId == pos) {
				return i;
			}
		}
		// -1 when no entry has this field ID.
		return -1;
	}

	/**
	 * Returns the offset of the last entry that has no matching field position.
	 *
	 * @return last unmatched position
	 */
	long findLastUnmatchedOffset() {
		// 0 is returned both here and when every offset is matched, so these cases look the same
		// as an offset of 0.
		if (this.ml.isEmpty()) {
			return 0;
		}

		// look for last unmatched offset
		for (int i = this.ml.size() - 1; i >= 0; i--) {
			// The index into ml is used as the stream position to match against the entries of
			// cgi.
			if (this.indexOfFieldPosition(i) < 0) {
				return (this.ml.get(i));
			}
		}
		return (0);
	}

	/**
	 * Returns the cg index for a stream position.
	 *
	 * @param pos stream position
	 */
	int indexOfFieldPosition(final int pos) {
		for (int i = 0; i < this.cgi.size(); i++) {
			if (this.cgi.get(i).position == pos) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns whether any field carries the type marker 116459265.
	 *
	 * @return true if a field matches
	 */
	boolean hasTypeMarker() {
		if ((this.cg != null) && (this.cg.size() > 0)) {
			for (int i = 0, cnt = this.cg.size(); i < cnt; i++) {
				if (this.cg.get(i).typeId == 116459265L) {
					return true;
				}
			}
		}
		return false;
	}
}
