package PrisaVan;

/**
 * Path helpers.
 */
public class PathUtils {
    /** The file name of a path without its directory and extension. */
    public static String getBaseName(String path) {
        String name = fileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The extension of a path's file name, without the dot ("" when it has none). */
    public static String getExtension(String path) {
        String name = fileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    private static String fileName(String path) {
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }
}
