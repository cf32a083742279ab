package ZenriRel;

import java.util.TimeZone;

// How one side of a connection (the client, the server or a query) writes and reads dates: formats, time zone and GMT handling, and what to do with invalid values.
public class DateOptions {

    public enum Mode {
        Client, Server
    }

    public static class Factory {
        public DateOptions create() {
            return new DateOptions();
        }
    }

    public static final Factory FACTORY = new Factory();

    private boolean useGmt;
    private boolean gmtFlag;
    private boolean convertToGmt;
    private TimeZone timeZone = TimeZone.getDefault();
    private String timestampFormat;
    private String dateFormat;
    private String timeFormat;
    private String[] preferredFormats = new String[0];
    private Mode mode = Mode.Client;
    private boolean booleanAsBit;
    private boolean replaceInvalidDates;
    private boolean replaceInvalidValues;
    private int defaultTimestampScale = 3;
    private String emptyDateValue;

    public static TimeZone getTimeZone(String name) throws Exception {
        if (name == null || name.equalsIgnoreCase("Current")) {
            return TimeZone.getDefault();
        }
        TimeZone zone = TimeZone.getTimeZone(name);
        if (!zone.getID().equals(name) && !name.equalsIgnoreCase("GMT")) {
            throw new ApiException3(ErrorCategory.CORE.code, "Unknown time zone '" + name + "'.");
        }
        return zone;
    }

    public void setUseGmt(boolean useGmt) {
        this.useGmt = useGmt;
    }

    public void setGmtFlag(boolean gmtFlag) {
        this.gmtFlag = gmtFlag;
    }

    public void setConvertToGmt(boolean convertToGmt) {
        this.convertToGmt = convertToGmt;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public void setTimestampFormat(String timestampFormat) {
        this.timestampFormat = timestampFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setPreferredFormats(String[] preferredFormats) {
        this.preferredFormats = preferredFormats;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setBooleanAsBit(boolean booleanAsBit) {
        this.booleanAsBit = booleanAsBit;
    }

    public void setReplaceInvalidDates(boolean replaceInvalidDates) {
        this.replaceInvalidDates = replaceInvalidDates;
    }

    public void setReplaceInvalidValues(boolean replaceInvalidValues) {
        this.replaceInvalidValues = replaceInvalidValues;
    }

    public void setDefaultTimestampScale(int defaultTimestampScale) {
        this.defaultTimestampScale = defaultTimestampScale;
    }

    public void setEmptyDateValue(String emptyDateValue) {
        this.emptyDateValue = emptyDateValue;
    }
}
