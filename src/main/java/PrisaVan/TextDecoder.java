package PrisaVan;

/**
 * Turns a request value given as text into the bytes the request carries (see TextEncoding).
 */
class TextDecoder extends TextEncoding
{
    public static byte[] decode(String text)
    {
        return toBytes(text);
    }
}
