package ZenriRel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

// The segments a transaction set may hold, read from a schema file with one "TAG Name" line per segment.
public class Schema {
    private final Map<String, Segment> segments = new LinkedHashMap<String, Segment>();

    public static Schema load(File file) throws ApiException {
        Schema schema = new Schema();
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String text = line.trim();
                if (text.length() == 0) {
                    continue;
                }
                int space = text.indexOf(' ');
                String id = space < 0 ? text : text.substring(0, space);
                schema.segments.put(id, new Segment(id, space < 0 ? id : text.substring(space + 1).trim()));
            }
        } catch (IOException e) {
            throw new ApiException(e, 1005, "Could not read schema file " + file + ".");
        }
        return schema;
    }

    public boolean contains(String id) {
        return segments.containsKey(id);
    }

    public Segment getDefinition(String id) {
        return segments.get(id);
    }
}
