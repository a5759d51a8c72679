package PrisaVan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The results of a request, read from its reply: the constructor reads up to the first result set
 * (COLMETADATA) or the end; next() steps through the rows (hasMoreResults, which the subclass gives);
 * the other tokens (DONE, ERROR, RETURNSTATUS, ...) are kept in getTokens(). ERROR tokens are kept as
 * they are read, so none is lost whoever reads the stream.
 */
public abstract class ResultSetHandle {
    protected ResultMetadata metadata = new ResultMetadata(new ColumnMetadata[0]);
    protected boolean canceled;
    protected TdsResponse reader;
    protected TdsResponse decoder;
    protected StatementContext session;
    protected List<TdsToken> tokens = new ArrayList<TdsToken>();
    protected int status;
    protected Object[] rowValues;
    protected HashMap<String, Integer> columnIndexes = new HashMap<String, Integer>();
    /** The columns the rows are decoded by. */
    private ColumnData[] rowColumns = new ColumnData[0];

    protected ResultSetHandle(AbstractValueDecoder decoder, StatementContext session) throws Exception {
        this.decoder = (TdsResponse) decoder;
        this.reader = this.decoder;
        this.session = session;
        while (this.reader.hasData()) {
            TdsToken token = readToken(this.reader, session.readOptions);
            if (token instanceof ColumnsToken) {
                this.metadata = new ResultMetadata(((ColumnsToken) token).columns);
                for (int j = 0; j < this.metadata.columnCount; j++) {
                    this.columnIndexes.put(this.metadata.columns[j].name, j);
                }
                break;
            }
            keep(token);
        }
        this.decoder.setConsumed(true);
    }

    /** Reads the next row of the current result set; false after its last. */
    public abstract boolean hasMoreResults() throws Exception;

    /**
     * Reads one token. ROW and NBCROW fill rowValues by the columns of the last COLMETADATA.
     */
    protected TdsToken readToken(TdsResponse reader, TdsSettings options) throws Exception {
        int type = reader.readUnsignedByte();
        if (type == 129) {
            ColumnsToken columns = (ColumnsToken) TdsTokenCodec.readColumns(reader, options.tdsVersion, options.cekTableVersion,
                new ArrayList<ColumnEncryptionInfo>(), false, null, null, null, null);
            this.rowColumns = columns.columns;
            return columns;
        }
        if (type == 209 || type == 210) {
            byte[] nulls = type == 210 ? reader.readBytes((this.rowColumns.length + 7) / 8) : null;
            this.rowValues = new Object[this.rowColumns.length];
            for (int j = 0; j < this.rowColumns.length; j++) {
                if (nulls == null || (nulls[j / 8] & (1 << (j % 8))) == 0) {
                    this.rowValues[j] = TdsTokenCodec.readValue(reader, options.tdsVersion, this.rowColumns[j].typeInfo);
                }
            }
            return new TdsToken(type);
        }
        TdsToken token = TdsTokenCodec.readToken(reader, type, options.tdsVersion);
        if (token instanceof ErrorToken) {
            this.tokens.add(token);
        }
        return token;
    }

    public boolean next() throws Exception {
        return hasMoreResults();
    }

    /** The value of the column of that name (any case) in the current row; null when there is none. */
    public Object getValue(String column) {
        for (Map.Entry<String, Integer> entry : this.columnIndexes.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(column)) {
                return getValueAt(entry.getValue());
            }
        }
        return null;
    }

    public Object getValueAt(int index) {
        return this.rowValues == null ? null : this.rowValues[index];
    }

    public List<TdsToken> getTokens() {
        return this.tokens;
    }

    /** Reads the rest of the reply, keeping its tokens. */
    public void close() throws Exception {
        while (this.reader.hasData()) {
            keep(readToken(this.reader, this.session.readOptions));
        }
        this.decoder.setConsumed(true);
    }

    private void keep(TdsToken token) {
        if (token != null && token.type != 170 && token.type != 129 && token.type != 209 && token.type != 210) {
            this.tokens.add(token);
        }
    }
}
