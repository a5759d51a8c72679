package PrisaVan;

/**
 * SSPI (0xED): the server's SSPI/Kerberos challenge bytes.
 */
public class SspiToken extends TdsToken {
    public final byte[] data;

    public SspiToken(byte[] data) {
        super(237);
        this.data = data;
    }
}
