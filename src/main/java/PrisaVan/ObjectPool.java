package PrisaVan;

import java.util.ArrayDeque;

/**
 * Keeps up to max released objects for reuse; acquire() makes a new one (no-argument constructor) when none is kept.
 */
public class ObjectPool<T> {
    private final Class<T> type;
    private final int max;
    private final ArrayDeque<T> idle = new ArrayDeque<T>();

    public ObjectPool(Class<T> type, int max) {
        this.type = type;
        this.max = max;
    }

    public T acquire() throws Exception {
        synchronized (this.idle) {
            if (!this.idle.isEmpty()) {
                return this.idle.pop();
            }
        }
        return this.type.getDeclaredConstructor().newInstance();
    }

    public void release(T item) {
        synchronized (this.idle) {
            if (this.idle.size() < this.max && !this.idle.contains(item)) {
                this.idle.push(item);
            }
        }
    }
}
