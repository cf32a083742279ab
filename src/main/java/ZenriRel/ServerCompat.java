/*
 * Answers feature-support questions from the server-software property of the current expression
 * context. isDesktopServer is true only when a context exists and that property starts with a
 * fixed desktop-server prefix. With no context, or with the property missing and so read as empty,
 * it is false.
 */
package ZenriRel;

/**
 * Detects whether the driver runs against the desktop server
 * and tells which features are supported.
 *
 */
public class ServerCompat {
    
    static boolean isDesktopServer() {
        ExpressionContext ctx = ContextHolder.current();
        boolean retVal = false;
        if (ctx != null) {
            SchemaInfo s = ctx.getSchema();
            String sv = String.valueOf(s.getProperties().getOrDefault("SERVER_SOFTWARE", ""));
            if (sv.startsWith("RSSBus Desktop Server")) {
                retVal = true;
            }
        }
        return retVal;
    }
    
    static boolean supportsFeature(int feat) {
        switch(feat) {
        // Feature 1 is reported only when not on the desktop server, and feature 9 only when on
        // it. Each other listed number always returns true, and any number not listed, such as 6
        // or 11, returns false.
        case 1:
            return !isDesktopServer();
        case 2: 
            return true;
        case 3:
            return true;
        case 4: 
            return true;
        case 5:
            return true;
        case 7:
            return true;
        case 8:
            return true;
        case 9:
            return isDesktopServer();
        case 10:
            return true;
        case 12:
            return true;
        default: return false;
        }
    }
}
