package ZenriRel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

// Common part of the EDI readers: the mode, the segment validator and its separators, loaded schemas, settings by name and the input fed to the parser engine.
public abstract class EdiParserBase {
    private Object config;
    private final SchemaValidator validator = new SchemaValidator();
    private final Map<String, Schema> schemas = new HashMap<String, Schema>();
    private int mode;
    private String defaultPath = "";
    private ParserEngine engine;

    protected EdiParserBase(Object config) {
        this.config = config;
    }

    void attach(ParserEngine engine) {
        this.engine = engine;
    }

    public void parse(String data) throws ApiException {
        engine.parse(data == null ? "" : data);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public SchemaValidator getValidator() {
        return validator;
    }

    public Delimiters getDelimiters() {
        return validator.getDelimiters();
    }

    public Object getConfig() {
        return config;
    }

    protected void setConfig(Object config) {
        this.config = config;
    }

    public String getDefaultPath() {
        return defaultPath;
    }

    public Schema getSchema(String type) {
        return schemas.get(type);
    }

    public void loadSchemaFile(String type, String path) throws ApiException {
        File file = StringUtils.isEmpty(path) ? new File(type + ".txt") : new File(path, type + ".txt");
        if (file.isFile()) {
            schemas.put(type, Schema.load(file));
        }
    }

    public String config(String setting) throws ApiException {
        return getProperty(new OptionReader(setting));
    }

    protected String getProperty(OptionReader reader) throws ApiException {
        if (reader.matches("SchemaPath")) {
            if (reader.isGet()) return defaultPath;
            defaultPath = reader.getValue();
        } else {
            throw new ApiException(201, "Unknown configuration setting: " + reader.getPropertyName() + ".");
        }
        return "";
    }

    protected char readDelimiter(OptionReader reader) throws ApiException {
        String value = reader.getValue();
        if (value.length() == 1) {
            return value.charAt(0);
        }
        try {
            return (char) Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(201, "Invalid delimiter \"" + value + "\" for " + reader.getPropertyName() + ".");
        }
    }

    protected void reportErrorDetail(int code, String message, String segmentTag, String segmentPosition,
            String reasonCode, String elementPosition, String componentPosition, int elementNumber, int elementValue,
            int positionValue) {
        notifyErrorDetail(code, message, StringUtils.toInt(segmentPosition, 0), segmentTag, reasonCode, elementPosition,
                componentPosition, elementNumber, elementValue, positionValue);
    }

    public abstract void notifyErrorDetail(int errorCode, String message, int segmentNumber, String segmentTag,
            String reasonCode, String elementPosition, String componentPosition, int elementNumber, int elementValue,
            int positionValue);
}
