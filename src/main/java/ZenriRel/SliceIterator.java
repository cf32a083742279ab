package ZenriRel;

/**
 * Iterates over a flat array of values in records of 19 elements each.
 */
public class SliceIterator {
    // Member variables
    private String[] mpfList;  // flat list of record values
    private int index;         // start of the current record

    /**
     * Constructs the iterator over the values of the given source.
     *
     * @param result The source of the values.
     */
    public SliceIterator(ConnectionPropertySource result) {
        mpfList = result.getValues(); // Get values from result
        // Starts one record before the first, so the first advance lands on index 0.
        index = -19;          // Initialize index
    }

    /**
     * Advances the iterator to the next record.
     *
     * @return True if there is a next element, false otherwise.
     */
    public boolean advance() {
        if (mpfList == null)
            return false;

        // A record is entered whenever its start lies inside the array, so a short trailing record
        // is entered too. For example, 40 values give starts 0, 19 and 38.
        int nextIndex = index + 19;
        if (nextIndex >= mpfList.length)
            return false;

        index = nextIndex;        // Update index
        return true;
    }

    /**
     * Reads the flag at offset 8 of the current record.
     *
     * @return the flag, or true if it cannot be read.
     */
    public boolean readFlag() {
        // Defaults to true when the value is missing or unparsable, or when reading it throws.
        boolean val = true;
        try {
            String strVal = elementAt(8);
            val = StringUtils.toBoolean(strVal, true);
        } catch (Exception e) {
            // set default value on exception
        }
        return val;
    }

    /**
     * Retrieves an element at the specified offset from the current index.
     *
     * @param offset The offset of the element to retrieve.
     * @return The element at the specified offset, or null if out of bounds.
     */
    public String elementAt(int offset) {
        // Only the offset range 0..18 is checked here, not index + offset; the method must follow
        // a successful advance().
        if (offset > -1 && offset < 19) {
            return mpfList[index + offset];
        }
        return null;
    }
}
