package PrisaVan;

/**
 * A range of legal sizes in bits: min to max in steps of skip (0 when min is the only size).
 */
public class KeySizes {
    private final int minSize;
    private final int maxSize;
    private final int skipSize;

    public KeySizes(int minSize, int maxSize, int skipSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.skipSize = skipSize;
    }

    public boolean contains(int bits) {
        if (bits < minSize || bits > maxSize)
            return false;
        return skipSize == 0 ? bits == minSize : (bits - minSize) % skipSize == 0;
    }
}
