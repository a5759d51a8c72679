package PrisaVan;

/**
 * Where COPY batch mode stages its files: the storage location (a Blob container URL, optionally with
 * a folder), the SAS token that authorises the calls (without '?'), and the staging folder under it.
 */
public class CopyOptions {
    public String sasToken;
    public String storageLocation;
    public String stagingFolder;
}
