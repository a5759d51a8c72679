package PrisaVan;

/**
 * DONEPROC (0xFE): the end of a stored procedure.
 */
public class DoneProcToken extends DoneTokenFull {
    public DoneProcToken(int status, int curCmd, long rowCount) {
        super(254, status, curCmd, rowCount);
    }
}
