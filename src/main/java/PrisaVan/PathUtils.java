package PrisaVan;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;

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

    /** The two paths joined with one "/"; either alone when the other is empty. */
    public static String combine(String path1, String path2) {
        if (StringUtils.isEmpty(path1) || StringUtils.isEmpty(path2)) {
            return StringUtils.isEmpty(path1) ? path2 : path1;
        }
        return path1.replaceAll("/+$", "") + "/" + path2.replaceAll("^/+", "");
    }

    /**
     * The names (paths in the container) of the Azure Blob storage files whose path starts with the
     * entry's full path, by List Blobs, authorised by the AzureSASToken property.
     */
    public static List<String> list(ConnectionSettings settings, FileEntry entry) throws Exception {
        String sas = settings.getProperty("AzureSASToken");
        sas = StringUtils.isEmpty(sas) ? "" : "&" + sas.replaceAll("^\\?", "");
        String prefix = URLEncoder.encode(combine(entry.directory, entry.path), StandardCharsets.UTF_8);
        List<String> names = new ArrayList<String>();
        String marker = "";
        do {
            URI uri = URI.create(entry.endpoint + "/" + entry.container + "?restype=container&comp=list&prefix=" + prefix
                    + (marker.isEmpty() ? "" : "&marker=" + URLEncoder.encode(marker, StandardCharsets.UTF_8)) + sas);
            HttpRequest request = HttpRequest.newBuilder(uri).build();
            HttpResponse<byte[]> response = BlobUploader.CLIENT.send(request, HttpResponse.BodyHandlers.ofByteArray());
            BlobUploader.check(response, "Listing " + prefix);
            Document list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(response.body()));
            org.w3c.dom.NodeList found = list.getElementsByTagName("Name");
            for (int i = 0; i < found.getLength(); i++) {
                names.add(found.item(i).getTextContent());
            }
            org.w3c.dom.NodeList next = list.getElementsByTagName("NextMarker");
            marker = next.getLength() == 0 ? "" : next.item(0).getTextContent();
        } while (!marker.isEmpty());
        return names;
    }
}
