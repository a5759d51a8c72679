package PrisaVan;

/**
 * One part of a two-part name, as mutable text.
 */
public class NamePart {
    private final StringBuilder text = new StringBuilder();

    public String getValue() {
        return this.text.toString();
    }

    public void setValue(String value) {
        clear();
        append(value);
    }

    /**
     * Sets the text to the value followed by the number.
     */
    public void setValue(String value, int number) {
        setValue(value);
        appendNumber(number);
    }

    /**
     * Sets the text to the two strings joined.
     */
    public void assign(String part1, String part2) {
        setValue(part1);
        append(part2);
    }

    public void clear() {
        this.text.setLength(0);
    }

    public void appendNumber(int number) {
        this.text.append(number);
    }

    public void append(String value) {
        if (value != null) {
            this.text.append(value);
        }
    }

    public static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }

    /**
     * Compares as DB2 does when lenient: case is ignored, and so are trailing blanks.
     */
    public static int compareLenient(String a, String b) {
        if (a == null || b == null) {
            return compare(a, b);
        }
        return a.stripTrailing().compareToIgnoreCase(b.stripTrailing());
    }
}
