package PrisaVan;

/**
 * A request to prepare a statement: its SQL text.
 */
public class StatementRequest {
    private final String sql;

    public StatementRequest(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return this.sql;
    }
}
