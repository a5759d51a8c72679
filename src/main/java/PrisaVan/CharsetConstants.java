package PrisaVan;

import java.nio.charset.Charset;

/**
 * The character sets under the names the writers use (see Charsets).
 */
public class CharsetConstants extends Charsets {
    public static final Charset NON_UNICODE = SINGLE_BYTE;
    /** The access token is sent as UTF-16LE. */
    public static final Charset TOKEN_ENCODING = UNICODE;
}
