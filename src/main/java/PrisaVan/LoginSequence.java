package PrisaVan;

import java.util.ArrayList;

/**
 * Drives a login to SQL Server over a TdsChannel: PRELOGIN, the TLS handshake, then the login messages
 * of a subclass. processResponse does what every reply asks: the PRELOGIN encryption choice, and for a
 * login reply its errors, a routing to another server, the TDS version, packet size and features agreed.
 */
public abstract class LoginSequence {
    protected LoginState state;
    protected TdsChannel channel;
    /** Where the incoming packets are read; attach(tls) reads them through TLS. */
    protected TdsMessage secureStream;

    protected LoginSequence(TdsChannel channel, ConnectionProperties properties) {
        this.channel = channel;
        this.secureStream = channel.getMessage();
    }

    abstract void connect() throws Exception;

    abstract void login() throws Exception;

    protected abstract ServerResponse sendPrelogin(TdsChannel channel, boolean encrypt) throws Exception;

    protected void processResponse(ServerResponse response, TdsSettings settings) throws Exception {
        if (!(response instanceof TokenStreamResponse)) {
            ArrayList<PreLoginOption> options = new ArrayList<PreLoginOption>();
            for (ResponseOption option : response.getOptions()) {
                options.add(option);
                byte[] value = (byte[]) option.value;
                // The server's ENCRYPT_ON / ENCRYPT_REQ keeps TLS on for the whole session.
                if (option.id == 1 && value.length > 0 && (value[0] == 1 || value[0] == 3)) {
                    settings.encrypt = true;
                }
            }
            TokenMessageFormatter.logTokens(this.channel.trace, options);
            return;
        }
        TokenStreamResponse reply = (TokenStreamResponse) response;
        TokenMessageFormatter.logLogin7Response(this.channel.trace, reply);
        TokenMessageFormatter.throwOnErrorToken(170, new ArrayList<TdsToken>(reply.primaryTokens));
        for (EnvChangeToken change : reply.secondaryTokens) {
            if (change.type == 20) {
                RoutingInfo to = (RoutingInfo) change.value;
                throw new RoutingException(to.protocol, to.port, to.server);
            } else if (change.type == 4) {
                settings.packetSize = Integer.parseInt((String) change.value);
            }
        }
        if (reply.loginAck == null) {
            throw DriverMessages.newException("The server did not acknowledge the login.");
        }
        settings.tdsVersion = reply.loginAck.tdsVersion;
        if (reply.lastToken != null && reply.lastToken.features.containsKey(4)) {
            settings.cekTableVersion = reply.lastToken.features.get(4)[0];
        }
    }

    protected void negotiateTls(TlsHandshake handshake) throws Exception {
        handshake.handshake();
        if (this.channel.trace != null) {
            this.channel.trace.log(2, LogCategories.PROTOCOL, "TLS handshake done.");
        }
    }
}
