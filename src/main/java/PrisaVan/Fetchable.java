package PrisaVan;

/**
 * Element that can be fetched.
 */
public interface Fetchable {

    /**
     * Advances to next element.
     * 
     * @throws Exception If the data cannot be read properly.
     */
    public boolean advance() throws Exception;

    /**
     * Returns true when the element is complete, false, otherwise.
     */
    public boolean isComplete();
}
