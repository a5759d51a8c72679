package PrisaVan;

/**
 * A fixed-capacity byte block with a fill length; release() gives it back to its allocator.
 */
public class MemoryBlock {
    private final byte[] buffer;
    private final BufferAllocator allocator;
    private int length;

    MemoryBlock(int capacity, BufferAllocator allocator) {
        this.buffer = new byte[capacity];
        this.allocator = allocator;
    }

    /**
     * Appends the bytes; they must fit in the free capacity.
     */
    public void write(byte[] bytes, int offset, int count) {
        if (count > this.buffer.length - this.length) {
            throw new IndexOutOfBoundsException("Block full: " + count + " bytes do not fit.");
        }
        System.arraycopy(bytes, offset, this.buffer, this.length, count);
        this.length += count;
    }

    public int getLength() {
        return this.length;
    }

    public int getCapacity() {
        return this.buffer.length;
    }

    public byte[] getBuffer() {
        return this.buffer;
    }

    public byte[] getData() {
        return this.buffer;
    }

    public void release() {
        this.length = 0;
        this.allocator.free(this);
    }
}
