package PrisaVan;

/**
 * A name written as it stands, never quoted (e.g. a type name such as varchar).
 */
public class NameNode extends IdentifierNode {
    public NameNode(String text) {
        super(text);
    }

    @Override
    String toSql(FormatContext context) {
        return getText();
    }
}
