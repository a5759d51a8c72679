/*
 * Hashtable of route entries keyed by source and target joined with "->" and lowercased, so
 * lookups ignore case; null keys and entries are ignored.
 */
package PrisaVan;

import java.util.Hashtable;

public class RouteTable extends Hashtable<String, RouteEntry> {

    /**
     * Example: source "A" and target "B" give the key "a->b".
     */
    private static String routeKey(RouteDescriptor key) {
        return (key.getSource() + "->" + key.getTarget()).toLowerCase();
    }

    public RouteEntry find(RouteDescriptor key) {
        if (key == null) {
            return null;
        }

        return get(routeKey(key));
    }

    public void store(RouteEntry entry) {
        if (entry == null) {
            return;
        }

        put(routeKey(entry), entry);
    }
}
