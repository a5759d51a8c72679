package PrisaVan;

/**
 * A 'pair' object which also has a boolean.
 */
class FlaggedPair extends Pair
{
    public boolean flag = false;
    public FlaggedPair( Object param1, Object param2 )
    {
        super( param1, param2 );
    }
}
