package PrisaVan;

/**
 * Receives the result rows of a feed request, one at a time.
 */
public interface RowListener {
    void dispatch(FeedRequest request, ParameterSet row) throws SqlException;
}
