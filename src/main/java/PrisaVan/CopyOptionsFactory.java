package PrisaVan;

/**
 * Builds the CopyOptions of a batch from the connection properties AzureSASToken and
 * StorageAccountLocation; the staging folder is the batch's unique id.
 */
public final class CopyOptionsFactory {
    private CopyOptionsFactory() {
    }

    public static CopyOptions create(ConnectionSettings settings, String uniqueId) {
        CopyOptions options = new CopyOptions();
        options.sasToken = settings.getProperty("AzureSASToken");
        if (options.sasToken != null && options.sasToken.startsWith("?")) {
            options.sasToken = options.sasToken.substring(1);
        }
        options.storageLocation = settings.getProperty("StorageAccountLocation");
        if (options.storageLocation != null && options.storageLocation.endsWith("/")) {
            options.storageLocation = options.storageLocation.substring(0, options.storageLocation.length() - 1);
        }
        options.stagingFolder = uniqueId;
        return options;
    }
}
