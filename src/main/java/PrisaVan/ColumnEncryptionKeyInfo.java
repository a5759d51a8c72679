package PrisaVan;

/**
 * A qualified object name, catalog.schema.name (despite the class name, not an encryption key). As a
 * source of a query it may carry the join to the next table.
 */
public class ColumnEncryptionKeyInfo extends SqlNode {
    private final String catalog;
    private final String schema;
    private final String name;
    private final JoinClause join;

    ColumnEncryptionKeyInfo(String catalog, String schema, String name, JoinClause join) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.join = join;
    }

    /**
     * A builder for the given name with its schema and name replaced.
     */
    public static Builder of(ColumnEncryptionKeyInfo base, String schema, String name) {
        Builder builder = new Builder(base);
        builder.schema = schema;
        builder.name = name;
        return builder;
    }

    public static ColumnEncryptionKeyInfo ofName(String name) {
        return new ColumnEncryptionKeyInfo(null, null, name, null);
    }

    public String getName() {
        return this.name;
    }

    public String getSchema() {
        return this.schema;
    }

    public JoinClause getJoin() {
        return this.join;
    }

    /**
     * The same name with blank parts left out.
     */
    public ColumnEncryptionKeyInfo normalized() {
        return new ColumnEncryptionKeyInfo(part(this.catalog), part(this.schema), part(this.name), this.join);
    }

    private static String part(String text) {
        return text == null || text.isBlank() ? null : text.trim();
    }

    /**
     * The name alone (a join it carries is written by its query).
     */
    @Override
    String toSql(FormatContext context) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[] {this.catalog, this.schema, this.name}) {
            if (part != null) {
                text.append(text.length() > 0 ? "." : "").append(context.name(part));
            }
        }
        return text.toString();
    }

    /**
     * Builds a copy of a name with some parts changed.
     */
    public static class Builder {
        private final String catalog;
        private String schema;
        private String name;
        private JoinClause join;

        public Builder(ColumnEncryptionKeyInfo from) {
            this.catalog = from.catalog;
            this.schema = from.schema;
            this.name = from.name;
            this.join = from.join;
        }

        public Builder withJoin(JoinClause join) {
            this.join = join;
            return this;
        }

        public ColumnEncryptionKeyInfo build() {
            return new ColumnEncryptionKeyInfo(this.catalog, this.schema, this.name, this.join);
        }

        public ColumnEncryptionKeyInfo normalized() {
            return build().normalized();
        }
    }

    public static Builder of(String catalog, String schema, String name) {
        return new Builder(new ColumnEncryptionKeyInfo(catalog, schema, name, null));
    }

    /**
     * The non-empty parts joined by dots, each between the quotes with the closing quote doubled: [dbo].[T1].
     */
    public String quote(char open, char close) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] {this.catalog, this.schema, this.name}) {
            if (part != null && !part.isEmpty()) {
                sb.append(sb.length() > 0 ? "." : "").append(SqlUtils.quote(part, String.valueOf(open), String.valueOf(close)));
            }
        }
        return sb.toString();
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getObjectName() {
        return getName();
    }

    public String getSchemaName() {
        return getSchema();
    }

    public String getCatalogName() {
        return getCatalog();
    }
}
