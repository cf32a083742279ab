package ZenriRel;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateText {
    private DateText() {
    }

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
