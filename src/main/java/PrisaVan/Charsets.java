package PrisaVan;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The character sets of TDS text: UTF-16LE for Unicode types, a single-byte code page (Windows-1252,
 * SQL Server's default Latin1 code page) for the others when no collation says otherwise.
 */
public class Charsets {
    public static final Charset UNICODE = StandardCharsets.UTF_16LE;
    public static final Charset SINGLE_BYTE = Charset.forName("windows-1252");
    public static final Charset LEGACY = SINGLE_BYTE;
}
