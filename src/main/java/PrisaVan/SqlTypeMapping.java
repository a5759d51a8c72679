package PrisaVan;

/**
 * A SQL type name and the java.sql.Types code it maps to.
 */
abstract class SqlTypeMapping {
    protected static final String BIGINT_TYPE = "BIGINT";

    private final String sqlType;
    private final int jdbcType;

    protected SqlTypeMapping(String sqlType, int jdbcType) {
        this.sqlType = sqlType;
        this.jdbcType = jdbcType;
    }

    public int getJdbcType() {
        return this.jdbcType;
    }
}
