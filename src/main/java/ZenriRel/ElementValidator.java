package ZenriRel;

// Checks the placement of a script tag that may only appear nested in another tag.
public class ElementValidator {
    public static void validate(TagElement parent) throws LocatedException {
        if (parent == null) {
            throw new LocatedException("rsb:script", "This tag must be nested in another tag.", null);
        }
    }
}
