package PrisaVan;

/**
 * The credentials of an OAuth login: its access token comes from the OAuth flow, so reset() drops it
 * too, and the next login gets a new one.
 */
public class OAuthCredentialStore extends CredentialStore {
    @Override
    public void reset() {
        super.reset();
        remove("oauthaccesstoken");
    }
}
