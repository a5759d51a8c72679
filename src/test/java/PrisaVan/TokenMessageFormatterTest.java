/*
 * Checks TokenMessageFormatter: it puts parameter values into SQL text for logging, matches
 * parameters to procedure metadata, describes tokens for a trace log, throws on error tokens, and
 * parses tenant and user strings. Text substitution follows two paths, one through the parsed
 * syntax tree and one that replaces whole-token markers in the raw text when there is no tree.
 */
package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class TokenMessageFormatterTest {

    /**
     * Takes name and value pairs, so the count of arguments must be even.
     */
    static ParameterList params(Object... nameValues) {
        ParameterCollection list = new ParameterCollection();
        for (int i = 0; i < nameValues.length; i += 2) {
            list.add(new Parameter((String) nameValues[i], nameValues[i + 1]));
        }
        return list;
    }

    @Test
    void putsParameterValuesIntoSql() throws Exception {
        ParsedStatement select = ParsedStatement.parse("SELECT * FROM t WHERE id = @id AND name = @name");
        assertNotNull(select.getSyntaxTree());
        // Numbers are written as they are; strings are quoted with embedded quotes doubled.
        assertEquals("SELECT * FROM t WHERE id = 5 AND name = 'O''Neil'",
            TokenMessageFormatter.format(select, params("@id", 5, "@name", "O'Neil")));
        // A marker with no matching parameter is left as written.
        assertEquals("SELECT * FROM t WHERE id = @id", TokenMessageFormatter.format(ParsedStatement.parse("SELECT * FROM t WHERE id = @id"), params()));

        // no syntax tree: the markers in the text are replaced as whole tokens, outside quotes
        ParsedStatement exec = ParsedStatement.parse("EXEC sp_columns @table_name, @table_owner, @Since -- @table_name");
        assertNull(exec.getSyntaxTree());
        // "since" matches @Since, so the @ is optional and case is ignored; a null becomes NULL, a
        // timestamp is quoted, and the marker after -- is untouched.
        assertEquals("EXEC sp_columns 'T', NULL, '2000-01-01 12:30:15.123' -- @table_name", TokenMessageFormatter.format(exec,
            params("@table_owner", null, "@table_name", "T", "since", Timestamp.valueOf("2000-01-01 12:30:15.123"))));
        // ? takes the first value by position, true is written as 1, and the quoted '?' is kept.
        assertEquals("UPDATE t SET a = 1, b = '?' WHERE c = @c",
            TokenMessageFormatter.format(ParsedStatement.parse("UPDATE t SET a = ?, b = '?' WHERE c = @c"), params("x", true)));
        assertEquals("EXEC p @a", TokenMessageFormatter.format(ParsedStatement.parse("EXEC p @a"), params()));
    }

    @Test
    void matchesParametersToProcedureMetadata() {
        ParameterMetadata a = new ParameterMetadata("@a", 4, "int", 10, 0, 4, 4, null);
        ParameterMetadata b = new ParameterMetadata("@b", 12, "varchar", 0, 0, 20, 1, null, "USER_DEFINED_TYPE_NAME", "Name");
        List<ParameterDescriptor> byName = TokenMessageFormatter.buildParameters(params("b", "x", "A", 7),
            new ParameterMetadata[] {a, b}, new ConnectionSettings());
        // Matched by name regardless of case and the @, in the order of the parameters given;
        // varchar length 20 is sent as type 231 with a length of 40, and the user type name comes
        // from the metadata's extra pair.
        assertEquals(List.of("@b", "x", 0, "Name", 231, 40L), List.of(byName.get(0).name, byName.get(0).value, byName.get(0).flags,
            byName.get(0).userTypeName, byName.get(0).typeInfo.typeCode, byName.get(0).typeInfo.length));
        assertEquals(List.of("@a", 7, 1, 38, 4L), List.of(byName.get(1).name, byName.get(1).value, byName.get(1).flags,
            byName.get(1).typeInfo.typeCode, byName.get(1).typeInfo.length));
        // The descriptor gets collation info 0xD0040934, the info that readCollation maps to
        // SQL_Latin1_General_CP1_CI_AS.
        assertEquals(0xD0040934L, byName.get(1).typeInfo.collation.getInfo());

        // When no names match, parameters are paired with metadata by position, and those beyond
        // the metadata are dropped.
        List<ParameterDescriptor> byPosition = TokenMessageFormatter.buildParameters(params("zz", 1, "yy", 2),
            new ParameterMetadata[] {a}, new ConnectionSettings());
        assertEquals(1, byPosition.size());
        assertEquals(List.of("@a", 1), List.of(byPosition.get(0).name, byPosition.get(0).value));
    }

    @Test
    void describesTokens() throws Exception {
        List<String> lines = new ArrayList<String>();
        TraceLogger log = new TraceLogger(2, lines::add);
        // All the tokens go into one line prefixed "[Protocol]" and joined with "; "; a byte-array
        // value prints as hex such as 0x0AFF, and a done token shows only its type.
        TokenMessageFormatter.logTokens(log, null, -1, List.of(new EnvChangeToken(0, 1, "db1", "master"),
            new EnvChangeToken(0, 7, new byte[] {0x0A, (byte) 0xFF}, null), new DoneTokenFull(0, 0, 0)), 2);
        assertEquals("[Protocol] The ENVCHANGE Token, EnvType is 1, Old value is master, New value is db1.; "
            + "The ENVCHANGE Token, EnvType is 7, Old value is null, New value is 0x0AFF.; The Token Type is 253", lines.get(0));

        // readResponse parses the login acknowledgement token, and logLogin7Response prints its
        // fields on one line.
        TokenStreamResponse login = TdsTokenCodec.readResponse(new ByteArrayDecoder("AD 2A 00 01 74 00 00 04 14 4D 00 69 00 63 00 72 00"
            + " 6F 00 73 00 6F 00 66 00 74 00 20 00 53 00 51 00 4C 00 20 00 53 00 65 00 72 00 76 00 65 00 72 00 10 00 00 00"), 67108980L);
        TokenMessageFormatter.logLogin7Response(log, login);
        assertEquals("[Protocol] Login7ResponseACK,InterfaceVal=1,TDSVersion=67108980,ProgName=Microsoft SQL Server,ProgVersion=16.0.0.0",
            lines.get(1));

        // A byte-array option value prints as hex, and an int value prints as it is.
        TokenMessageFormatter.logTokens(log, List.of(new PreLoginOption(0, new byte[] {0x10}), new PreLoginOption(1, 0)));
        assertEquals("[Protocol] PreLoginResponse,type=0,value=0x10; PreLoginResponse,type=1,value=0", lines.get(2));
    }

    @Test
    void throwsOnErrorTokens() throws Exception {
        List<TdsToken> envOnly = List.of(new EnvChangeToken(0, 1, "db1", "master"));
        // Tokens without an ErrorToken pass through with no exception.
        TokenMessageFormatter.throwOnErrorToken(170, envOnly);
        SqlException e = assertThrows(SqlException.class, () -> TokenMessageFormatter.throwOnErrorToken(170,
            List.of(envOnly.get(0), new ErrorToken(18456, (byte) 1, (byte) 14, "Login failed.", "srv", "", 1))));
        assertEquals("The SQL Error Number is 18456, State is 1, Severity is 14, Error is 'Login failed.', Server name is srv,"
            + " Line number is 1.", e.getMessage());
        // The SqlException error code is the error number.
        assertEquals(18456, e.getErrorCode());

        // The path segment after the host is returned; a URL without one, or an empty string,
        // gives "".
        assertEquals("72f988bf-86f1-41af-91ab-2d7cd011db47",
            TokenMessageFormatter.extractTenant("https://login.microsoftonline.com/72f988bf-86f1-41af-91ab-2d7cd011db47/oauth2"));
        assertEquals("", TokenMessageFormatter.extractTenant("https://login.microsoftonline.com"));
        assertEquals("", TokenMessageFormatter.extractTenant(""));
        // Everything up to the backslash is dropped; a name without one is unchanged.
        assertEquals("alice", TokenMessageFormatter.stripDomain("CORP\\alice"));
        assertEquals("bob", TokenMessageFormatter.stripDomain("bob"));
    }
}
