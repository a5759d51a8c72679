package PrisaVan;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * The settings of a connection.
 */
public class ConnectionSettings extends ConnectionBase {
    /** Whether character parameters are sent as Unicode (NVARCHAR, NCHAR). */
    public boolean sendStringParametersAsUnicode = true;
    /** The 5-byte collation the server announced (ENVCHANGE type 7), or null. */
    public byte[] collationSetting;

    private final TimeZone timeZone = TimeZone.getDefault();
    private LastResultInfo lastResult = new LastResultInfo(new ArrayList<TableColumn>(), null);

    /**
     * The time zone parameter values are written in.
     */
    public TimeZone getTimeZone() {
        return this.timeZone;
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

    /** The connection's named properties (AzureSASToken, StorageAccountLocation, BatchMode, ...). */
    public final ConnectionProperties properties = new ConnectionProperties();

    public String getProperty(String name) {
        return this.properties.getProperty(name);
    }

    private final MetaDataOptions options = new MetaDataOptions();

    /**
     * How the catalog metadata is read.
     */
    public MetaDataOptions getOptions() {
        return this.options;
    }

    /**
     * The catalog metadata options of a connection.
     */
    public static class MetaDataOptions {
        /** Comma list of the extended properties read as column comments; null or empty: none. */
        public String columnCommentProperties;
        /** Read the catalog through the sp_* catalog procedures (keys and indexes need them). */
        public boolean useCatalogProcedures;
        /** The server's TDS version in its little-endian form (below 7.3 sp_columns, else sp_columns_100). */
        public long serverVersion;
        /** The extended property read as table comments; null or empty: none. */
        public String tableCommentProperty;
        /** Report base tables as BASE TABLE rather than TABLE. */
        public boolean keepBaseTableType;
    }

    /** A true/false property; the default when it is not set. */
    public boolean getBoolean(String name, boolean defaultValue) {
        String value = getProperty(name);
        return StringUtils.isEmpty(value) ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /** Whether the storage statements run unchecked by QueryChecker (property SkipValidation). */
    public boolean isValidationSkipped() {
        return getBoolean("SkipValidation", false);
    }
}
