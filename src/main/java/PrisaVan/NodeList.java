package PrisaVan;

import java.util.ArrayList;

/**
 * A list of syntax nodes.
 */
public class NodeList<T> extends ArrayList<T> {
    public NodeList() {
    }

    public NodeList(int capacity) {
        super(capacity);
    }
}
