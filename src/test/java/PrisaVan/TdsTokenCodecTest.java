/*
 * Tests TdsTokenCodec against hand-written hex byte strings. Decoding is checked for token
 * streams, column metadata, data classification, type info and values. Encoding is checked for
 * LOGIN7 records, type info, parameters, values and DONE tokens, and many of the written bytes are
 * read back with the matching reader. The helper r wraps spaced hex in a ByteArrayDecoder, tokens
 * decodes a whole stream, and write runs a writer lambda on a new TdsPacketWriter and returns
 * lowercase hex. Every codec call receives V as its version argument.
 */
package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import org.junit.jupiter.api.Test;

class TdsTokenCodecTest {
    /**
     * Passed as the version to every read and write; the login test expects loginAck.tdsVersion to
     * equal it.
     */
    static final long V = 67108980L;
    /**
     * A 13-byte token that decodes to status 16, curCmd 193 and rowCount 5. Other streams append
     * it to check that the reader stays aligned.
     */
    static final String DONE = "FD 10 00 C1 00 05 00 00 00 00 00 00 00";

    static ByteArrayDecoder r(String hex) {
        return new ByteArrayDecoder(hex);
    }

    static List<TdsToken> tokens(String hex) throws Exception {
        List<TdsToken> list = new ArrayList<TdsToken>();
        TdsTokenCodec.readTokens(r(hex), list, V);
        return list;
    }

    /**
     * Lowercase without separators, which is why DONE is stripped of spaces and lowercased before
     * it is compared at the end.
     */
    static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }

    @Test
    void decodesTokenStream() throws Exception {
        DoneTokenFull done = (DoneTokenFull) tokens(DONE).get(0);
        assertEquals(List.of(16, 193, 5L), List.of(done.status, done.curCmd, done.rowCount));

        String error = "16 00 D0 00 00 00 01 10 03 00 42 00 61 00 64 00 01 53 00 00 01 00 00 00";
        ErrorToken e = (ErrorToken) tokens("AA " + error).get(0);
        assertEquals(List.of(208, (byte) 1, (byte) 16, "Bad", "S", "", 1),
            List.of(e.number, e.state, e.severity, e.message, e.serverName, e.procName, e.lineNumber));
        assertEquals(1L, ((InfoToken) tokens("AB " + error).get(0)).lineNumber);

        // readResponse keeps LOGINACK in loginAck and ENVCHANGE in secondaryTokens, and
        // primaryTokens stays empty for this stream.
        TokenStreamResponse login = TdsTokenCodec.readResponse(r("AD 0C 00 01 74 00 00 04 01 4D 00 10 00 00 00"
            + " E3 09 00 01 02 64 00 62 00 01 6D 00 AB " + error + " FD 00 00 00 00 00 00 00 00 00 00 00 00"), V);
        assertEquals(V, login.loginAck.tdsVersion);
        assertEquals("M", login.loginAck.progName);
        assertTrue(login.primaryTokens.isEmpty());
        EnvChangeToken env = login.secondaryTokens.get(0);
        assertEquals(List.of(1, "db", "m"), List.of(env.envType, env.newValue, env.oldValue));

        // A routing ENVCHANGE carries a RoutingInfo as its value instead of strings.
        RoutingInfo route = (RoutingInfo) ((EnvChangeToken) tokens("E3 0C 00 14 07 00 00 99 05 01 00 68 00 00 00").get(0)).value;
        assertEquals(List.of((byte) 0, 1433, "h"), List.of(route.protocol, route.port, route.server));

        ReturnValueToken rv = (ReturnValueToken) tokens("AC 01 00 02 40 00 70 00 01 00 00 00 00 01 00 26 04 04 2A 00 00 00").get(0);
        assertEquals(List.of("@p", 1, 38, 42), List.of(rv.name, rv.ordinal, rv.typeInfo.typeCode, rv.value));

        // Only spn and authority are checked, as "s" and "u".
        FedInfoToken fed = (FedInfoToken) tokens("EE 1A 00 00 00 02 00 00 00 01 02 00 00 00 16 00 00 00"
            + " 02 02 00 00 00 18 00 00 00 75 00 73 00").get(0);
        assertEquals(List.of("s", "u"), List.of(fed.spn, fed.authority));

        // The explicit type 0x81 is rejected as unsupported; its message gives the type in
        // decimal, 129.
        DataException unsupported = assertThrows(DataException.class, () -> TdsTokenCodec.readToken(r(""), 0x81, V));
        assertEquals("The token type 129 is not supported.", unsupported.getMessage());
        // A token byte with no body must fail with the wrapped "Failed to parse token" message,
        // not an out-of-range error.
        assertTrue(assertThrows(DataException.class, () -> tokens("D1")).getMessage().startsWith("Failed to parse token Tokens"));
    }

    @Test
    void keepsStreamAlignedAfterCharsetChangeAndOffsetToken() throws Exception {
        // ENVCHANGE type 3: new and old value are both B_VARCHAR
        List<TdsToken> list = tokens("E3 0B 00 03 02 61 00 62 00 01 63 00 " + DONE);
        assertEquals(List.of("ab", "c"), List.of(((EnvChangeToken) list.get(0)).newValue, ((EnvChangeToken) list.get(0)).oldValue));
        // 253 is 0xFD, the DONE token, which shows that both B_VARCHAR values were consumed
        // exactly.
        assertEquals(253, list.get(1).tokenType);
        // OFFSET (0x78) gives no token but its 4 bytes are consumed
        list = tokens("78 01 00 02 00 " + DONE);
        assertEquals(1, list.size());
        // A row count of 5 shows that the DONE fields were not shifted by the skipped bytes.
        assertEquals(5L, ((DoneTokenFull) list.get(0)).rowCount);
    }

    @Test
    void decodesColumnMetadata() throws Exception {
        ColumnsToken plain = (ColumnsToken) TdsTokenCodec.readColumns(r("01 00 00 00 00 00 01 00 26 04 01 61 00"), V, -1,
            null, false, null, null, null, null);
        ColumnData a = plain.columns[0];
        // The plain column should come back with name "a", flags 1, type code 38, length 4 and no
        // encryption.
        assertEquals(List.of("a", 1, 38, 4L, false), List.of(a.columnName, a.flags, a.typeInfo.typeCode, a.typeInfo.length, a.encrypted));

        ColumnEncryptionInfo key = new ColumnEncryptionInfo(new ColumnEncryptionKeyEntry("k", new byte[32]));
        ColumnsToken encrypted = (ColumnsToken) TdsTokenCodec.readColumns(
            r("01 00 00 00 00 00 00 08 A5 00 01 00 00 00 00 00 00 26 04 02 01 01 01 61 00"), V, -1, List.of(key), true,
            null, null, null, null);
        ColumnData c = encrypted.columns[0];
        assertEquals(38, c.typeInfo.typeCode);
        assertTrue(c.encrypted);
        // assertSame checks identity: the column must refer to the very entry object from the key
        // list, not a copy.
        assertSame(key.entry, c.encryptionInfo);
    }

    @Test
    void decodesDataClassification() throws Exception {
        // A shared prefix that holds one label ("L", "1") and one information type ("T", "2"). The
        // version argument decides how the bytes after it are read.
        String labels = "01 00 01 4C 00 01 31 00 01 00 01 54 00 01 32 00";
        DataClassificationToken v1 = (DataClassificationToken) TdsTokenCodec.readDataClassification(
            r(labels + " 01 00 01 00 00 00 00 00"), V, 1);
        SensitivityEntry entry = v1.rows[0].entries[0];
        assertEquals(List.of("L", "1", "T", "2", -1, -1), List.of(entry.label.name, entry.label.id,
            entry.informationType.name, entry.informationType.id, entry.rank, v1.rank));

        DataClassificationToken v2 = (DataClassificationToken) TdsTokenCodec.readDataClassification(
            r(labels + " 0A 00 00 00 01 00 01 00 FF FF 00 00 05 00 00 00"), V, 2);
        // With version 2 the token rank is 10 and the entry rank is 5, and this entry has no
        // label.
        assertEquals(List.of(10, 5), List.of(v2.rank, v2.rows[0].entries[0].rank));
        assertNull(v2.rows[0].entries[0].label);

        SqlException bad = assertThrows(SqlException.class,
            () -> TdsTokenCodec.readDataClassification(r(labels + " 01 00 01 00 05 00 00 00"), V, 1));
        assertTrue(bad.getMessage().endsWith("invalid index '5' at SensitivityLabel"));
    }

    @Test
    void readsTypeInfoAndValues() throws Exception {
        TypeInfo decimal = TdsTokenCodec.readTypeInfo(r("6A 11 12 02"), V);
        // Decimal type info should read as type code 106, length 17, precision 18 and scale 2.
        assertEquals(List.of(106, 17L, (short) 18, (short) 2), List.of(decimal.typeCode, decimal.length, decimal.precision, decimal.scale));
        TypeInfo nvarchar = TdsTokenCodec.readTypeInfo(r("E7 40 1F 09 04 D0 00 34"), V);
        assertEquals(0xD0040934L, nvarchar.collation.getInfo());
        assertEquals(8L, TdsTokenCodec.readTypeInfo(r("2A 07"), V).length);
        // Both malformed inputs must throw TdsException instead of returning a TypeInfo.
        assertThrows(TdsException.class, () -> TdsTokenCodec.readTypeInfo(r("2B 09"), V));
        assertThrows(TdsException.class, () -> TdsTokenCodec.readTypeInfo(r("01"), V));

        assertEquals(7, TdsTokenCodec.readValueByType(r("04 07 00 00 00"), V, 38, null, 4, (short) 0, (short) 0));
        assertEquals("hi", TdsTokenCodec.readValueByType(
            r("FE FF FF FF FF FF FF FF 04 00 00 00 68 00 69 00 00 00 00 00"), V, 231, null, 0xFFFF, (short) 0, (short) 0));
        // Precision 5 and scale 2 give 12.50, that is the unscaled integer 1250 shifted two
        // places.
        assertEquals(new BigDecimal("12.50"), TdsTokenCodec.readValueByType(r("05 01 E2 04 00 00"), V, 106, null, 17, (short) 5, (short) 2));
        assertEquals(java.sql.Date.valueOf("2000-01-01"), TdsTokenCodec.readValueByType(r("03 07 24 0B"), V, 40, null, 3, (short) 0, (short) 0));
        assertEquals(1.0f, TdsTokenCodec.readValueByType(r("00 00 80 3F"), V, 59, null, 4, (short) 0, (short) 0));
        assertEquals(5L, TdsTokenCodec.readValueByType(r("05 00 00 00 00 00 00 00"), V, 127, null, 8, (short) 0, (short) 0));
        // This input must read back as null for type 241.
        assertNull(TdsTokenCodec.readValueByType(r("FF FF FF FF FF FF FF FF"), V, 241, null, 0, (short) 0, (short) 0));

        UdtInfo udt = TdsTokenCodec.readUdtInfo(r("10 00 01 64 00 01 73 00 01 74 00 01 00 61 00"), V);
        assertEquals(List.of(16, "d", "s", "t", "a"), List.of(udt.maxByteSize, udt.databaseName, udt.schemaName, udt.typeName, udt.assemblyQualifiedName));
    }

    @Test
    void writesLogin7Records() throws Exception {
        TdsPacketWriter w = new TdsPacketWriter();
        // Compared byte for byte, so any change to field order, offsets or lengths breaks this
        // check. The legacy form below carries more string fields than the packet form.
        TdsTokenCodec.writeLogin7Packet(w, 0x74000004L, 4096, 7, (byte) 0xE0, (byte) 3, (byte) 0, (byte) 0,
            "h", "a", "s", "l", "d", new byte[6], new byte[0]);
        assertEquals(("6d000000 04000074 00100000 07000000 00000000 00000000 e0030000 00000000 00000000 5e000100"
            + " 0000000000000000 60000100 62000100 64000400 68000100 00000000 6a000100 000000000000"
            + " 000000000000000000000000 00000000 6800 6100 7300 6c000000 6c00 6400 ff").replace(" ", ""), hex(w.toByteArray()));

        w = new TdsPacketWriter();
        TdsTokenCodec.writeLogin7Legacy(w, 0x74000004L, 4096, 7, 0, 0, (byte) 0xE0, (byte) 3, (byte) 0, null, 0,
            new byte[] {9, 4, 0, 0}, "h", "u", "a", "p", "s", "j", "", "", new byte[6], null);
        assertEquals(("6a000000 04000074 00100000 07000000 00000000 00000000 e0030000 00000000 09040000 5e000100"
            + " 60000100 62000100 64000100 66000100 00000000 68000100 6a000000 6a000000 000000000000 00000000"
            + " 6a000000 6a000000 00000000 6800 7500 b3a5 7000 7300 6a00").replace(" ", ""), hex(w.toByteArray()));
    }

    @Test
    void writesParametersThatReadBack() throws Exception {
        Collation collation = CollationFactory.fromInfo(0xD0040934L);
        TdsPacketWriter w = new TdsPacketWriter();
        TdsTokenCodec.writeTypeInfo(w, V, 231, (short) 8000, (byte) 0, (byte) 0, collation);
        // Round trip: length 8000 and the collation info must survive a write followed by a read.
        TypeInfo back = TdsTokenCodec.readTypeInfo(r(hex(w.toByteArray())), V);
        assertEquals(List.of(231, 8000L, 0xD0040934L), List.of(back.typeCode, back.length, back.collation.getInfo()));
        assertEquals("6a112602", write(x -> TdsTokenCodec.writeTypeInfo(x, V, 106, (short) 17, (byte) 40, (byte) 2, null)));
        // An unsupported type code must fail with a message that contains "IMAGETYPE".
        assertTrue(assertThrows(TdsException.class, () -> TdsTokenCodec.writeTypeInfo(new TdsPacketWriter(), V, 34,
            (short) 0, (byte) 0, (byte) 0, null)).getMessage().contains("IMAGETYPE"));

        assertEquals("010000000000260440007000",
            write(x -> TdsTokenCodec.writeParamMetaData(x, V, null, "@p", 1, 38, (short) 4, (byte) 0, (byte) 0, (short) 0, null)));
        assertEquals("0407000000", write(x -> TdsTokenCodec.writeValue(x, V, 38, null, 4, (short) 0, (short) 0, 7, false)));
        assertEquals(new BigDecimal("12.50"), TdsTokenCodec.readValueByType(r(write(x -> TdsTokenCodec.writeValue(x, V, 106, null, 17,
            (short) 5, (short) 2, new BigDecimal("12.5"), false))), V, 106, null, 17, (short) 5, (short) 2));

        // Length 2 writes 300 (0x012C) as two little-endian bytes, 2c 01.
        assertEquals("2c01", hex(TdsTokenCodec.encodeValue(V, 38, null, 2, (short) 0, (short) 0, 300)));
        assertEquals("ffffffffffffffff", hex(TdsTokenCodec.encodeValue(V, 231, null, 0xFFFF, (short) 0, (short) 0, null)));
        // A double, a BigDecimal and a float of 12.5 at scale 2 must all encode the same unscaled
        // 1250 (0x04E2).
        for (Object decimal : new Object[] {12.5, new BigDecimal("12.5"), 12.5f}) {
            assertEquals("01e2040000", hex(TdsTokenCodec.encodeValue(V, 106, null, 17, (short) 10, (short) 2, decimal)));
        }
        // The long 12 at scale 2 becomes 1200 (0x04B0), stored as b0 04.
        assertEquals("01b0040000", hex(TdsTokenCodec.encodeValue(V, 108, null, 17, (short) 10, (short) 2, 12L)));
        Timestamp t = Timestamp.valueOf("2000-01-01 12:30:15.123");
        byte[] datetime2 = TdsTokenCodec.encodeValue(V, 42, null, 8, (short) 0, (short) 7, t);
        // The reader needs the length byte in front, so "08" is prepended to the encoded
        // datetime2.
        assertEquals(t, TdsTokenCodec.readValueByType(r("08" + hex(datetime2)), V, 42, null, 8, (short) 0, (short) 7));
        byte[] small = TdsTokenCodec.encodeValue(V, 111, null, 4, (short) 0, (short) 0, t);
        // At type 111, 12:30:15.123 comes back as 12:30:00, so the seconds are lost.
        assertEquals(Timestamp.valueOf("2000-01-01 12:30:00"), TdsTokenCodec.readValueByType(r("04" + hex(small)), V, 111, null, 4, (short) 0, (short) 0));
        // Type 240 cannot be encoded and must throw.
        assertThrows(TdsException.class, () -> TdsTokenCodec.encodeValue(V, 240, null, 0, (short) 0, (short) 0, 1));
    }

    @Test
    void writesDoneThatReadsBack() throws Exception {
        assertEquals(DONE.replace(" ", "").toLowerCase(), write(x -> TdsTokenCodec.writeDone(x, V, (short) 0x10, (short) 0xC1, 5)));
        DoneTokenFull noCount = (DoneTokenFull) tokens(write(x -> TdsTokenCodec.writeDone(x, V, (short) 0, (short) 0xC1, 5))).get(0);
        // With status 0, the count of 5 passed to writeDone reads back as 0.
        assertEquals(0L, noCount.rowCount);
    }

    /**
     * A functional interface whose method may throw, so the codec writers that throw checked
     * exceptions can be passed as lambdas.
     */
    interface Write {
        void to(TdsPacketWriter w) throws Exception;
    }

    static String write(Write write) throws Exception {
        TdsPacketWriter w = new TdsPacketWriter();
        write.to(w);
        return hex(w.toByteArray());
    }
}
