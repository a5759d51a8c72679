/*
 * Writes feed rows as SOAP: the header and footer open and close the envelope, body and rows
 * elements, and formatRow wraps each row's inherited element output in a row element.
 */
package PrisaVan;

/**
 * A SOAP envelope whose body holds one row element per row.
 */
public class SoapFormatter extends FeedFormatter {
    @Override
    protected String header(FeedRequest request) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><rows>";
    }

    @Override
    protected String footer(FeedRequest request) {
        return "</rows></soap:Body></soap:Envelope>";
    }

    @Override
    protected String formatRow(FeedRequest request, ParameterSet row, int index) {
        return "<row>" + elements(row, "") + "</row>";
    }
}
