/*
 * Concrete DelegatingWrapper that only passes the wrapped object to its base.
 */
package PrisaVan;

public class WrapperAdapter extends DelegatingWrapper {
    public WrapperAdapter(WrappedObject baseObject) {
        super(baseObject);
    }
}
