/*
 * Message holding two string values, each kept in its own Stopwatch holder, plus an integer mode
 * that starts at 2.
 */
package ZenriRel;

public class ReferencePair extends Message {

    private Stopwatch first;
    private Stopwatch second;
    private int mode;

    public ReferencePair() {
        this.first = new Stopwatch();
        this.second = new Stopwatch();
        this.mode = 2;
    }

    public String getFirst() {
        return this.first.getValue();
    }

    public void setFirst(String value) {
        this.first.setValue(value);
    }

    public String getSecond() {
        return this.second.getValue();
    }

    public void setSecond(String value) {
        this.second.setValue(value);
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Gives the copy new holders with the same values, so setFirst or setSecond on one pair does
     * not change the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ReferencePair copy = (ReferencePair)super.clone();
        copy.first = new Stopwatch();
        copy.first.setValue(this.first.getValue());
        copy.second = new Stopwatch();
        copy.second.setValue(this.second.getValue());
        return copy;
    }

    /**
     * Two pairs are equal when each holder reports isSame against the other's raw value and the
     * modes match; any other object falls back to the superclass comparison.
     */
    @Override
    public boolean equals(Object object) {
        if(object instanceof ReferencePair) {
            ReferencePair rw = (ReferencePair)object;
            return rw.first.isSame(this.first.getRaw()) && rw.second.isSame(this.second.getRaw()) && rw.mode == this.mode;
        } else {
            return super.equals(object);
        }
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
