/*
 * Checks ByteArrayDecoder, TdsValueReader and the collation classes against wire bytes written by
 * hand as hex strings. Each case builds a decoder over the bytes, calls one decode method and
 * compares the Java value it returns. Some decode methods return raw bytes, and a second call such
 * as decodeDateFromBytes or decodeUuid turns those bytes into a value. The sql_variant test
 * changes the JVM default time zone and restores it in a finally block so that no other test sees
 * the change. The encryption test builds its cells with the local encrypt helper, which uses the
 * same Decryptor.deriveKey as the decoder.
 */
package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.HexFormat;
import java.util.TimeZone;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class TdsValueDecoderTest {
    /**
     * Passed as the long argument of the decode calls; the login-response test reports this same
     * number as TDSVersion. Passing 5 instead, as one intN case does, makes integers read most
     * significant byte first.
     */
    static final long V = 67108980L;
    /**
     * An eight-byte total-length field of FE then FF bytes, then chunks that each carry a
     * four-byte length: 4 bytes "hi", then 2 bytes "!", then a zero-length chunk that ends the
     * value.
     */
    static final String PLP_HI = "FE FF FF FF FF FF FF FF 04 00 00 00 68 00 69 00 02 00 00 00 21 00 00 00 00 00";

    static ByteArrayDecoder d(String hex) {
        return new ByteArrayDecoder(hex);
    }

    /**
     * A column with a default TypeInfo and no encryption, named "c"; that name is what decryption
     * errors quote.
     */
    static ColumnData column() {
        return new ColumnData(0, 0, new TypeInfo(), null, "c");
    }

    /**
     * The character decoders return UTF-16 bytes rather than a String, so the assertions convert
     * them here.
     */
    static String text(Object utf16) {
        return new String((byte[]) utf16, Charsets.UNICODE);
    }

    @Test
    void decodesTypedValuesFromWireBytes() throws Exception {
        // One length byte of 4, then the little-endian int 07 00 00 00, which is 7; a lone length
        // byte of 00 means NULL.
        assertEquals(7, d("04 07 00 00 00").decodeIntN(null, V));
        assertNull(d("00").decodeIntN(null, V));
        // The same length prefix with version 5 reads 00 00 00 07 most significant byte first,
        // which still gives 7.
        assertEquals(7, d("04 00 00 00 07").decodeIntN(null, 5L));
        // Length 5, sign byte 01 for positive, then little-endian 0x04E2 = 1250; scale 2 places
        // the point, which gives 12.50.
        assertEquals(new BigDecimal("12.50"), d("05 01 E2 04 00 00").decodeDecimalN(null, V, (short) 5, (short) 2));
        assertEquals(1.0, d("08 00 00 00 00 00 00 F0 3F").decodeFloatN(null, V));
        assertEquals("hi", text(d("04 00 68 00 69 00").decodeNVarChar(column())));
        // Length 3, then a three-byte day count 0x0B2407 = 730119, which decodeDateFromBytes turns
        // into 2000-01-01.
        ByteArrayDecoder date = d("03 07 24 0B");
        assertEquals("2000-01-01", date.decodeDateFromBytes((byte[]) date.decodeDateN(column()), 0).toString());
        // Three bytes are not a valid int length, so decodeIntN throws, and the exception carries
        // code 1.
        TdsException e = assertThrows(TdsException.class, () -> d("03 01 02 03").decodeIntN(null, V));
        assertEquals(1, e.getCode());
    }

    @Test
    void readsPlpChunksToTheTerminator() throws Exception {
        ByteArrayDecoder plp = d(PLP_HI);
        assertEquals("hi!", text(plp.decodeVarMax(null, V, 65535)));
        assertFalse(plp.hasMoreTokens());
        // An all-FF length field decodes to null and reads no chunks.
        assertNull(d("FF FF FF FF FF FF FF FF").decodeVarMax(null, V, 65535));
        ColumnData col = column();
        // This value declares a total of 6 bytes. readPlpInto records the byte count in
        // col.dataLength, so only that prefix of the returned buffer is read.
        byte[] buffer = d("06 00 00 00 00 00 00 00 04 00 00 00 68 00 69 00 02 00 00 00 21 00 00 00 00 00").readPlpInto(col);
        assertEquals("hi!", new String(buffer, 0, col.dataLength, Charsets.UNICODE));
        // The header declares 2 bytes but holds a 4-byte chunk and no terminator, and readPlpBytes
        // throws.
        assertThrows(TdsException.class, () -> d("02 00 00 00 00 00 00 00 04 00 00 00 68 00 69 00").readPlpBytes());
    }

    @Test
    void decodesSqlVariants() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A fixed zone makes the timestamp results the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Four-byte total 6, base type 0x38 (56, the INT code in the bulk-insert test), no
            // property bytes, then 0x2A = 42.
            assertEquals(42, d("06 00 00 00 38 00 2A 00 00 00").decodeSqlVariant(column(), V));
            // Base type 0xE7 (231, NVARCHAR) with 7 property bytes: the 5-byte collation that
            // readCollation maps to SQL_Latin1_General_CP1_CI_AS, then a 2-byte max length of 8,
            // then "Hi" in UTF-16.
            assertEquals("Hi", d("0D 00 00 00 E7 07 09 04 D0 00 34 08 00 48 00 69 00").decodeSqlVariant(column(), V));
            // The first three GUID groups are stored byte-reversed (33 22 11 00 becomes 00112233);
            // the last eight bytes are kept in order.
            ByteArrayDecoder guid = d("12 00 00 00 24 00 33 22 11 00 55 44 77 66 88 99 AA BB CC DD EE FF");
            assertEquals(UUID.fromString("00112233-4455-6677-8899-aabbccddeeff"),
                guid.decodeUuid((byte[]) guid.decodeSqlVariant(column(), V), 0));
            assertEquals("2000-01-01", d("05 00 00 00 28 00 07 24 0B").decodeSqlVariant(column(), V).toString());
            // DATETIMEOFFSET(7) 2000-01-01 12:00 UTC, offset -05:00
            assertEquals(Timestamp.from(Instant.parse("2000-01-01T12:00:00Z")),
                d("0D 00 00 00 2B 01 07 00 E0 34 95 64 07 24 0B D4 FE").decodeSqlVariant(column(), V));
            // Base type 0xF1 is 241, the code the bulk-insert test rejects as xml, and a variant
            // of that type throws.
            assertThrows(TdsException.class, () -> d("02 00 00 00 F1 05").decodeSqlVariant(column(), V));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void convertsDateAndTimeBytes() throws Exception {
        // An empty decoder is enough here, because the from-bytes methods take their input as
        // arrays.
        ByteArrayDecoder dec = d("");
        // Days since 1900 in 0x8EAC = 36524 (2000-01-01), then minutes 0x02EE = 750, which is
        // 12:30.
        byte[] small = HexFormat.of().parseHex("AC8EEE02");
        assertEquals(Timestamp.valueOf("2000-01-01 12:30:00"), dec.decodeDateTimeFromBytes(small, 0, 4, V));
        // Day 1, then 0x12C = 300 ticks of 1/300 second, which is exactly one second.
        byte[] datetime = HexFormat.of().parseHex("010000002C010000");
        assertEquals(Timestamp.valueOf("1900-01-02 00:00:01"), dec.decodeDateTimeFromBytes(datetime, 0, 8, V));
        assertEquals(LocalDateTime.of(1900, 1, 2, 0, 0, 1), AbstractValueDecoder.decodeDateTimeJava(datetime, 0, 8, V));
        byte[] time = HexFormat.of().parseHex("3C000000");
        // At scale 3, 0x3C is 60 milliseconds; the Timestamp carries the local zone offset, so the
        // test subtracts it first.
        assertEquals(60, dec.decodeTimeFromBytes(time, 0, (short) 3).getTime() - AbstractValueDecoder.localZoneOffset);
        assertEquals("00:00:00.060", dec.formatTime(time, 0, (short) 3));
        // Five time bytes 0x649534E000 = 432000000000 units of 100 ns at scale 7, which is 43200 s
        // or 12:00, followed by the date 2000-01-01.
        byte[] dt2 = HexFormat.of().parseHex("00E0349564" + "07240B");
        assertEquals(LocalDateTime.of(2000, 1, 1, 12, 0), dec.decodeDateTime2Java(dt2, 0, (short) 7));
        assertEquals("12:00:00.0000000", dec.formatTime(dt2, 0, (short) 7));
        assertEquals(Timestamp.valueOf("2000-01-01 12:00:00"), dec.decodeTime2Timestamp(dt2, 0, (short) 7, -1));
    }

    @Test
    void decryptsAlwaysEncryptedCells() throws Exception {
        byte[] cek = new byte[32];
        new SecureRandom().nextBytes(cek);
        // The plaintext is the four little-endian bytes of the int 7.
        byte[] cell = encrypt(cek, new byte[] {7, 0, 0, 0});
        // The decoder expects a two-byte little-endian length before the cell bytes.
        String wire = String.format("%02X %02X ", cell.length, cell.length >> 8) + HexFormat.of().formatHex(cell);
        ColumnData col = column();
        // With encrypted set and a key entry attached, decodeIntN decrypts the cell before it
        // reads the int.
        col.encrypted = true;
        col.encryptionInfo = new ColumnEncryptionKeyEntry("CEK1", cek);
        assertEquals(7, d(wire).decodeIntN(col, V));
        // Flipping one ciphertext bit breaks the MAC check, and the DataException names the column
        // in quotes.
        cell[cell.length - 1] ^= 1;
        String tampered = String.format("%02X %02X ", cell.length, cell.length >> 8) + HexFormat.of().formatHex(cell);
        DataException e = assertThrows(DataException.class, () -> d(tampered).decodeIntN(col, V));
        assertTrue(e.getMessage().contains("'c'"));
        // Sign 01, then little-endian 0x8AC7230489E7FFFF = 10^19 - 1, which exceeds
        // Long.MAX_VALUE; the decimal path must read it as unsigned.
        byte[] big = encrypt(cek, HexFormat.of().parseHex("01FFFFE7890423C78A"));
        assertEquals(new BigDecimal("9999999999999999999"), d(String.format("%02X %02X ", big.length, big.length >> 8)
            + HexFormat.of().formatHex(big)).decodeDecimalN(col, V, (short) 19, (short) 0));
    }

    /** AEAD_AES_256_CBC_HMAC_SHA256 as SQL Server writes a cell. */
    static byte[] encrypt(byte[] cek, byte[] plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The encryption key and the MAC key are derived separately from the same CEK, each with
        // its own label string.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Decryptor.deriveKey(cek, "Microsoft SQL Server cell encryption key"), "AES"),
            new IvParameterSpec(iv));
        byte[] ct = aes.doFinal(plain);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Decryptor.deriveKey(cek, "Microsoft SQL Server cell MAC key"), "HmacSHA256"));
        // The MAC covers the version byte 1, the IV, the ciphertext and a trailing byte 1, in that
        // order; the decryptor must hash the same sequence, or every cell fails verification.
        mac.update((byte) 1);
        mac.update(iv);
        mac.update(ct);
        mac.update((byte) 1);
        // Cell layout: the version byte, the 32-byte HMAC, the 16-byte IV, then the ciphertext.
        ByteBuffer out = new ByteBuffer();
        out.appendByte((byte) 1);
        out.append(mac.doFinal());
        out.append(iv);
        out.append(ct);
        return out.toByteArray();
    }

    @Test
    void staticReadersGiveJavaValues() throws Exception {
        assertEquals(42, TdsValueReader.readIntN(d("04 2A 00 00 00"), V));
        assertEquals("hi", TdsValueReader.readNVarChar(d("04 00 68 00 69 00")));
        // 0xC8 = 200 does not fit a signed byte, so the tinyint comes back as a short.
        assertEquals((short) 200, TdsValueReader.readTinyInt(d("C8"), V));
        assertEquals(1.5f, TdsValueReader.readReal(d("00 00 C0 3F"), V));
        assertEquals(5L, TdsValueReader.readBigInt(d("05 00 00 00 00 00 00 00"), V));
        assertEquals(1.5f, TdsValueReader.readVariant(d("06 00 00 00 3B 00 00 00 C0 3F"), V));
        // A variant with base type 0x7F and eight value bytes comes back as a long.
        assertEquals(5L, TdsValueReader.readVariant(d("0A 00 00 00 7F 00 05 00 00 00 00 00 00 00"), V));
        assertEquals(UUID.fromString("00112233-4455-6677-8899-aabbccddeeff"),
            TdsValueReader.readVariant(d("12 00 00 00 24 00 33 22 11 00 55 44 77 66 88 99 AA BB CC DD EE FF"), V));
        // With version 5 the eight bytes read most significant first: 0x2710 = 10000, at four
        // decimal places, gives 1.0000.
        assertEquals(new BigDecimal("1.0000"), TdsValueReader.readMoney(d("00 00 00 00 00 00 27 10"), 5L));
        assertEquals(new BigDecimal("9999999999999999999"),
            TdsValueReader.readDecimalWithScale(d("09 01 FF FF E7 89 04 23 C7 8A"), V, (short) 19, (short) 0));
        assertNull(TdsValueReader.readDateTimeOffsetN(d("00"), (short) 7));
        assertEquals(Timestamp.valueOf("1900-01-02 00:00:01"), TdsValueReader.readDateTimeN(d("08 01 00 00 00 2C 01 00 00"), V));
        assertEquals("hi!", new String((byte[]) TdsValueReader.readVarLenValue(d(PLP_HI), V, 65535), Charsets.UNICODE));
        assertThrows(TdsException.class, () -> TdsValueReader.readVariant(d("02 00 00 00 F1 05"), V));
    }

    @Test
    void collationsComeFromTheirInfo() throws Exception {
        // Info is the first four bytes read little-endian (0x00D00409), shifted left 8, with the
        // fifth byte 0x34 in the low byte: 0xD0040934.
        Collation sql = TdsTokenCodec.readCollation(d("09 04 D0 00 34"), V);
        assertEquals(0xD0040934L, sql.getInfo());
        assertEquals("SQL_Latin1_General_CP1_CI_AS", sql.getName());
        // The round trip uses a length of 1, so this collation encodes é as a single byte.
        assertEquals("é", sql.decode(sql.encode("é"), 0, 1));
        assertNull(sql.decode(null, 0, 0));
        // The same info with a low byte of 0 names the collation without the SQL_ prefix.
        assertEquals("Latin1_General_CI_AS", CollationFactory.fromInfo(0xD0040900L).getName());
        Collation cyrillic = CollationFactory.fromInfo(0x00100419L << 8);
        assertEquals("Cyrillic_General_CI_AS_KS_WS", cyrillic.getName());
        assertEquals("windows-1251", cyrillic.getCharset().name());
    }
}
