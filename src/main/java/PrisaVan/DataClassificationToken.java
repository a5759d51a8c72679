package PrisaVan;

/**
 * DATACLASSIFICATION (0xA3): the sensitivity labels and information types of a result and, per column,
 * the entries that use them; rank is -1 before version 2.
 */
public class DataClassificationToken extends TdsToken {
    public final SensitivityLabel[] labels;
    public final InformationType[] informationTypes;
    public final SensitivityRow[] rows;
    public final int rank;

    public DataClassificationToken(SensitivityLabel[] labels, InformationType[] informationTypes, SensitivityRow[] rows,
        int rank) {
        super(163);
        this.labels = labels;
        this.informationTypes = informationTypes;
        this.rows = rows;
        this.rank = rank;
    }
}
