package ZenriRel;

import java.io.InputStream;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Locale;

public class ValueFormatter2 {
    public static final DateTimeFormats DEFAULT_FORMAT = new DateTimeFormats(null, "yyyy-MM-dd HH:mm:ss", null, null);
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
    };

    private Object object;
    private int scale, length;
    private int precision;
    private String text;
    private DateTimeFormats format = null;
    private boolean streamed;


    public ValueFormatter2(String text, Object object) {
        this(text, 12, 0, object);
    }


    public ValueFormatter2(String text, int scale, Object object) {
        this(text, scale, 0, object);
    }


    public ValueFormatter2(String text, int scale, int precision, Object object) {
        this(text, scale, precision, object, true);
    }


    public ValueFormatter2(String text, int scale, int precision, Object object, boolean streamed) {
        this.text = text;
        this.scale = scale;

        this.precision = precision;
        this.object = object;
        this.streamed = streamed;
    }


    public ValueFormatter2(String text, int scale, int precision, InputStream object, int length) {
        this.text = text;
        this.scale = scale;

        this.precision = precision;
        this.object = object;

        this.length = length;
        this.streamed = true;
    }


    public String getText() {
        return text;
    }


    public void setText(String text) {
        this.text = text;
    }


    public int getScale() {
        return this.scale;
    }


    public void setScale(int scale) {
        this.scale = scale;
    }


    public int getPrecision() {
        return this.precision;
    }

    public int getLength() {
        return this.length;
    }


    public boolean isStreamed() {
        return this.streamed;
    }


    public Object getObject() {
        return this.object;
    }


    public void setObject(Object object) {
        this.object = object;
    }


    public void setPrecision(int precision) {
        this.precision = precision;
    }


    public DateTimeFormats getFormat() {
        return this.format;
    }


    public void setFormat(DateTimeFormats value) {
        this.format = value;
    }

    public String toDisplayString() {
        return format(Locale.US);
    }


    public String format(Locale locale) {
        if (this.object == null) {
            return null;
        }

        if (this.object instanceof String) {
            return (String) this.object;
        }

        return formatValue(this.object, locale, this.format, this.scale, this.streamed);
    }


    @Override
    public Object clone() {
        return new ValueFormatter2(this.text, this.scale, this.precision, this.object, this.streamed);
    }


    private static String formatValue(Object o, Locale locale, DateTimeFormats format, int type, boolean signed) {
        String str = null;

        if (o == null) {
            return "";
        }

        DateFormat df = null;

        if (o instanceof DateUtil) {
            int dateType = ((DateUtil) o).getKind();

            if (dateType == 0) {
                if (format != null && !Strings.isNullOrEmpty(format.dateTimeFormat)) {
                    str = ((DateUtil) o).format(format.dateTimeFormat);
                } else {
                    str = ((DateUtil) o).format("yyyy-MM-dd HH:mm:ss");
                }
            } else if (dateType == 1) {
                if (format != null && !Strings.isNullOrEmpty(format.dateFormat)) {
                    str = ((DateUtil) o).format(format.dateFormat);
                } else {
                    str = ((DateUtil) o).format("yyyy-MM-dd HH:mm:ss");
                }
            } else if (dateType == 2) {
                if (format != null && !Strings.isNullOrEmpty(format.timeFormat)) {
                    str = ((DateUtil) o).format(format.timeFormat);
                } else {
                    str = ((DateUtil) o).format("yyyy-MM-dd HH:mm:ss");
                }
            } else {
                str = o.toString();
            }

        } else if (o instanceof DateValue) {
            if (format != null && !Strings.isNullOrEmpty(format.dateFormat)) {
                str = ((DateValue) o).format(format.dateFormat);
            } else {
                str = ((DateValue) o).format("yyyy-MM-dd HH:mm:ss");
            }
        } else if (o instanceof TimeValue) {
            TimeValue.FormatOptions options = TimeValue.createFormatOptions();

            if (format != null && !Strings.isNullOrEmpty(format.timeFormat)) {
                options.pattern = format.timeFormat;
            } else {
                options.pattern = "yyyy-MM-dd HH:mm:ss";
            }

            str = ((TimeValue) o).format(options);
        } else if (o instanceof Date) {
            if (o instanceof Time) {
                if (format != null && !Strings.isNullOrEmpty(format.timeFormat)) {
                    df = new SimpleDateFormat(format.timeFormat);
                } else {
                    df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }
            } else if (o instanceof java.sql.Date) {
                if (format != null && !Strings.isNullOrEmpty(format.dateFormat)) {
                    df = new SimpleDateFormat(format.dateFormat);
                } else {
                    df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }
            } else if (o instanceof Timestamp) {
                if (format != null && !Strings.isNullOrEmpty(format.dateTimeFormat)) {
                    df = new SimpleDateFormat(format.dateTimeFormat);
                } else {
                    df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }
            } else if (o instanceof Date) {

                if (Types.TIMESTAMP == type) {
                    if (format != null && !Strings.isNullOrEmpty(format.dateTimeFormat)) {
                        df = new SimpleDateFormat(format.dateTimeFormat);
                    } else {
                        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    }
                } else if (Types.DATE == type) {
                    if (format != null && !Strings.isNullOrEmpty(format.dateFormat)) {
                        df = new SimpleDateFormat(format.dateFormat);
                    } else {
                        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    }
                } else if (Types.TIME == type) {
                    if (format != null && !Strings.isNullOrEmpty(format.timeFormat)) {
                        df = new SimpleDateFormat(format.timeFormat);
                    } else {
                        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    }
                } else {
                    df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }
            }

            return df.format(o);
        } else if (o instanceof LocalDateTime) {
            if (format != null && !Strings.isNullOrEmpty(format.dateTimeFormat)) {
                str = DateTimeUtil.format((LocalDateTime) o, format.dateTimeFormat);
            } else {
                str = DateTimeUtil.format((LocalDateTime) o, "yyyy-MM-dd HH:mm:ss");
            }
        } else if (o instanceof InputStream) {
            try {
                str = toHex((InputStream) o);
                return str;
            } catch (Exception ex) {
                str = o.toString();
            }
        } else if (o instanceof byte[]) {
            str = toHex((byte[]) o);
        } else {
            if (o instanceof Byte) {
                if (!signed) {
                    if (((Byte) o).byteValue() < 0) {
                        o = new Integer(((Byte) o).byteValue() & 0xFF);
                    }
                }
            } else if (o instanceof Short) {
                if (!signed) {
                    if (((Short) o).shortValue() < 0) {
                        o = new Integer(((Short) o).shortValue() & 0xFFFF);
                    }
                }
            } else if (o instanceof Integer) {
                if (!signed) {
                    if (((Integer) o).intValue() < 0) {
                        o = new Long(((Integer) o).intValue() & 0xFFFFFFFFL);
                    }
                }
            } else if (o instanceof Long) {
                if (!signed) {
                    if (((Long) o).longValue() < 0) {
                        BigInteger i = BigInteger.valueOf(((Long) o).longValue() +
                                Long.MAX_VALUE + 1);

                        // Calculate max long value plus one as an integer
                        i = i.add(BigInteger.valueOf(Long.MAX_VALUE));
                        i = i.add(BigInteger.valueOf(1));

                        o = i.toString();
                    }
                }
            }

            return o.toString();
        }

        return str;
    }

    private static String toHex(InputStream stream) throws Exception {
        StringBuilder s = new StringBuilder();

        byte[] buffer = new byte[1024];

        int len = 0;

        while ((len = stream.read(buffer, 0, buffer.length)) > 0) {
            for (int i = 0; i < len; i++) {
                s.append(HEX_DIGITS[(buffer[i] & 0xF0) >> 4]);
                s.append(HEX_DIGITS[(buffer[i] & 0x0F)]);
            }
        }

        return s.toString();
    }

    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        StringBuilder s = new StringBuilder();

        for (int i = 0; i < bytes.length; ++i) {
            s.append(HEX_DIGITS[(bytes[i] & 0xF0) >> 4]);
            s.append(HEX_DIGITS[(bytes[i] & 0x0F)]);
        }

        return s.toString();
    }
}
