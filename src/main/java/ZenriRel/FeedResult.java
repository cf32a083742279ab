package ZenriRel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// The text of a fetched feed; an <error code="...">message</error> element in it (any prefix) marks a failed call.
public class FeedResult {
    private static final Pattern ERROR = Pattern.compile(
            "<(?:\\w+:)?error\\b[^>]*\\bcode\\s*=\\s*\"([^\"]*)\"[^>]*>(.*?)</(?:\\w+:)?error\\s*>", Pattern.DOTALL);

    private final StringBuilder text = new StringBuilder();

    public FeedResult(ExecutionContext context) {
    }

    public void append(String line) {
        text.append(line).append('\n');
    }

    public String getErrorCode() {
        Matcher m = ERROR.matcher(text);
        return m.find() ? m.group(1) : null;
    }

    public String getErrorMessage() {
        Matcher m = ERROR.matcher(text);
        return m.find() ? m.group(2).trim() : null;
    }
}
