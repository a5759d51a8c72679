package PrisaVan;

/**
 * Checks a storage statement before it runs: a file or directory path must be given (an empty one would
 * name the whole StorageAccountLocation), and a concurrent query must hold SQL.
 */
public class QueryChecker {
    public void check(ParsedStatement statement) throws SqlException {
        QueryType query = statement.getQueryType();
        String path = query instanceof FileQuery ? ((FileQuery) query).getPath()
                : query instanceof DirectoryQuery ? ((DirectoryQuery) query).getPath() : null;
        if (path != null && path.replace("/", "").trim().isEmpty()) {
            throw DriverMessages.newUsageException("A storage statement needs a file or directory path: " + statement.getText());
        }
        if (query instanceof ConcurrentQuery && ((ConcurrentQuery) query).buildQuery("", "").trim().isEmpty()) {
            throw DriverMessages.newUsageException("CONCURRENT needs the SQL to run: " + statement.getText());
        }
    }
}
