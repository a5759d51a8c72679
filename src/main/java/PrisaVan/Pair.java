/*
 * Keeps two objects of any type together in public fields that callers may reassign.
 */
package PrisaVan;

/**
 * Two objects kept together.
 */
class Pair {
    public Object first;
    public Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
