package PrisaVan;

/**
 * The source and target that name a route.
 */
public interface RouteDescriptor {
    String getSource();

    String getTarget();
}
