/*
 * Tests how FormatterDispatcher writes rows to a response or hands them to a consumer. Requests
 * share one body buffer. The feed helper dispatches each row, closes the response and then empties
 * the buffer, so each call returns only its own output. The tests cover JSON, CSV and TSV output,
 * falling back to RSS for an unknown format, custom formatter definitions, and the preparation of
 * named operations.
 */
package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FormatterDispatcherTest {
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    private static ParameterSet row(String... nameValues) {
        ParameterSet p = new ParameterSet();
        for (int i = 0; i < nameValues.length; i += 2) {
            p.setValue(nameValues[i], nameValues[i + 1]);
        }
        return p;
    }

    private FeedRequest request(String format, ParameterSet params) {
        // The response writes into the shared body, and the parameters become the request's own
        // parameters.
        FeedRequest r = new FeedRequest(params, new FeedRequest.Response(body));
        r.settings.format = format;
        return r;
    }

    /** Sends the rows through a new dispatcher, closes the response and returns what it holds. */
    private String feed(FeedRequest request, ParameterSet... rows) throws Exception {
        // A null consumer makes the dispatcher write the rows to the response.
        FormatterDispatcher d = new FormatterDispatcher(null);
        for (ParameterSet r : rows) {
            d.dispatch(request, r);
        }
        // The response is closed before the body is read, since the closing text, such as the JSON
        // "]", is only written then.
        request.response.close();
        String text = body.toString();
        body.reset();
        return text;
    }

    @Test
    void writesRowsAsJsonAndCsv() throws Exception {
        FeedRequest json = request("json", row());
        // Double quotes inside a JSON value are escaped with a backslash.
        assertEquals("[{\"a\":\"1\",\"b\":\"x\"},{\"a\":\"2\",\"b\":\"say \\\"hi\\\"\"}]",
                feed(json, row("a", "1", "b", "x"), row("a", "2", "b", "say \"hi\"")));
        assertEquals("application/json; charset=utf-8", json.response.contentType);
        // The header comes from the column names, lines end in CRLF, and a field holding a comma
        // or quote is quoted with its inner quotes doubled.
        assertEquals("a,b\r\n1,x\r\n2,\"y,\"\"z\"\"\"\r\n", feed(request("csv", row()), row("a", "1", "b", "x"), row("a", "2", "b", "y,\"z\"")));
        assertEquals("a\tb\r\n1\tx\r\n", feed(request("tsv", row()), row("a", "1", "b", "x")));
    }

    @Test
    void unknownFormatFallsBackToRssAndReportsIt() throws Exception {
        FeedRequest r = request("nosuch", row());
        String rss = feed(r, row("t", "a<b"), row("t", "c"));
        // An unknown format is replaced by "rss", and the first item carries an error naming the
        // requested format.
        assertEquals("rss", r.settings.format);
        assertEquals("application/rss+xml; charset=utf-8", r.response.contentType);
        assertTrue(rss.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel><item><error>Feed formatter nosuch"));
        // "<" in a value is escaped as "&lt;".
        assertTrue(rss.endsWith("</item><item><t>a&lt;b</t></item><item><t>c</t></item></channel></rss>"));
        assertTrue(feed(request("", row()), row("t", "c")).contains("<rss"));

        FeedRequest custom = request("mine", row());
        // The definition gives the content type, a header, a per-row template and a footer, so two
        // rows give "<" + "c;" + "d;" + ">".
        custom.settings.formatters.put("mine", new FormatterDefinition("text/x-mine", "<", "${t};", ">"));
        assertEquals("<c;d;>", feed(custom, row("t", "c"), row("t", "d")));
        assertEquals("text/x-mine; charset=utf-8", custom.response.contentType);
        // "odata_skip" writes nothing at all.
        assertEquals("", feed(request("odata_skip", row()), row("t", "c")));
    }

    @Test
    void consumerTakesRowsAndOperationIsPrepared() throws Exception {
        List<ParameterSet> taken = new ArrayList<>();
        FeedRequest r = request("json", row("_opname", "op1"));
        // The operation's "top" is copied into the request parameters, but its "_opname" does not
        // replace the request's own "op1".
        r.settings.operations.put("op1", new Operation(row("top", "10", "_opname", "other")));
        FormatterDispatcher d = new FormatterDispatcher(entry -> taken.add(entry.getRow()));
        ParameterSet a = row("a", "1");
        d.dispatch(r, a);
        assertEquals("10", r.getParameters().getValue("top", false));
        assertEquals("op1", r.getParameters().getValue("_opname", false));
        // With cloneRows set, the consumer gets a copy of the second row, while the first was
        // passed through as the same object.
        r.settings.cloneRows = true;
        ParameterSet b = row("a", "2");
        d.dispatch(r, b);
        assertSame(a, taken.get(0));
        assertNotSame(b, taken.get(1));
        // Looking up "A" with true still finds the value stored under "a".
        assertEquals("2", taken.get(1).getValue("A", true));
        assertEquals(0, body.size());
    }
}
