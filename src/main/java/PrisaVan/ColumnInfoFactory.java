/*
 * Builds the column description of a local table from getColumns-style arguments. Only the length
 * and scale go into a fresh TypeInfo. The catalog and schema go into a Schema, and the table into
 * a Locator. The type name, nullability, remarks, default and auto-increment flag go into a
 * MetadataInfo. The remaining arguments are dropped. LocalColumn then hands those same objects
 * back from its getters.
 */
package PrisaVan;

import java.nio.charset.Charset;

/**
 * Makes the column descriptions of local (temp) tables.
 */
public final class ColumnInfoFactory {
    private ColumnInfoFactory() {
    }

    /**
     * A column as JDBC's getColumns describes it (the flags and the label are not kept).
     */
    public static ColumnInfo create(String catalog, String schema, String table, String column, String typeName, int ordinal,
            int length, int scale, boolean caseSensitive, String isNullable, String remarks, String label, String defaultValue,
            boolean readOnly, String isAutoIncrement, boolean hidden) {
        TypeInfo type = new TypeInfo();
        type.length = length;
        // The scale is narrowed to short, so only its low 16 bits are kept.
        type.scale = (short) scale;
        // The column text is "table.column": table "t" with column "c" gives "t.c". The column
        // name alone is the name.
        return new LocalColumn(table + "." + column, column, ordinal, type, new Schema(catalog, schema), new Locator(table),
                new MetadataInfo(typeName, isNullable, remarks, defaultValue, isAutoIncrement));
    }

    /**
     * A column of a local table; its values are Java strings, so it has no charset.
     */
    static final class LocalColumn extends ColumnInfo {
        private final int ordinal;
        private final TypeInfo type;
        private final Schema schema;
        private final Locator locator;
        private final MetadataInfo metadata;

        LocalColumn(String text, String name, int ordinal, TypeInfo type, Schema schema, Locator locator, MetadataInfo metadata) {
            super(text, name, null);
            this.ordinal = ordinal;
            this.type = type;
            this.schema = schema;
            this.locator = locator;
            this.metadata = metadata;
        }

        @Override
        public int getOrdinal() {
            return this.ordinal;
        }

        @Override
        public Charset getCharset() {
            return null;
        }

        @Override
        public int getScale() {
            // The scale is read from the held TypeInfo, so it reflects any later change to that
            // object.
            return this.type.scale;
        }

        @Override
        public TypeInfo getTypeInfo() {
            return this.type;
        }

        @Override
        public Schema getSchema() {
            return this.schema;
        }

        @Override
        public MetadataInfo getMetadata() {
            return this.metadata;
        }

        @Override
        public Locator getLocator() {
            return this.locator;
        }
    }
}
