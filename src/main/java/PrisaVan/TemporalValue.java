package PrisaVan;

import java.util.Date;

/**
 * A date/time value tagged with its kind; kind 2 is a date and time written as DATETIME.
 */
public class TemporalValue {
    private final int kind;
    private final Date value;

    public TemporalValue(int kind, Date value) {
        this.kind = kind;
        this.value = value;
    }

    public int kind() {
        return this.kind;
    }

    public Date getValue() {
        return this.value;
    }
}
