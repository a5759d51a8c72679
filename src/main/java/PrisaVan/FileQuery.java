package PrisaVan;

/**
 * WRITE FILE 'path' CONTENT 'text': writes the text to the storage file at the path (under the
 * StorageAccountLocation), replacing it.
 */
public class FileQuery extends QueryType {
    private final String path;
    private final String content;

    public FileQuery(String path, String content) {
        this.path = path;
        this.content = content;
    }

    public String getPath() {
        return this.path;
    }

    public String getContent() {
        return this.content;
    }

    @Override
    String toSql(FormatContext context) {
        return "WRITE FILE " + SqlUtils.quote(this.path, "'", "'") + " CONTENT " + SqlUtils.quote(this.content, "'", "'");
    }
}
