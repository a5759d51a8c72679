package PrisaVan;

/**
 * Message texts. The product ships its messages in English, so a look-up gives the key's own text.
 */
public class Messages {
    public static String get(String key) {
        return key;
    }
}
