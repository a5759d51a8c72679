/*
 * Builds the INSERT BULK statement text for a table from column metadata, mapping each column's
 * SystemDataType property to the type sent to the server. Types listed as unsupported abort the
 * build with an exception. Other types get a size, precision and scale, or MAX suffix, chosen from
 * the original type name, and string columns get the optional collation. The finished column list
 * is wrapped with the quoted table name and a TABLOCK hint.
 */
package PrisaVan;

/**
 * Instances only hold the inputs; all of the work happens in buildInsertStatement.
 */
final class BulkInsertSqlBuilder {
    private final ColumnMetadata[] columns;
    private final ColumnEncryptionKeyInfo tableName;
    private final Collation collation;

    protected BulkInsertSqlBuilder(ColumnMetadata[] columns, ColumnEncryptionKeyInfo tableName, Collation collation) {
        this.columns = columns;
        this.tableName = tableName;
        this.collation = collation;
    }

    /**
     * A MONEY column with precision 19 and scale 4 is written as its bracketed name followed by
     * DECIMAL(19, 4); an empty column array leaves nothing inside the parentheses.
     */
    public String buildInsertStatement() throws Exception {
        final StringBuilder sql = new StringBuilder();

        for(ColumnMetadata column : columns) {
            final String systemDataType = column.getProperty("SystemDataType");

            // The separator is written before every column except the first, so no trailing comma
            // is left.
            if (sql.length() > 0) {
                sql.append(", ");
            }

            sql.append("[").append(Identifiers.escape(column.getName(), "[", "]")).append("]");
            sql.append(" ");
            // Make sure money datatypes are treated as decimal
            if (StringUtils.equalsIgnoreCase("MONEY", systemDataType) || StringUtils.equalsIgnoreCase("SMALLMONEY", systemDataType)) {
                sql.append("DECIMAL");
            } else if (StringUtils.equalsIgnoreCase("VARCHAR", systemDataType) || StringUtils.equalsIgnoreCase("CHAR", systemDataType) ||
                    StringUtils.equalsIgnoreCase("NCHAR", systemDataType) || StringUtils.equalsIgnoreCase("TEXT", systemDataType) ||
                    StringUtils.equalsIgnoreCase("NTEXT", systemDataType)) {
                // string types are sent as NVARCHAR
                sql.append("NVARCHAR");
            } else if (StringUtils.equalsIgnoreCase("DATETIMEOFFSET", systemDataType) || StringUtils.equalsIgnoreCase("DATETIME", systemDataType)) {
                // DATETIMEOFFSET and DATETIME both become DATETIME2 and get no suffix below,
                // because the suffix checks do not list them.
                sql.append("DATETIME2");
            } else if (StringUtils.equalsIgnoreCase("BINARY", systemDataType) || StringUtils.equalsIgnoreCase("IMAGE", systemDataType)) {
                // BINARY and IMAGE are sent as VARBINARY
                sql.append("VARBINARY");
            } else if (StringUtils.equalsIgnoreCase("ROWVERSION", systemDataType) ||StringUtils.equalsIgnoreCase("HIERARCHYID", systemDataType) ||
                    StringUtils.equalsIgnoreCase("SQL_VARIANT", systemDataType) || StringUtils.equalsIgnoreCase("GEOMETRY", systemDataType) ||
                    StringUtils.equalsIgnoreCase("GEOGRAPHY", systemDataType) || StringUtils.equalsIgnoreCase("UNIQUEIDENTIFIER", systemDataType) ||
                    StringUtils.equalsIgnoreCase("XML", systemDataType) || StringUtils.equalsIgnoreCase("TABLE", systemDataType) ||
                    StringUtils.equalsIgnoreCase("TIME", systemDataType) || StringUtils.equalsIgnoreCase("CURSOR", systemDataType)) {
                // The datatypes are not supported by BCP
                throw DriverMessages.createException("Datatype '{0}' is not supported for BCP batch mode.", systemDataType);
            } else {
                // Any other type name passes through uppercased, so int becomes INT; NVARCHAR and
                // VARBINARY reach this branch and still get their length below.
                sql.append(systemDataType.toUpperCase());
            }

            // Add length, precision and scale where the type takes them
            if (StringUtils.equalsIgnoreCase("NVARCHAR", systemDataType) || StringUtils.equalsIgnoreCase("VARCHAR", systemDataType) || StringUtils.equalsIgnoreCase("CHAR", systemDataType) ||
                    StringUtils.equalsIgnoreCase("NCHAR", systemDataType) || StringUtils.equalsIgnoreCase("TEXT", systemDataType) ||
                    StringUtils.equalsIgnoreCase("NTEXT", systemDataType)) {
                // The suffix checks test the original type name, so a VARCHAR column of length 100
                // ends up as NVARCHAR(100), and lengths above Limits.MAX_CHAR_LENGTH become MAX.
                if (column.getMaxLength() > Limits.MAX_CHAR_LENGTH) {
                    sql.append("(MAX)");
                } else {
                    sql.append("(").append(column.getMaxLength()).append(")");
                }

                // append the collation for string columns
                if (collation != null) {
                    // The collation is added only to string columns, and only when one was
                    // supplied.
                    sql.append(" COLLATE ").append(collation.getName());
                }
            } else if (StringUtils.equalsIgnoreCase("NUMERIC", systemDataType) || StringUtils.equalsIgnoreCase("DECIMAL", systemDataType) ||
                    StringUtils.equalsIgnoreCase("MONEY", systemDataType) || StringUtils.equalsIgnoreCase("SMALLMONEY", systemDataType)) {
                // MONEY and SMALLMONEY were written as DECIMAL above, so they get precision and
                // scale here as well.
                sql.append("(").append(column.getPrecision()).append(", ").append(column.getScale()).append(")");
            } else if (StringUtils.equalsIgnoreCase("BINARY", systemDataType) || StringUtils.equalsIgnoreCase("VARBINARY", systemDataType)) {
                if (column.getMaxLength() > Limits.MAX_BINARY_LENGTH) {
                    sql.append("(MAX)");
                } else {
                    sql.append("(").append(column.getMaxLength()).append(")");
                }
            } else if (StringUtils.equalsIgnoreCase("IMAGE", systemDataType)) {
                // IMAGE was written as VARBINARY and always becomes VARBINARY(MAX), whatever its
                // stored length.
                sql.append("(MAX)");
            }
        }

        final StringBuilder sb = new StringBuilder();
        // The table name comes from the quote method of the tableName object with square brackets,
        // and TABLOCK asks for a table lock during the bulk load.
        sb.append("INSERT BULK ").append(tableName.quote('[', ']')).append("(")
                .append(sql.toString()).append(")").append(" WITH (TABLOCK)");

        return sb.toString();
    }
}
