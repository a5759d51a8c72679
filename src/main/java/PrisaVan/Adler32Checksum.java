/*
 * Keeps a running Adler-32 checksum: update folds each byte into two sums modulo 65521, and
 * getValue packs them with the second sum in the high 16 bits and the first in the low 16 bits.
 */
package PrisaVan;

/**
 * Computes Adler-32 checksums.
 */
public class Adler32Checksum implements Checksum {
    int modulus = 65521;
    int sumLow = 1;
    int sumHigh = 0;

    @Override
    public void update(byte[] input, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            this.sumLow = (this.sumLow + (input[i] & 0xFF)) % this.modulus;
            this.sumHigh = (this.sumHigh + this.sumLow) % this.modulus;
        }
    }

    @Override
    public long getValue() {
        return ((long)this.sumHigh << 16) + this.sumLow;
    }

    @SuppressWarnings ("boxing")
    public byte[] toBytes() {
        long value = this.getValue();
        byte[] buf = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Writes the value big-endian, because shifts of 24, 16, 8 and 0 put the highest byte
            // first.
            buf[i] = (byte)((value >> 24 - 8 * i) & 0xFF);
        }

        return buf;
    }
}
