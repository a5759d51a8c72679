package PrisaVan;

/**
 * How a statement writer writes names: strictly, every name between the dialect's quotes, or leniently,
 * plain words as they stand and only the other names quoted.
 */
public class FormatOptions {
    public static final FormatOptions DEFAULT = new FormatOptions();

    boolean lenient;

    public FormatOptions copy() {
        FormatOptions copy = new FormatOptions();
        copy.lenient = this.lenient;
        return copy;
    }

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }
}
