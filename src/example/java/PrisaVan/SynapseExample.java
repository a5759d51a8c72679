/*
 * Shows the order of calls a BatchDispatcher needs: properties filled from the running server,
 * open, statements built with createStatement and run with execute, then close in a finally block.
 * Each SQL text goes through the run helper, whose QueryResult gives the update count or the rows.
 */
package PrisaVan;

import java.sql.JDBCType;

/**
 * The README example: starts the SQL Server stand-in (stubs/), opens a BatchDispatcher on it with an
 * access token, creates a table, inserts two rows, reads them back and lists the table's columns.
 */
public class SynapseExample {
    public static void main(String[] args) throws Exception {
        // The try-with-resources closes the server only after the inner finally has closed the
        // connection.
        try (SqlServerStandIn server = new SqlServerStandIn(null).start()) {
            ConnectionProperties props = new ConnectionProperties();
            props.setProperty("Server", "127.0.0.1");
            props.setProperty("Port", Integer.toString(server.getPort()));
            props.setProperty("database", "example");
            props.setProperty("oauthaccesstoken", server.getAccessToken());
            props.setProperty("TrustStore", server.getTrustStorePath());
            props.setProperty("TrustStorePassword", server.getTrustStorePassword());

            BatchDispatcher connection = new BatchDispatcher(props, null);
            connection.open();
            try {
                run(connection, "CREATE TABLE fruit (id int PRIMARY KEY, name nvarchar(20))");
                QueryResult inserted = run(connection, "INSERT INTO fruit (id, name) VALUES (1, 'apple'), (2, 'pear')");
                System.out.println("Inserted " + inserted.getUpdateCount() + " rows.");
                for (Row row : run(connection, "SELECT id, name FROM fruit ORDER BY id").getRows()) {
                    System.out.println("Row: " + row.get("id") + ", " + row.get("name"));
                }
                for (ColumnMeta meta : connection.getColumns("example")) {
                    ColumnDescriptor column = (ColumnDescriptor) meta;
                    // JDBCType.valueOf reads getDataType as a java.sql.Types code and throws
                    // IllegalArgumentException for a code it does not know.
                    System.out.println("Column: " + column.getTableName() + "." + column.getColumnName() + " "
                            + JDBCType.valueOf(column.getDataType()).getName());
                }
            } finally {
                connection.close();
            }
        }
    }

    private static QueryResult run(BatchDispatcher connection, String sql) throws Exception {
        return connection.execute(connection.createStatement(new StatementRequest(sql)), null, 0);
    }
}
