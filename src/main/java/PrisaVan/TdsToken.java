package PrisaVan;

/**
 * A token of a TDS server response. Its type code is kept under both names its readers use
 * (tokenType, type).
 */
public class TdsToken {
    public final int tokenType;
    public final int type;

    protected TdsToken(int tokenType) {
        this.tokenType = tokenType;
        this.type = tokenType;
    }
}
