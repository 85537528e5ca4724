package unnamed;

import java.io.Closeable;
import java.io.IOException;

// Supplies a stream of bytes.

public interface Source extends Closeable {
    //Removes up to {@code byteCount} bytes from this source and appends them to {@code sink}.
    //Returns the number of bytes read, or -1 if there is nothing to read because this source is exhausted
    long read(Buffer sink, long byteCount) throws IOException;

    //Returns the timeout for this source.
    Timeout timeout();
    /**
     * Same IOException contract as Closeable, declared here beside read and timeout.
     */
    @Override void close() throws IOException;
}
