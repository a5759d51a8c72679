/*
 * Keeps a stack of strings, each paired with an integer counter at the same index in a parallel
 * array; both arrays start at 16 slots and grow together.
 */
package PrisaVan;

class NameStack {
    private String[] items = new String[16];
    private int[] flags = new int[16];
    private int capacity = 16;
    private int size = 0;
    private int maxDepth = 0;

    /**
     * A full stack doubles both arrays, for example from 16 to 32, copying only the live entries;
     * each pushed string starts with a counter of 0.
     */
    public void push(String string) {
        if (this.size == this.capacity) {
            this.capacity *= 2;
            String[] newItems = new String[this.capacity];
            System.arraycopy(this.items, 0, newItems, 0, this.size);
            this.items = newItems;
            int[] newFlags = new int[this.capacity];
            System.arraycopy(this.flags, 0, newFlags, 0, this.size);
            this.flags = newFlags;
        }

        this.items[this.size] = string;
        this.flags[this.size] = 0;
        ++this.size;
    }

    /**
     * pop, peek and the counter methods expect a non-empty stack.
     */
    public void pop() {
        --this.size;
    }

    public void setMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    public String peek() {
        return this.items[this.size - 1];
    }

    public void setTopFlag(int flag) {
        this.flags[this.size - 1] = flag;
    }

    public void incrementTopFlag() {
        this.flags[this.size - 1]++;
    }

    public int getSize() {
        return this.size;
    }
}
