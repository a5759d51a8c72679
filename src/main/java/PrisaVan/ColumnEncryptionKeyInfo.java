package PrisaVan;

/**
 * A qualified object name (catalog, schema, name); despite its name not an encryption key.
 * Only the parts the value layer uses (BulkInsertSqlBuilder's quote); the SQL model adds the rest.
 */
public class ColumnEncryptionKeyInfo {
    private final String catalog;
    private final String schema;
    private final String name;

    ColumnEncryptionKeyInfo(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public static Builder of(String catalog, String schema, String name) {
        return new Builder(new ColumnEncryptionKeyInfo(catalog, schema, name));
    }

    /**
     * The non-empty parts joined by dots, each between the quotes with the closing quote doubled: [dbo].[T1].
     */
    public String quote(char open, char close) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] {this.catalog, this.schema, this.name}) {
            if (part != null && !part.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('.');
                }
                sb.append(open).append(Identifiers.escape(part, String.valueOf(close), String.valueOf(close))).append(close);
            }
        }
        return sb.toString();
    }

    /**
     * Builds a name.
     */
    public static class Builder {
        private final ColumnEncryptionKeyInfo info;

        public Builder(ColumnEncryptionKeyInfo info) {
            this.info = info;
        }

        public ColumnEncryptionKeyInfo build() {
            return this.info;
        }
    }
}
