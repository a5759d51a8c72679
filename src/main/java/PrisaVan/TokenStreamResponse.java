package PrisaVan;

import java.util.List;

/**
 * The server's answer to LOGIN7: the login ack, the errors (primaryTokens), the environment changes
 * (secondaryTokens) and the acknowledged features (lastToken).
 */
public class TokenStreamResponse extends ServerResponse {
    public final LoginAckToken loginAck;
    public final List<ErrorToken> primaryTokens;
    public final List<EnvChangeToken> secondaryTokens;
    public final FedAuthInfoMapToken lastToken;

    public TokenStreamResponse(LoginAckToken loginAck, List<ErrorToken> primaryTokens,
        List<EnvChangeToken> secondaryTokens, FedAuthInfoMapToken lastToken) {
        this.loginAck = loginAck;
        this.primaryTokens = primaryTokens;
        this.secondaryTokens = secondaryTokens;
        this.lastToken = lastToken;
    }
}
