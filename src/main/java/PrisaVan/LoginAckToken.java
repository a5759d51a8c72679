package PrisaVan;

/**
 * LOGINACK (0xAD): the server accepted the login; its interface, TDS version and program name/version.
 */
public class LoginAckToken extends TdsToken {
    public final int interfaceValue;
    public final long tdsVersion;
    public final String progName;
    public final int[] progVersion;

    public LoginAckToken(int interfaceValue, long tdsVersion, String progName, int[] progVersion) {
        super(173);
        this.interfaceValue = interfaceValue;
        this.tdsVersion = tdsVersion;
        this.progName = progName;
        this.progVersion = progVersion;
    }
}
