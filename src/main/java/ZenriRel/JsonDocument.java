package ZenriRel;

// A JSON document written member by member, then read back by paths such as "[1]" or "../[2]" relative to the current element.
class JsonDocument {
    private final StringBuilder json = new StringBuilder();
    private boolean needComma = false;
    private JsonReader reader = null;
    private String path = "/json";

    public JsonDocument(Object listener, Object owner)
    {
    }

    public void beginObject()
    {
        if (needComma) {
            json.append(',');
        }
        json.append('{');
        needComma = false;
        reader = null;
    }

    public void addValue(String name, String value, int type)
    {
        if (needComma) {
            json.append(',');
        }
        json.append(member(name, value, type));
        needComma = true;
        reader = null;
    }

    public void endObject()
    {
        json.append('}');
        needComma = true;
        reader = null;
    }

    public void writeName(String name)
    {
        if (needComma) {
            json.append(',');
        }
        json.append(JsonReader.quote(name)).append(':');
        needComma = false;
        reader = null;
    }

    public void beginArray()
    {
        if (needComma) {
            json.append(',');
        }
        json.append('[');
        needComma = false;
        reader = null;
    }

    public void endArray()
    {
        json.append(']');
        needComma = true;
        reader = null;
    }

    public String takeOutput(boolean clear)
    {
        String text = json.toString();
        if (clear) {
            json.setLength(0);
        }
        reader = null;
        return text;
    }

    public void reset()
    {
        json.setLength(0);
        needComma = false;
        reader = null;
        path = "/json";
    }

    public String getJson()
    {
        return json.toString();
    }

    public String getSource()
    {
        return path;
    }

    public void finish(String source)
    {
        path = source;
    }

    public boolean hasPath(String relative)
    {
        if (reader == null) {
            reader = new JsonReader(json.toString());
        }
        String target = relative.startsWith("/") ? "" : path;
        for (String segment : relative.split("/")) {
            if (segment.isEmpty() || segment.equals(".")) {
                continue;
            }
            if (segment.equals("..")) {
                int slash = target.lastIndexOf('/');
                if (slash <= 0) {
                    return false;
                }
                target = target.substring(0, slash);
            } else if (segment.startsWith("[") && segment.endsWith("]")) {
                int index;
                try {
                    index = Integer.parseInt(segment.substring(1, segment.length() - 1).trim());
                } catch (NumberFormatException e) {
                    return false;
                }
                reader.moveTo(target);
                if (index < 1 || index > reader.getChildCount()) {
                    return false;
                }
                target = target + "/" + reader.getChildName(index - 1);
            } else {
                target = target + "/" + segment;
            }
        }
        if (!reader.hasPath(target)) {
            return false;
        }
        path = target;
        return true;
    }

    public String getCurrentKey()
    {
        if (reader == null) {
            reader = new JsonReader(json.toString());
        }
        reader.moveTo(path);
        return reader.getElementName();
    }

    public String getCurrentValue()
    {
        if (reader == null) {
            reader = new JsonReader(json.toString());
        }
        reader.moveTo(path);
        return reader.getText();
    }

    static String member(String name, String value, int type)
    {
        String text;
        if (value == null || type == JsonReader.NULL) {
            text = "null";
        } else if (type == JsonReader.STRING) {
            text = JsonReader.quote(value);
        } else {
            text = value;
        }
        return JsonReader.quote(name) + ":" + text;
    }
}
