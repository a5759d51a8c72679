package PrisaVan;

/**
 * Takes the rows of a feed instead of a formatter.
 */
public interface RowConsumer {
    void accept(RowEntry entry) throws SqlException;
}
