package ZenriRel;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

// Reads a date, time or timestamp column value, as ISO 8601 text or in the source's datetime format if one is set.
public class DateTimeValueReader extends DefaultValueReader {
	private final String format;

	public DateTimeValueReader(String format) {
		this.format = format;
	}

	public static DateTimeValueReader create(ConnectionSettings properties, FieldMetadata column) {
		return new DateTimeValueReader(properties.getString(ConfigKey.SourceDatetimeStringFormat, null));
	}

	@Override
	public Object convert(Object val, int sqlType, int maxLength) {
		if (val == null) {
			return null;
		}
		switch (sqlType) {
		case Types.DATE:
			return new Date(toDate(val).getTime());
		case Types.TIME:
			return new Time(toDate(val).getTime());
		case Types.TIMESTAMP:
			DateUtil date = toDate(val);
			Timestamp timestamp = new Timestamp(date.getTime());
			timestamp.setNanos(date.getNanos());
			return timestamp;
		default:
			return super.convert(val, sqlType, maxLength);
		}
	}

	private DateUtil toDate(Object val) {
		if (val instanceof java.util.Date) {
			return new DateUtil(((java.util.Date) val).getTime());
		}
		String text = val.toString().trim();
		return StringUtils.isNullOrEmpty(format) ? DateUtil.parse(text) : DateUtil.parse(text, format, false);
	}
}
