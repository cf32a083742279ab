package ZenriRel;

import java.io.InputStream;

// An input stream that can always be rewound to its start; reset() does not fail.
abstract class ResettableInputStream extends InputStream {

    @Override
    public abstract void reset();
}
