package PrisaVan;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * The settings and session state of a connection.
 */
public class ConnectionSettings extends ConnectionBase {
    private TimeZone timeZone = TimeZone.getDefault();
    private LastResultInfo lastResult = new LastResultInfo(new ArrayList<TableColumn>(), null);

    /**
     * The time zone parameter values are written in.
     */
    public TimeZone getTimeZone() {
        return this.timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * What the last statement returned (before any: a query without rows).
     */
    public LastResultInfo getLastResult() {
        return this.lastResult;
    }

    public void setLastResult(LastResultInfo lastResult) {
        this.lastResult = lastResult;
    }

    /**
     * The columns of the last result (held by its info).
     */
    public LastResultInfo getResultColumnInfo() {
        return this.lastResult;
    }
}
