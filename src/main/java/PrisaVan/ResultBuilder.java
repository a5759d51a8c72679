package PrisaVan;

/**
 * Builds the update-count result of a statement.
 */
public class ResultBuilder {
    private final Object context;
    private int updateCount;

    /**
     * @param context the session or settings the statement ran in
     * @param options not used by an update count
     */
    public ResultBuilder(Object context, Object options) {
        this.context = context;
    }

    public ResultBuilder setUpdateCount(int count) {
        this.updateCount = count;
        return this;
    }

    public ResultBuilder limit(int count) {
        return setUpdateCount(count);
    }

    public QueryResult build() {
        return new UpdateResult(this.context, this.updateCount);
    }
}
