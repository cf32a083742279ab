package ZenriRel;

/**
 * Provides cloning capabilities for objects.
 */
public interface Duplicable {

    /**
     * Creates and returns a copy of this object.
     * @return A clone of this instance.
     */
    Object clone();
}
