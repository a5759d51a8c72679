package PrisaVan;

/**
 * An owner in a connection's chain that gets OAuth tokens for it, and can drop them.
 */
public interface OAuthClient extends ConnectionOwner {
    void resetOAuth() throws Exception;
}
