/*
 * Turns the StorageAccountLocation connection property and a file path into a FileEntry: the
 * location's scheme and authority give the endpoint, its first path segment the container, any
 * further segments the directory.
 */
package PrisaVan;

import java.net.URI;

/**
 * Resolves a storage path against the connection property StorageAccountLocation
 * (https://account.blob.core.windows.net/container[/directory]).
 */
public final class PathResolver {
    private PathResolver() {
    }

    public static FileEntry resolve(ConnectionSettings settings, String path) throws SqlException {
        String location = settings.getProperty("StorageAccountLocation");
        if (StringUtils.isEmpty(location)) {
            throw DriverMessages.newUsageException("StorageAccountLocation must be set to use storage files.");
        }
        URI uri = URI.create(location);
        // A location path of /c/d/e/ trims to c/d/e and splits only at the first slash, giving
        // container c and directory d/e; a location with no path gives one empty part.
        String[] parts = uri.getPath().replaceAll("^/+|/+$", "").split("/", 2);
        if (parts[0].isEmpty()) {
            throw DriverMessages.newUsageException("StorageAccountLocation must name a container: " + location);
        }
        FileEntry entry = new FileEntry();
        entry.endpoint = uri.getScheme() + "://" + uri.getRawAuthority();
        entry.container = parts[0];
        entry.directory = parts.length > 1 ? parts[1] : "";
        // Leading slashes are dropped so the path is taken relative to the directory.
        entry.path = path.replaceAll("^/+", "");
        return entry;
    }
}
