/*
 * Passes its three constructor arguments unchanged to StatementBase and adds nothing else.
 */
package PrisaVan;

class TypedStatement extends StatementBase
{
    public TypedStatement (DriverConnection conn, boolean forceReset, boolean isPooled)
    {
        super (conn, forceReset, isPooled);
    }
}
