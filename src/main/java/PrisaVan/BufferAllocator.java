/*
 * Pools MemoryBlocks by exact capacity: only sizes given to the constructor get a free list, which
 * allocate takes from and free pushes onto. The list's head is used at both ends, so the block
 * freed last is reused first.
 */
package PrisaVan;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out MemoryBlocks of the asked capacity; released blocks of the pooled sizes are reused.
 */
public class BufferAllocator {
    private final Map<Integer, ArrayDeque<MemoryBlock>> free = new HashMap<Integer, ArrayDeque<MemoryBlock>>();

    public BufferAllocator(int... pooledSizes) {
        for (int size : pooledSizes) {
            this.free.put(size, new ArrayDeque<MemoryBlock>());
        }
    }

    public synchronized MemoryBlock allocate(int capacity) {
        ArrayDeque<MemoryBlock> blocks = this.free.get(capacity);
        MemoryBlock block = blocks == null ? null : blocks.poll();
        // A capacity outside the pooled sizes, such as 100 when only 4096 is pooled, always gets a
        // new block.
        return block != null ? block : new MemoryBlock(capacity, this);
    }

    synchronized void free(MemoryBlock block) {
        ArrayDeque<MemoryBlock> blocks = this.free.get(block.getCapacity());
        // A block whose capacity has no pool is not kept.
        if (blocks != null) {
            blocks.push(block);
        }
    }

    /**
     * Drops the pooled blocks.
     */
    public synchronized void reset() {
        for (ArrayDeque<MemoryBlock> blocks : this.free.values()) {
            blocks.clear();
        }
    }
}
