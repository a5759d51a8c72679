/*
 * Builds a Collation from the packed TDS collation value. A non-zero sort id listed in SORT_ORDERS
 * picks a SQL collation and its code page. Otherwise the LCID picks a row of LOCALES and the flag
 * bits add the comparison suffixes, and a UTF-8 flag replaces the code page.
 */
package PrisaVan;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Makes a Collation from its TDS info: a SQL collation by its sort id, else a Windows collation by its
 * locale (LCID) and comparison flags.
 */
public class CollationFactory {
    // LCID, Windows collation name, charset of its code page
    private static final Object[][] LOCALES = {
        {1033, "Latin1_General", "windows-1252"}, {1031, "Latin1_General", "windows-1252"}, {1036, "French", "windows-1252"},
        {3082, "Modern_Spanish", "windows-1252"}, {1040, "Latin1_General", "windows-1252"}, {1045, "Polish", "windows-1250"},
        {1029, "Czech", "windows-1250"}, {1038, "Hungarian", "windows-1250"}, {1049, "Cyrillic_General", "windows-1251"},
        {1032, "Greek", "windows-1253"}, {1055, "Turkish", "windows-1254"}, {1037, "Hebrew", "windows-1255"}, {1025, "Arabic", "windows-1256"},
        {1061, "Estonian", "windows-1257"}, {1066, "Vietnamese", "windows-1258"}, {1054, "Thai", "MS874"},
        {1041, "Japanese", "MS932"}, {2052, "Chinese_PRC", "MS936"}, {1042, "Korean_Wansung", "MS949"},
        {1028, "Chinese_Taiwan_Stroke", "MS950"}
    };
    // sort id, SQL collation name, charset of its code page
    private static final Object[][] SORT_ORDERS = {
        {30, "SQL_Latin1_General_CP437_BIN", "IBM437"}, {32, "SQL_Latin1_General_CP437_CS_AS", "IBM437"},
        {40, "SQL_Latin1_General_CP850_BIN", "IBM850"}, {42, "SQL_Latin1_General_CP850_CS_AS", "IBM850"},
        {51, "SQL_Latin1_General_CP1_CS_AS", "windows-1252"}, {52, "SQL_Latin1_General_CP1_CI_AS", "windows-1252"},
        {53, "SQL_Latin1_General_Pref_CP1_CI_AS", "windows-1252"}, {54, "SQL_Latin1_General_CP1_CI_AI", "windows-1252"},
        {82, "SQL_Latin1_General_CP1250_CI_AS", "windows-1250"}, {106, "SQL_Latin1_General_CP1251_CI_AS", "windows-1251"},
        {114, "SQL_Latin1_General_CP1253_CI_AS", "windows-1253"}, {130, "SQL_Latin1_General_CP1254_CI_AS", "windows-1254"},
        {138, "SQL_Latin1_General_CP1255_CI_AS", "windows-1255"}, {146, "SQL_Latin1_General_CP1256_CI_AS", "windows-1256"},
        {154, "SQL_Latin1_General_CP1257_CI_AS", "windows-1257"}
    };

    public static Collation fromInfo(long info) {
        // Bits 0-7 hold the sort id, bits 8-27 the LCID and bits 28-35 the flags.
        int sortId = (int) (info & 0xFF);
        int lcid = (int) ((info >> 8) & 0xFFFFF);
        int flags = (int) ((info >> 28) & 0xFF);
        for (Object[] order : SORT_ORDERS) {
            // A sort id of zero never matches, so it goes on to the Windows path, as does any
            // unlisted sort id.
            if (sortId != 0 && (int) order[0] == sortId) {
                return new Collation(info, (String) order[1], Charset.forName((String) order[2]));
            }
        }
        // An LCID missing from the table falls back to the first row.
        Object[] locale = LOCALES[0];
        for (Object[] l : LOCALES) {
            if ((int) l[0] == lcid) {
                locale = l;
            }
        }
        String name = (String) locale[1];
        // Binary flags replace all the other suffixes: 0x20 gives _BIN2, otherwise 0x10 gives
        // _BIN.
        if ((flags & 0x30) != 0) {
            name += (flags & 0x20) != 0 ? "_BIN2" : "_BIN";
        } else {
            // Example: sort id 0, LCID 1033 and flags 3 give Latin1_General_CI_AI_KS_WS with
            // windows-1252, since bits 1 and 2 are set and bits 4 and 8 are clear.
            name += ((flags & 1) != 0 ? "_CI" : "_CS") + ((flags & 2) != 0 ? "_AI" : "_AS")
                + ((flags & 4) != 0 ? "" : "_KS") + ((flags & 8) != 0 ? "" : "_WS");
        }
        // The UTF-8 flag appends _UTF8 and uses UTF-8 in place of the locale's code page.
        if ((flags & 0x40) != 0) {
            return new Collation(info, name + "_UTF8", StandardCharsets.UTF_8);
        }
        // Charset.forName throws when the running JVM lacks the named code page.
        return new Collation(info, name, Charset.forName((String) locale[2]));
    }
}
