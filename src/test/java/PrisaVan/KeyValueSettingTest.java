/*
 * Tests how KeyValueSetting splits "name=value" text and converts the value, and the errors it
 * gives for values that don't convert.
 */
package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class KeyValueSettingTest {

    @Test
    void parsesNameAndValue() {
        KeyValueSetting s = new KeyValueSetting("Sep[2]=\"a\\tb\"", true);
        assertEquals("Sep", s.getName());
        assertEquals("a\tb", s.getValue());
        assertTrue(s.matchesName("sep"));
        assertEquals("a\\tb", new KeyValueSetting("Sep=\"a\\tb\"").getValue());
        assertTrue(new KeyValueSetting("Enabled").isValueless());
        // A lone opening quote gives an empty value.
        assertEquals("", new KeyValueSetting("a=\"").getValue());
    }

    @Test
    void convertsIntegersAndBooleans() {
        // Blanks around the name and the value are trimmed, and a "0x" prefix reads as hex, so
        // 0x1F gives 31.
        assertEquals(30, new KeyValueSetting(" Timeout = 30 ").getInt());
        assertEquals(31, new KeyValueSetting("Mask=0x1F").getInt());
        assertTrue(new KeyValueSetting("x=Yes").getBoolean());
        assertFalse(new KeyValueSetting("x=0").getBoolean());
    }

    @Test
    void badValuesGiveError202() {
        ExceptionMessages e = assertThrows(ExceptionMessages.class, () -> new KeyValueSetting("x=maybe").getBoolean());
        // The message quotes the setting name and puts the bad value in brackets.
        assertEquals("Error parsing boolean value \"x\": [maybe]", e.getMessage());
        assertThrows(ExceptionMessages.class, () -> new KeyValueSetting("n=0xZZ").getInt());
    }
}
