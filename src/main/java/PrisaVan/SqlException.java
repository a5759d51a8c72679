package PrisaVan;

/**
 * A general product error, named after the source that raised it.
 */
public class SqlException extends Exception {
    private final String source;

    public SqlException(String source, String message) {
        super(message);
        this.source = source;
    }

    public String getSource() {
        return this.source;
    }
}
