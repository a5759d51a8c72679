package PrisaVan;

/**
 * A 'pair' object which also has a boolean.
 */
class FlaggedPair extends Pair
{
    /**
     * Starts false and is never set by the constructor; callers set it directly.
     */
    public boolean flag = false;
    public FlaggedPair( Object first, Object second )
    {
        super( first, second );
    }
}
