package PrisaVan;

/**
 * A batch-execution strategy: statements are added to a batch, then run together, with a result
 * (update count) and an error for each of them. A strategy that keeps no per-statement results
 * (BatchDispatcher hands its batch on whole) only runs and counts the batch.
 */
public interface ExecutionListener {
    default void addBatch(StatementHandle statement, ParsedStatement parsed) throws Exception {
        addBatch(statement, parsed, null);
    }

    default void addBatch(StatementHandle statement, ParsedStatement parsed, ParameterSet params) throws Exception {
        throw DriverMessages.newUsageException("This connection does not take statements with parameters into a batch.");
    }

    default void clearBatch() {
    }

    int[] executeBatch() throws Exception;

    /** The update count of the index-th statement; -2 (java.sql.Statement.SUCCESS_NO_INFO) when not kept. */
    default int getResult(int index) {
        return java.sql.Statement.SUCCESS_NO_INFO;
    }

    /** The error of the index-th statement, or null. */
    default Exception getError(int index) {
        return null;
    }

    int getBatchCount();
}
