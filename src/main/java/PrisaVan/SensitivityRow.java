package PrisaVan;

/**
 * The classifications of one result column.
 */
public class SensitivityRow {
    public final SensitivityEntry[] entries;

    public SensitivityRow(SensitivityEntry[] entries) {
        this.entries = entries;
    }
}
