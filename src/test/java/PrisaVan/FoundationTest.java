/*
 * Checks small building blocks one at a time: a checksum, a growing name stack, a route table,
 * name pairs, XML attributes, product info lookups, a parameter expression and a value wrapper.
 * Each test builds its object, drives it with fixed input and checks the results. Only
 * applyFipsSetting touches shared state, through ConnectionOptions.options.
 */
package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class FoundationTest {

    @Test
    void adler32OfWikipedia() {
        Adler32Checksum c = new Adler32Checksum();
        byte[] data = "Wikipedia".getBytes(StandardCharsets.US_ASCII);
        c.update(data, 0, data.length);
        // Adler-32 keeps A = 1 + the sum of the bytes = 920 = 0x398 and B = the sum of the running
        // A values = 4582 = 0x11E6, giving (B << 16) | A.
        assertEquals(0x11E60398L, c.getValue());
        // toBytes gives the value high byte first.
        assertArrayEquals(new byte[] {0x11, (byte) 0xE6, 0x03, (byte) 0x98}, c.toBytes());
    }

    @Test
    void nameStackGrowsPastSixteen() {
        NameStack stack = new NameStack();
        // Seventeen pushes pass the size of 16, so the stack must grow while keeping its order.
        for (int i = 1; i <= 17; i++) {
            stack.push("n" + i);
        }
        stack.incrementTopFlag();
        assertEquals(17, stack.getSize());
        assertEquals("n17", stack.peek());
        stack.pop();
        assertEquals("n16", stack.peek());
    }

    @Test
    void routeTableFindsIgnoringCase() {
        RouteTable table = new RouteTable();
        RouteEntry entry = new RouteEntry("SrcA", "DstB");
        table.store(entry);
        // A lookup entry with the same names in other letter case finds the stored entry; a null
        // key finds nothing.
        assertSame(entry, table.find(new RouteEntry("SRCA", "dstb")));
        assertNull(table.find(new RouteEntry("SRCA", "other")));
        assertNull(table.find(null));
    }

    @Test
    void namePairComparesStrictlyOrLeniently() {
        NamePair p1 = new NamePair();
        p1.setFirst("S");
        p1.setSecond("T1");
        NamePair p2 = new NamePair();
        p2.putPair("", "S");
        p2.setSecond("T2");
        // p2's second name is T2, and T1 sorts before T2, so p1 compares lower.
        assertTrue(p1.compareWith(p2, false) < 0);
        assertTrue(NamePair.compareParts("S", "t ", "S", "T", false) != 0);
        // In lenient mode "t " and "T" compare equal, so case and the trailing blank are
        // disregarded there but not in strict mode.
        assertEquals(0, NamePair.compareParts("S", "t ", "S", "T", true));
    }

    @Test
    void attributeTextAndMatching() throws Exception {
        Attribute a = new Attribute("id", "urn:x", "p", "a\"b");
        assertEquals("p:id='a\"b'", a.toString());
        assertEquals("id=\"v\"", new Attribute("id", "", "", "v").toString());
        assertTrue(a.matches("p:id"));
        // Comparing with a String matches the local name alone.
        assertTrue(a.equals("id"));
        assertEquals(a, a.clone());
        assertNotEquals(a, new Attribute("id", "urn:y", "p", "v"));
    }

    @Test
    void productInfoAndItsLicenceLookups() {
        assertEquals("25.0.9539.0", ProductInfo.getInfo("Version"));
        // Info keys are looked up without regard to case.
        assertEquals("HEM", ProductInfo.getInfo("sku"));
        assertNull(ProductInfo.getInfo("x"));
        String[] secrets = ProductInfo.getSecretProperties();
        assertEquals(19, secrets.length);
        assertEquals("SSLClientCertPassword", secrets[18]);
        assertEquals(24, ProductInfo.getOperators().length);
        // -1 means the setting is not in the table.
        assertEquals(-1, ProductInfo.indexOfSetting("Port"));
        assertNull(ProductInfo.getInfo("License"));
        assertNull(ProductInfo.getInfo("SNO"));
        assertNull(ProductInfo.getLicense());
        ProductInfo.applyFipsSetting();
        // The setting lands in the shared ConnectionOptions.options, so it remains set for any
        // later test in the same run.
        assertEquals("true", ConnectionOptions.options.getProperty("UseFIPSCompliantAPI"));
    }

    @Test
    void paramDoubleExpressionReadsLiteralsAndParameters() throws Exception {
        ParamDoubleExpression p = new ParamDoubleExpression(3, "@p1", 0);
        // The text "@p1" reads element 0 of the array: "3.5" becomes a double, while a quoted or
        // non-numeric value comes back as a string, with its quotes removed.
        assertEquals(3.5, p.evaluate(new String[] {"3.5"}));
        assertEquals("abc", p.evaluate(new String[] {"'abc'"}));
        assertEquals("abc", p.evaluate(new String[] {"abc"}));
        assertEquals(2.25, new ParamDoubleExpression(3, "2.25", 0).evaluate(null));
        // "@p2" points past the one-element array, which yields 0.0.
        assertEquals(0.0, new ParamDoubleExpression(3, "@p2", 0).evaluate(new String[] {"1"}));
        // The LITERAL flag returns the text unchanged instead of reading a parameter.
        assertEquals("@p2", new ParamDoubleExpression(3, "@p2", ExpressionBase.LITERAL).evaluate(null));
    }

    @Test
    void valueWrapperCopyKeepsStateAndResetRestores() {
        ValueWrapper w = new ValueWrapper("a");
        w.setState(5);
        w.assign("b");
        BaseWrapper copy = w.copy();
        // The copy keeps the state set before it, and reset then restores the value given to the
        // constructor.
        assertEquals(5, copy.getState());
        w.reset();
        assertEquals("a", w.getValue());
    }
}
