package PrisaVan;

/**
 * The update count of a statement.
 */
public class UpdateResult extends QueryResult {
    private final int updateCount;

    /**
     * @param context the settings or session the statement ran in (not needed by a count)
     */
    public UpdateResult(Object context, int updateCount) {
        this.updateCount = updateCount;
    }

    @Override
    public int getUpdateCount() {
        return this.updateCount;
    }
}
