package PrisaVan;

/**
 * The credentials a connection holds: those given, under the names the login reads (oauthaccesstoken),
 * and those logins keep beside them under _persist_ names (the SPN, a token). clear() drops them all,
 * reset() the kept ones.
 */
public class CredentialStore extends PropertyBag {
    public void reset() {
        keySet().removeIf(name -> name.toString().startsWith("_persist_"));
    }
}
