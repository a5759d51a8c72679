package PrisaVan;

/**
 * A route from a source to a target, kept in a RouteTable.
 */
public class RouteEntry implements RouteDescriptor {
    private final String source;
    private final String target;

    public RouteEntry(String source, String target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public String getSource() {
        return this.source;
    }

    @Override
    public String getTarget() {
        return this.target;
    }
}
