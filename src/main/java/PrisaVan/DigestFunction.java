/*
 * Hashes a string's UTF-8 bytes with a named MessageDigest algorithm and returns the digest as
 * lowercase hex.
 */
package PrisaVan;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

/**
 * A string function that gives the hex digest of its value.
 */
public abstract class DigestFunction extends StringFunction {
    protected String digest(String value, String[] params, String algorithm) throws SqlException {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(hash);
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm name, becomes a SqlException whose source
            // is that algorithm name.
            throw new SqlException(algorithm, e.getMessage());
        }
    }
}
