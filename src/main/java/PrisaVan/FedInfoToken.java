package PrisaVan;

/**
 * FEDAUTHINFO (0xEE): the service principal name and the token service (STS) URL for federated login.
 */
public class FedInfoToken extends TdsToken {
    public final String spn;
    public final String authority;

    public FedInfoToken(String spn, String authority) {
        super(238);
        this.spn = spn;
        this.authority = authority;
    }
}
