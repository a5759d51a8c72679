/*
 * Collects written bytes in a list of memory blocks taken from a BufferAllocator. The current
 * block grows by doubling until it reaches a size cap, and after that new blocks are appended.
 * write fills the current block and calls ensureCapacity whenever the block is full, while size
 * counts every byte accepted. toByteArray joins the blocks in list order, and instances are
 * recycled through a shared pool with getInstance and release.
 */
package PrisaVan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChunkedByteBuffer extends TdsPacketWriter implements ByteOutput
{
    private List<MemoryBlock> chunks;
    private int currentIndex = 0;
    /**
     * Shared by every instance; getInstance draws from it and release hands the buffer back.
     */
    private static final ObjectPool<ChunkedByteBuffer> INSTANCE_POOL = new ObjectPool<ChunkedByteBuffer>(ChunkedByteBuffer.class, 5);
    private long size;
    private BufferAllocator allocator;

    public ChunkedByteBuffer()
    {
        this.chunks = new ArrayList<MemoryBlock>();
        this.size = 0L;
        this.allocator = new BufferAllocator(4096, 8192, 16384);
    }
    
    // Grows the current chunk up to 4096000 bytes; beyond that a new chunk is started.
    private void ensureCapacity(final long required) throws IOException {
        // With no blocks yet, a first 4096-byte block is created; the caller's write loop then
        // retries.
        if (this.chunks.isEmpty()) {
            this.chunks.add(this.allocator.allocate(4096));
            this.currentIndex = 0;
        }
        else
        {
            final MemoryBlock last = this.currentChunk();
            if (required + last.getLength() <= last.getCapacity()) {
                return;
            }
            // The current block already holds at least the cap, so it is left as is and writing
            // continues in a new block.
            if (last.getLength() >= 4096000) {
                this.chunks.add(this.allocator.allocate(4096));
                this.currentIndex = this.chunks.size() - 1;
                return;
            }
            // Example: a full block of capacity 4096 with 10000 bytes pending gives max(8192,
            // 14096) = 14096, which is below the cap, so the block grows to 14096.
            final int newCapacity = (int)Math.min(Math.max((long)(last.getCapacity() * 2), required + last.getLength()), 4096000L);
            final MemoryBlock grown = this.allocator.allocate(newCapacity);
            // Existing content is copied into the larger block before the old one is released, so
            // bytes already written keep their order.
            if (last.getLength() > 0) {
                try {
                    grown.write(last.getBuffer(), 0, last.getLength());
                }
                catch (Exception ex) {
                    throw new IOException(ex);
                }
                last.release();
            }
            this.chunks.set(this.currentIndex, grown);
        }
    }
    
    @Override
    public void write(final byte[] bytes, int offset, int length) throws IOException {
        int remaining = length;
        int pos = offset;
        while (remaining > 0) {
            final MemoryBlock block = this.currentChunk();
            // When growth stops at the cap, the new block may still be smaller than remaining; the
            // loop writes what fits and asks for more room on the next pass.
            final int min = Math.min(remaining, block.getCapacity() - this.currentChunk().getLength());
            if (min == 0) {
                this.ensureCapacity((long)remaining);
            }
            else {
                try {
                    block.write(bytes, pos, min);
                }
                catch (Exception ex) {
                    throw new IOException(ex);
                }
                this.size += min;
                pos += min;
                remaining -= min;
            }
        }
    }

    @Override
    public void reset() {
        // Every block goes back to its allocator, so none may be used after a reset.
        for (final MemoryBlock block : this.chunks) {
            block.release();
        }
        this.chunks.clear();
        this.currentIndex = 0;
        this.size = 0L;
    }

    @Override
    public byte[] toByteArray() {
        // Blocks are appended in list order and only up to their used length, so unused capacity
        // is never copied.
        final ByteBuffer bytes = new ByteBuffer();
        for (final MemoryBlock block : this.chunks) {
            bytes.append(block.getBuffer(), block.getLength());
        }
        return bytes.toByteArray();
    }

    public List<MemoryBlock> getChunks() {
        return this.chunks;
    }
    
    public long getSize() {
        return this.size;
    }
    
    /**
     * Creates a first block on demand, so write works on a fresh or reset buffer without calling
     * ensureCapacity first.
     */
    private MemoryBlock currentChunk() {
        if (this.chunks.isEmpty()) {
            this.chunks.add(this.allocator.allocate(4096));
        }
        return this.chunks.get(this.currentIndex);
    }
    
    public static ChunkedByteBuffer getInstance() throws Exception {
        return INSTANCE_POOL.acquire();
    }

    /**
     * Empties the buffer and its allocator before pooling it; the caller must stop using this
     * instance afterwards.
     */
    public void release() {
        this.reset();
        this.allocator.reset();
        ChunkedByteBuffer.INSTANCE_POOL.release(this);
    }
}
