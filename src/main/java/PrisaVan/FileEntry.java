package PrisaVan;

/**
 * A file of Azure Blob storage: the service endpoint (scheme and host), the container, the directory
 * the StorageAccountLocation names in it (may be empty) and the file's path under that directory.
 */
public class FileEntry implements Cloneable {
    public String endpoint;
    public String container;
    public String directory;
    public String path;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
