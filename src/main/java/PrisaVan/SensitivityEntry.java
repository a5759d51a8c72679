package PrisaVan;

/**
 * One classification of a column: its label, information type (either may be null) and rank.
 */
public class SensitivityEntry {
    public final SensitivityLabel label;
    public final InformationType informationType;
    public final int rank;

    public SensitivityEntry(SensitivityLabel label, InformationType informationType, int rank) {
        this.label = label;
        this.informationType = informationType;
        this.rank = rank;
    }
}
