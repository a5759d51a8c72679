package PrisaVan;

/**
 * A user-defined feed format: a content type, a header, a row template (${name} stands for the row's
 * value of that name) and a footer.
 */
public class FormatterDefinition {
    public final String contentType;
    public final String header;
    public final String row;
    public final String footer;

    public FormatterDefinition(String contentType, String header, String row, String footer) {
        this.contentType = contentType;
        this.header = header;
        this.row = row;
        this.footer = footer;
    }
}
