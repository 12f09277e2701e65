/*
 * An InputStream with no content: every read returns -1 at once, and INSTANCE is shared.
 */
package app.download;

import java.io.InputStream;

public class EmptyInputStream extends InputStream {

    public static final EmptyInputStream INSTANCE = new EmptyInputStream();

    @Override
    public int read() {
        return -1;
    }
}
