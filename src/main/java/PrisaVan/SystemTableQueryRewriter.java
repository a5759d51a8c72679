/*
 * Rewrites queries that begin with one of a fixed set of SELECT * FROM ASYS_ statements, asking a
 * subclass for each replacement text; quoteList helps subclasses build comma-separated quoted
 * value lists.
 */
package PrisaVan;

abstract class SystemTableQueryRewriter implements QueryRewriter {
    private static final String[] systemTableQueries = new String[]{"SELECT * FROM ASYS_TABLES", "SELECT * FROM ASYS_VIEWS", "SELECT * FROM ASYS_TABLECOLUMNS", "SELECT * FROM ASYS_VIEWCOLUMNS", "SELECT * FROM ASYS_PROCEDURES", "SELECT * FROM ASYS_FUNCTIONS", "SELECT * FROM ASYS_PROCEDUREPARAMETERS", "SELECT * FROM ASYS_FUNCTIONPARAMETERS", "SELECT * FROM ASYS_CONSTRAINTS", "SELECT * FROM ASYS_CHECKCONSTRAINTS", "SELECT * FROM ASYS_CONSTRAINTCOLUMNS", "SELECT * FROM ASYS_FOREIGNKEYCONSTRAINTS", "SELECT * FROM ASYS_FOREIGNKEYS", "SELECT * FROM ASYS_VIEWCONSTRAINTS", "SELECT * FROM ASYS_VIEWCONSTRAINTCOLUMNS", "SELECT * FROM ASYS_VIEWFOREIGNKEYS"};
    protected ConnectionSettings connection;

    public SystemTableQueryRewriter(ConnectionSettings connection) {
        this.connection = connection;
    }

    /**
     * Each pattern is tested in turn against the current text, so a replacement can itself be
     * matched by a later pattern; text with no matching prefix is returned unchanged.
     */
    @Override
    public String rewrite(String sql) {
        for (int i = 0; i < systemTableQueries.length; ++i) {
            if (StringUtils.startsWith(sql, systemTableQueries[i], true)) {
                String replacement = this.rewriteSystemQuery(systemTableQueries[i]);
                sql = StringUtils.replace(sql, systemTableQueries[i], replacement);
            }
        }

        return sql;
    }

    protected abstract String rewriteSystemQuery(String pattern);

    /**
     * Wraps each value in single quotes and joins them with a comma and a space, so {"a", "b"}
     * gives 'a', 'b'; null or empty input returns null.
     */
    protected static String quoteList(String[] values) {
        if (values != null && values.length != 0) {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < values.length; ++i) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }

                builder.append("'").append(values[i]).append("'");
            }

            return builder.toString();
        } else {
            return null;
        }
    }
}
