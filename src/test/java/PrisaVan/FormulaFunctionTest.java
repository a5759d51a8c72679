package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import org.junit.jupiter.api.Test;

class FormulaFunctionTest {

    @Test
    void addDecimalAddsTheParameterOrOne() throws Exception {
        assertEquals("3.75", new AddDecimalFunction().evaluate("1.5", new String[] {"2.25"}));
        assertEquals("11", new AddDecimalFunction().evaluate("10", null));
    }

    @Test
    void anchorWrapsTheValueAndNeedsAName() throws Exception {
        assertEquals("<a name=\"top\">Top</a>", new AnchorFunction().apply("Top", new String[] {"top"}));
        SqlException e = assertThrows(SqlException.class, () -> new AnchorFunction().apply("x", new String[0]));
        assertEquals("You must set one parameter.", e.getMessage());
    }

    @Test
    void charGivesTheCharacterOfACode() throws Exception {
        CharFunction f = new CharFunction();
        assertEquals("A", f.evaluate(new String[] {"65"}));
        assertNull(f.evaluate(new String[] {"300"}));
        assertNull(f.evaluate(new String[] {"x"}));
        assertEquals("\u0000", f.evaluate(new String[] {null}));
        assertThrows(SqlException.class, () -> f.evaluate(new String[0]));
    }

    @Test
    void escapeEncodesAsJavaScriptDoes() throws Exception {
        assertEquals("a%20b%26c%u20AC", new EscapeFunction().apply("a b&c\u20ac", null));
    }

    @Test
    void sha1GivesTheHexDigest() throws Exception {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", new Sha1Function().apply("abc", new String[0]));
    }

    @Test
    void stuffRemovesCharactersAtAZeroBasedStart() throws Exception {
        StuffFunction f = new StuffFunction();
        assertEquals("adef", f.evaluate("abcdef", new String[] {"1", "2"}));
        assertEquals("ab", f.evaluate("abcdef", new String[] {"2"}));
        assertEquals("abc", f.evaluate("abc", new String[] {"5"}));
        assertEquals("", f.evaluate(null, new String[] {"1"}));
        assertEquals("adef", f.evaluate(new String[] {"abcdef", "1", "2"}));
        assertThrows(DataException.class, () -> f.evaluate("abc", new String[0]));
    }

    @Test
    void getDateGivesNowAndTakesNoArguments() throws Exception {
        GetDateFunction f = new GetDateFunction();
        Timestamp now = (Timestamp) f.evaluate(new EvalContext(), new Object[0]);
        assertTrue(Math.abs(now.getTime() - System.currentTimeMillis()) < 1000);
        assertThrows(SqlException.class, () -> f.evaluate(new EvalContext(), new Object[] {1}));
    }
}
