/*
 * Stack of names in which each entry has a counter; push sets the counter to zero, and setCount
 * and increment change only the top entry's counter.
 */
package ZenriRel;

class ParseStack {
    private String[] names = new String[16];
    private int[] counts = new int[16];
    private int capacity = 16;
    private int depth = 0;
    private int flags = 0;

    public void push(String name) {
        // When full, both parallel arrays double together, for example from 16 to 32, and only the
        // live entries are copied, so a name and its count keep the same index.
        if(this.depth == this.capacity) {
            this.capacity += this.capacity;
            String[] grownNames = new String[this.capacity];
            System.arraycopy(this.names, 0, grownNames, 0, this.depth);
            this.names = grownNames;
            int[] grownCounts = new int[this.capacity];
            System.arraycopy(this.counts, 0, grownCounts, 0, this.depth);
            this.counts = grownCounts;
        }

        this.names[this.depth] = name;
        this.counts[this.depth] = 0;
        ++this.depth;
    }

    public void pop() {
        --this.depth;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * peek, setCount and increment all need at least one pushed entry.
     */
    public String peek() {
        return this.names[this.depth - 1];
    }

    public void setCount(int count) {
        this.counts[this.depth - 1] = count;
    }

    public void increment() {
        this.counts[this.depth - 1]++;
    }

    public int size() {
        return this.depth;
    }
}
