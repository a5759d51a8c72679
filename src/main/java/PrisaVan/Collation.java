package PrisaVan;

import java.nio.charset.Charset;

/**
 * A SQL Server collation: its 5 TDS bytes (info = 4-byte LCID/flags/version &lt;&lt; 8 | sort id), its name
 * and the Java character set of its code page.
 */
public class Collation {
    private final long info;
    private final String name;
    private final Charset charset;

    public Collation(long info, String name, Charset charset) {
        this.info = info;
        this.name = name;
        this.charset = charset;
    }

    public long getInfo() {
        return this.info;
    }

    public String getName() {
        return this.name;
    }

    public Charset getCharset() {
        return this.charset;
    }

    public byte[] encode(String value) {
        return value.getBytes(this.charset);
    }

    public String decode(byte[] bytes, int offset, int length) {
        return bytes == null ? null : new String(bytes, offset, length, this.charset);
    }
}
