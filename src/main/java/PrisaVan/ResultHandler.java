package PrisaVan;

/**
 * Told of each token a ResultParser reads.
 */
public interface ResultHandler {
    void onToken(TdsToken token) throws Exception;
}
