/*
 * Returns freshly allocated arrays filled from one SecureRandom shared by every caller of next.
 */
package PrisaVan;

import java.security.SecureRandom;

/**
 * Cryptographically strong random bytes.
 */
public class RandomBytes {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] next(int count) {
        // A negative count throws NegativeArraySizeException here; zero yields an empty array.
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
