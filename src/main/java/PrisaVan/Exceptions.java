package PrisaVan;

/**
 * Wraps any throwable into an Exception the callers can throw.
 */
public class Exceptions {
    public static Exception wrap(Throwable e) {
        return e instanceof Exception ? (Exception) e : new Exception(e);
    }
}
