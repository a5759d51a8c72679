package PrisaVan;

/**
 * OData Atom: each entry's content holds the row as m:properties with d: elements.
 */
public class ODataFormatter extends AtomFormatter {
    @Override
    protected String header(FeedRequest request) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\""
                + " xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\""
                + " xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">";
    }

    @Override
    protected String content(ParameterSet row) {
        return "<m:properties>" + elements(row, "d:") + "</m:properties>";
    }
}
