package ZenriRel;

// How errors met while reading metadata are reported: not at all, as warnings, or as errors.
public enum MetadataExceptionMode {
    None,
    Warning,
    Error;

    public static MetadataExceptionMode parse(String value) {
        if (value != null) {
            for (MetadataExceptionMode mode : values()) {
                if (mode.name().equalsIgnoreCase(value.trim())) {
                    return mode;
                }
            }
        }
        return None;
    }
}
