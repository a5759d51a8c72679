package PrisaVan;

/**
 * One option of a PRELOGIN message: its type and value.
 */
public class PreLoginOption {
    public final int type;
    public final Object value;

    public PreLoginOption(int type, Object value) {
        this.type = type;
        this.value = value;
    }
}
