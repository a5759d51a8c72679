/*
 * Collects strings and numbers in one StringBuilder through chainable append calls; clear empties
 * it for reuse, and text and build both return what has been collected so far.
 */
package PrisaVan;

/**
 * A reusable text builder for packet descriptions.
 */
public class TextBuffer {
    private final StringBuilder text = new StringBuilder();

    public TextBuffer append(String s) {
        text.append(s);
        return this;
    }

    public TextBuffer append(long n) {
        text.append(n);
        return this;
    }

    public void clear() {
        text.setLength(0);
    }

    public String text() {
        return text.toString();
    }

    public String build() {
        return text();
    }
}
