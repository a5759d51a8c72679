package PrisaVan;

/**
 * One option of a PRELOGIN reply: its id (also under the name type) and its bytes.
 */
public class ResponseOption extends PreLoginOption {
    public final int id;

    public ResponseOption(int id, byte[] value) {
        super(id, value);
        this.id = id;
    }
}
