package PrisaVan;

/**
 * How statements are run: batchSize is the number of batched rows staged in one file in COPY batch
 * mode (0: all rows in one file).
 */
public class ExecutionOptions {
    public int batchSize;
}
