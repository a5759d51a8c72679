package PrisaVan;

import java.util.HashMap;

/**
 * ResultSetHandle implementation allowing iterative processing of server rows.
 */
final class ResultCursor extends ResultSetHandle
{

    public ResultCursor(AbstractValueDecoder decoder, StatementContext context) throws Exception
    {
        super(decoder, context);
        // Metadata with columns means the first result set is already open, so rows can be read at
        // once.
        if (metadata.columns.length > 0)
            state = State.Row;
        else
            state = State.Init;
    }

    @Override
    public boolean hasMoreResults() throws Exception
    {
        if (state == State.Done_Proc)
            return false;
        // Reads until a stopping token. True only when that token is type 210 or 209.
        TdsToken token = readPacket();
        if (token != null && (token.type == 210 || token.type == 209))
            return true;
        else
            return false;
    }

    private TdsToken readPacket() throws Exception
    {
        // Cancellation is checked before any read, so a canceled query fails even if data remains.
        if (canceled)
            throw DriverMessages.createException("The query was canceled.");


        // Returns null, not a token, when the reader is already drained.
        if (!reader.hasData())
            return null;

        TdsToken token = null;
        do
        {
            token = readToken(reader, session.readOptions);
            if (token.type == 210 || token.type == 209)
                break;
            else if (token.type == 254)
            {
                // skipped
            }
            else if (token.type == 255)
            {
                status = ((DoneInProcValues) token).status;
                state = State.Done_Proc;
                break;
            }
            else if (token.type == 253)
            {
                status = ((DoneTokenFull) token).status;
                state = State.Done_Proc;   // a SQL batch ends each result set with DONE
                break;
            }
            else if (token.type == 121)
            {
                // Marks the response as having no rows but keeps reading, because more tokens
                // follow.
                state = State.Rows_Done;
                tokens.add(token);
                continue;
            }
            else if (token.type == 172)
            {
                tokens.add(token);
                continue;
            }
            else if (token.type == 129)
            {
                // A column token replaces metadata, row buffer and name lookup together. With
                // duplicate column names, the later index wins.
                ColumnsToken columnToken = (ColumnsToken) token;
                metadata = new ResultMetadata(columnToken.columns);
                rowValues = new Object[metadata.columnCount];
                columnIndexes = new HashMap<String, Integer>();
                for (int j = 0; j < metadata.columns.length; ++j)
                {
                    ColumnMetadata column = metadata.columns[j];
                    columnIndexes.put(column.name, j);
                }
                state = State.Row;
                break;
            }
        } while (reader.hasData());
        // Set after every read that got past the empty check, whatever token stopped the loop.
        decoder.setConsumed(true);
        return token;
    }

    public boolean moveNext() throws Exception
    {
       if (!reader.hasData())
           return false;

        if (state == State.Rows_Done)   // No row, no moreResults
        {
           return false;
        }
        // First drains the rows of the current result set, then skips done tokens. Returns true
        // only if a new column token was reached.
        if (state == State.Row)
        {
            // Consume all the rows of the current result set
            do
            {
                readPacket();
            }while (state != State.Done_Proc);

            // Move to the next result set or even a non-row response
            do
            {
                readPacket();
            } while (state == State.Done_Proc && reader.hasData());

            return state == State.Row;
        }
        else if (state == State.Done_Proc)
        {
            do   // Move to the next result set or even a non-row response
            {
                readPacket();
            } while (state == State.Done_Proc && reader.hasData());

            return state == State.Row;
        }
        else if (state == State.Init)
        {
           return false;
        }
        else
        {
           return false;
        }
    }

    enum State
    {
        Init,      // Init state
        Row,       // Has row in the current result set
        Done_Proc, // At the end of current result set
        Rows_Done  // No row in the result set response
    }

    private State state;
}
