package PrisaVan;

/**
 * A column of a system table.
 */
public class TableColumn {
    private final String name;

    public TableColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
