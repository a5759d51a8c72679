package PrisaVan;

/**
 * The update count of a statement.
 */
public class UpdateResult extends QueryResult {
    private final Object context;
    private final int updateCount;

    /**
     * @param context the settings or session the statement ran in
     */
    public UpdateResult(Object context, int updateCount) {
        this.context = context;
        this.updateCount = updateCount;
    }

    public Object getContext() {
        return this.context;
    }

    @Override
    public int getUpdateCount() {
        return this.updateCount;
    }
}
