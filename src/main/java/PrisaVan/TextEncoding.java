package PrisaVan;

import java.nio.charset.StandardCharsets;

/**
 * Text to bytes as the components send it, in UTF-8 (ByteUtils.toText is the reverse).
 */
class TextEncoding
{
    public static byte[] toBytes(String text)
    {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
