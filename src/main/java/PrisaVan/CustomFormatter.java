package PrisaVan;

/**
 * A user-defined format: the definition's header, its row template filled from each row, its footer.
 */
public class CustomFormatter extends FeedFormatter {
    private final FormatterDefinition definition;

    public CustomFormatter(FormatterDefinition definition) {
        this.definition = definition;
    }

    @Override
    protected String header(FeedRequest request) {
        return definition.header == null ? "" : definition.header;
    }

    @Override
    protected String footer(FeedRequest request) {
        return definition.footer == null ? "" : definition.footer;
    }

    @Override
    protected String formatRow(FeedRequest request, ParameterSet row, int index) {
        return ScriptUtils.fill(definition.row, false, row);
    }
}
