package PrisaVan;

/**
 * DELETE DIRECTORY 'path': deletes every storage file under the path (under the StorageAccountLocation),
 * and the file of that path itself.
 */
public class DirectoryQuery extends QueryType {
    private final String path;

    public DirectoryQuery(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    String toSql(FormatContext context) {
        return "DELETE DIRECTORY " + SqlUtils.quote(this.path, "'", "'");
    }
}
