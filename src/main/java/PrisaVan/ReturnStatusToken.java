package PrisaVan;

/**
 * RETURNSTATUS (0x79): the return status of a stored procedure.
 */
public class ReturnStatusToken extends TdsToken {
    public final int status;

    public ReturnStatusToken(int status) {
        super(121);
        this.status = status;
    }
}
