package PrisaVan;

/**
 * A wrapper that delegates to the object it wraps.
 */
public class DelegatingWrapper {
    protected final WrappedObject baseObject;

    public DelegatingWrapper(WrappedObject baseObject) {
        this.baseObject = baseObject;
    }
}
