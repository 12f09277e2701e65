package app.download;

import java.io.IOException;
import java.io.Reader;

/**
 * A comment stripping filtered reader. C++ style comments <pre>[//...]</pre> and
 * <pre>[/*...\* /]</pre> are fully removed from the input.
 * Quoted strings are untouched.
 */

public final class CommentStrippingReader extends BaseFilterReader
        implements ReaderWrapper {
    /**
     * A character read ahead after a '/' that did not start a comment, returned on the next call.
     */
    private int peeked = -1;
    private boolean inString = false;
    private boolean escaped = false;

    public CommentStrippingReader() {
        super();
    }

    public CommentStrippingReader(Reader in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int ch = -1;
        if (peeked != -1) {
            ch = peeked;
            peeked = -1;
        } else {
            ch = in.read();

            // Quotes toggle string state only when not escaped, so "\"" stays in the string.
            if (ch == '\"' && !escaped) {
                inString = !inString;
                escaped = false;
            } else if (ch == '\\') {
                escaped = !escaped;
            } else {
                // any other character ends a pending escape
                escaped = false;
                // Comment markers inside strings are kept.
                if (!inString && ch == '/') {
                    ch = in.read();
                    if (ch == '/') {
                        // read skipping the rest of the line
                        while ((ch != '\n') && (ch != -1) && (ch != '\r')) {
                            ch = in.read();
                        }
                    } else if (ch == '*') {
                        // read skipping the comment
                        while (ch != -1) {
                            ch = in.read();
                            if (ch == '*') {
                                // consume a run of '*'
                                ch = in.read();
                                while (ch == '*') {
                                    ch = in.read();
                                }
                                // a '/' after the '*' closes the comment
                                if (ch == '/') {
                                    // Recurse to return the first character after the comment.
                                    return read();
                                }
                            }
                        }
                        // The input ended inside an unclosed block comment, so -1 is returned.
                        return ch;
                    } else {
                        // it was not a comment, the '/' character belongs to the char sequence
                        peeked = ch;
                        ch = '/';
                    }
                }
            }
        }
        return ch;
    }


    @Override
    public Reader wrap(Reader r) {
        return new CommentStrippingReader(r);
    }

}
