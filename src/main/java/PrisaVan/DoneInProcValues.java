package PrisaVan;

/**
 * DONEINPROC (0xFF): the end of a statement inside a stored procedure.
 */
public class DoneInProcValues extends DoneTokenFull {
    public DoneInProcValues(int status, int curCmd, long rowCount) {
        super(255, status, curCmd, rowCount);
    }
}
