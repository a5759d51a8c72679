package PrisaVan;

/**
 * DONE (0xFD): the end of a statement, with its status bits, current command and row count; the base of
 * DONEPROC and DONEINPROC.
 */
public class DoneTokenFull extends TdsToken {
    public final int status;
    public final int curCmd;
    public final long rowCount;

    public DoneTokenFull(int status, int curCmd, long rowCount) {
        this(253, status, curCmd, rowCount);
    }

    protected DoneTokenFull(int tokenType, int status, int curCmd, long rowCount) {
        super(tokenType);
        this.status = status;
        this.curCmd = curCmd;
        this.rowCount = rowCount;
    }
}
