package ZenriRel;

import java.util.Iterator;

class KeyIterator implements Iterator<Object> {
    private final Iterator<?> keys;

    KeyIterator(Iterator<?> keys) {
        this.keys = keys;
    }

    @Override
    public boolean hasNext() {
        return keys.hasNext();
    }

    @Override
    public Object next() {
        return keys.next();
    }
}
