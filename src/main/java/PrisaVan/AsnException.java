/*
 * Driver exception that carries a numeric code and a message, optionally with a cause.
 */
package PrisaVan;

class AsnException extends DriverException {
    AsnException(int code, String message) {
        super(code, message);
    }

    AsnException(Throwable t, int code, String message) {

        super(t, code, message);
    }
}
