/*
 * Checks TdsValueWriter by rendering each write into a TdsPacketWriter as lowercase hex. Some
 * cases then feed that hex back through ByteArrayDecoder and TdsValueReader to prove that the
 * encoding round-trips. Failed writes are checked by their SqlProtocolException code. The file
 * also tests ChunkedByteBuffer growth and pooling, the independence of a cloned ParameterState
 * buffer, and the INSERT BULK text that BulkInsertSqlBuilder makes from column metadata.
 */
package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.HexFormat;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class TdsValueWriterTest {
    static final long V = 67108980L;
    static final Timestamp T = Timestamp.valueOf("2000-01-01 12:30:15.123");

    /**
     * Lets a lambda that throws checked exceptions stand for one write call.
     */
    interface Write {
        void to(TdsPacketWriter w) throws Exception;
    }

    /**
     * HexFormat prints lowercase pairs separated by spaces, so every expected string in this file
     * is lowercase; ByteArrayDecoder also reads it back.
     */
    static String hex(Write write) throws Exception {
        TdsPacketWriter w = new TdsPacketWriter();
        write.to(w);
        return HexFormat.ofDelimiter(" ").formatHex(w.toByteArray());
    }

    static ByteArrayDecoder back(Write write) throws Exception {
        return new ByteArrayDecoder(hex(write));
    }

    /**
     * Fails the test if the write succeeds; otherwise it returns the code of the
     * SqlProtocolException.
     */
    static int code(Write write) {
        return assertThrows(SqlProtocolException.class, () -> hex(write)).getCode();
    }

    @Test
    void encodesTypedValues() throws Exception {
        assertEquals("04 07 00 00 00", hex(w -> TdsValueWriter.writeIntN(w, 4, (short) 38, (short) 4, 7)));
        // A null value is written as a single zero length byte.
        assertEquals("00", hex(w -> TdsValueWriter.writeIntN(w, 4, (short) 38, (short) 4, null)));
        // With the last flag false, the text is written with a two-byte length of 4 and UTF-16
        // code units; with true it goes out in the chunked form that readPlpBytes reads.
        assertEquals("04 00 68 00 69 00", hex(w -> TdsValueWriter.writeNText(w, 0L, 100, (short) 0, (short) 0, "hi", false)));
        // 12.5 is scaled to 1250 = 0x04E2 at scale 2, after the length 5 and the positive sign
        // byte 01.
        assertEquals("05 01 e2 04 00 00", hex(w -> TdsValueWriter.writeNumeric(w, 17, (short) 106, (short) 2, new BigDecimal("12.5"))));
        UUID uuid = UUID.fromString("00112233-4455-6677-8899-aabbccddeeff");
        assertEquals("10 33 22 11 00 55 44 77 66 88 99 aa bb cc dd ee ff", hex(w -> TdsValueWriter.writeGuid(w, uuid)));
        // A four-byte length of 2, then "ab" as the single bytes 61 62, not UTF-16.
        assertEquals("02 00 00 00 61 62", hex(w -> TdsValueWriter.writeNVarChar(w, null, 0, (short) 0, (short) 0, "ab")));
        // The fixed length of 5 pads "ab" with three spaces (0x20) after a two-byte length.
        assertEquals("05 00 61 62 20 20 20", hex(w -> TdsValueWriter.writeFixedChar(w, null, 5, (short) 0, (short) 0, "ab")));
        assertEquals("00 00", hex(w -> TdsValueWriter.writeUnicodeStringShortLength(w, null)));
    }

    @Test
    void decodesWhatItEncodes() throws Exception {
        assertEquals(new BigDecimal("-12.50"), TdsValueReader.readDecimalWithScale(
            back(w -> TdsValueWriter.writeNumeric(w, 17, (short) 106, (short) 2, new BigDecimal("-12.5"))), V, (short) 10, (short) 2));
        // 1234567890123 exceeds the int range, so the writer needs more than four magnitude bytes
        // and the reader must rebuild them all.
        assertEquals(new BigDecimal("12345678901.23"), TdsValueReader.readDecimalWithScale(
            back(w -> TdsValueWriter.writeNumeric(w, 17, (short) 106, (short) 2, new BigDecimal("12345678901.23"))), V, (short) 13, (short) 2));
        assertEquals(UUID.fromString("00112233-4455-6677-8899-aabbccddeeff"),
            TdsValueReader.readGuid(back(w -> TdsValueWriter.writeGuid(w, "00112233-4455-6677-8899-aabbccddeeff"))));
        // The .123 fraction is stored as 37 ticks of 1/300 s, and the reader turns it back into
        // exactly .123.
        assertEquals(T, TdsValueReader.readDateTimeN(back(w -> TdsValueWriter.writeDatetimeN(w, 8, (short) 0, (short) 0, T)), V));
        assertEquals(T, TdsValueReader.readDateTime2N(back(w -> TdsValueWriter.writeDatetime2(w, 7, (short) 3, T)), (short) 3));
        assertEquals("ab", new String(TdsValueReader.readPlpBytes(
            back(w -> TdsValueWriter.writeNText(w, 33556850L, 65535, (short) 0, (short) 0, "ab", true))), Charsets.UNICODE));
        // The four-byte form holds only whole minutes, so the 10 seconds are lost.
        assertEquals(Timestamp.valueOf("1990-05-06 07:08:00"), TdsValueReader.readDateTimeN(
            back(w -> TdsValueWriter.writeDatetimeN(w, 4, (short) 0, (short) 0, LocalDateTime.of(1990, 5, 6, 7, 8, 10))), V));
        // TEXT and NTEXT values have 4-byte lengths, so has their NULL.
        assertNull(TdsValueReader.readLobWithCollation(back(w -> TdsValueWriter.writeNVarChar(w, null, 0, (short) 0, (short) 0, null)), V, null));
        // A null from writeNVarCharFromText reads back as null through readNVarLob.
        assertNull(TdsValueReader.readNVarLob(back(w -> TdsValueWriter.writeNVarCharFromText(w, 0, (short) 0, (short) 0, null))));
    }

    @Test
    void writesDatesAndTimesByScale() throws Exception {
        assertEquals("03 07 24 0b", hex(w -> TdsValueWriter.writeDate(w, Timestamp.valueOf("2000-01-01 00:00:00"))));
        // Day 0x8EAC = 36524 for 2000-01-01, then 0x00CE1019 = 13504537 ticks: 45015 s × 300 plus
        // 37 ticks for .123.
        assertEquals("08 ac 8e 00 00 19 10 ce 00", hex(w -> TdsValueWriter.writeDatetimeN(w, 8, (short) 0, (short) 0, T)));
        // Minutes 0x02EE = 750 (12:30); the 15.123 seconds are not written.
        assertEquals("04 ac 8e ee 02", hex(w -> TdsValueWriter.writeDatetimeN(w, 4, (short) 0, (short) 0, T)));
        // 0x68CF1AAA30 = 450151230000 units of 100 ns, which is 12:30:15.123 at scale 7.
        assertEquals("05 30 aa 1a cf 68", hex(w -> TdsValueWriter.writeTime(w, 5, (short) 7, T)));
        // At scale 3 the time is three bytes: 0x02AEE053 = 45015123 ms, then the date 0x0B2407.
        assertEquals("07 53 e0 ae 02 07 24 0b", hex(w -> TdsValueWriter.writeDatetime2(w, 7, (short) 3, T)));
        // The 123456700 ns add 4567 units of 100 ns to the scale-7 value, giving 0x68CF1ABC07.
        assertEquals("08 07 bc 1a cf 68 07 24 0b",
            hex(w -> TdsValueWriter.writeDatetime2(w, 8, (short) 7, LocalDateTime.of(2000, 1, 1, 12, 30, 15, 123456700))));
        // 23:59:59.9999999 rounds up at scale 3 to a time of 0 on the next day, and the date
        // becomes 0x0B2408.
        assertEquals("07 00 00 00 00 08 24 0b",
            hex(w -> TdsValueWriter.writeDatetime2(w, 7, (short) 3, LocalDateTime.of(2000, 1, 1, 23, 59, 59, 999999900))));
        // Year 1700 comes out as the single byte 00 and no exception is thrown.
        assertEquals("00", hex(w -> TdsValueWriter.writeDatetime(w, Timestamp.valueOf("1700-01-01 00:00:00"))));
        // When wrapped in TemporalValue(2, ...), the value is written as eight bytes with a zero
        // time, even though a length of 4 was passed.
        assertEquals("08 ac 8e 00 00 00 00 00 00",
            hex(w -> TdsValueWriter.writeDatetimeN(w, 4, (short) 0, (short) 0, new TemporalValue(2, Timestamp.valueOf("2000-01-01 00:00:00")))));
    }

    @Test
    void rejectsWhatItCannotWrite() {
        // Every rejected value type or length below maps to code 20.
        assertEquals(20, code(w -> TdsValueWriter.writeMoney(w, 1)));
        assertEquals(20, code(w -> TdsValueWriter.writeInt4(w, null)));
        assertEquals(20, code(w -> TdsValueWriter.writeIntN(w, 3, (short) 38, (short) 3, 7)));
        assertEquals(20, code(w -> TdsValueWriter.writeDecimalNull(w, 17, (short) 106, (short) 2, BigDecimal.ONE)));
        assertEquals(20, code(w -> TdsValueWriter.writeGuid(w, "not-a-guid")));
        // An exception thrown while the value is turned to text surfaces as code 0.
        assertEquals(0, code(w -> TdsValueWriter.writeNText(w, 0L, 100, (short) 0, (short) 0, new Object() {
            @Override
            public String toString() {
                throw new IllegalStateException("no text");
            }
        }, false)));
    }

    @Test
    void chunkedBufferGrowsInBlocks() throws Exception {
        ChunkedByteBuffer b = new ChunkedByteBuffer();
        b.write(new byte[] {1, 2, 3}, 0, 3);
        // 5000 bytes in all fit in the first chunk, which is allocated with a capacity of 8192.
        b.write(new byte[4997], 0, 4997);
        assertEquals(5000, b.getSize());
        assertEquals(1, b.getChunks().size());
        assertEquals(8192, b.getChunks().get(0).getCapacity());
        byte[] all = b.toByteArray();
        assertEquals(5000, all.length);
        assertEquals(3, all[2]);
        b.reset();
        // 4096001 bytes split into one full chunk of 4096000 and a second chunk holding the last
        // byte.
        b.write(new byte[4096001], 0, 4096001);
        assertEquals(2, b.getChunks().size());
        assertEquals(4096000, b.getChunks().get(0).getLength());
        assertEquals(1, b.getChunks().get(1).getLength());
        b.reset();
        // writeInt stores the least significant byte first.
        b.writeInt(0x01020304);
        assertArrayEquals(new byte[] {4, 3, 2, 1}, b.toByteArray());

        ChunkedByteBuffer pooled = ChunkedByteBuffer.getInstance();
        pooled.writeByte(9);
        // release hands the buffer back to the pool; the next getInstance returns the same object,
        // already emptied.
        pooled.release();
        ChunkedByteBuffer again = ChunkedByteBuffer.getInstance();
        assertSame(pooled, again);
        assertEquals(0, again.getSize());

        // A cloned parameter state keeps its own buffer.
        ParameterState state = new ParameterState();
        state.append("a");
        // The clone gets its own buffer holding "a", so appending to the copy and resetting the
        // original leave each one's content separate.
        ParameterState copy = (ParameterState) state.clone();
        copy.append("b");
        state.reset();
        // The buffer field is private, so the test reads it through reflection.
        java.lang.reflect.Field buffer = ParameterState.class.getDeclaredField("buffer");
        buffer.setAccessible(true);
        assertEquals("ab", ((ByteBuffer) buffer.get(copy)).toString(Charsets.UNICODE));
        assertEquals(0, ((ByteBuffer) buffer.get(state)).size());
    }

    /**
     * Builds a column whose TypeInfo carries only the type code, length, precision and scale that
     * the SQL builder reads.
     */
    static ColumnData col(String name, int type, long length, int precision, int scale) {
        TypeInfo t = new TypeInfo();
        t.typeCode = type;
        t.length = length;
        t.precision = (short) precision;
        t.scale = (short) scale;
        return new ColumnData(0, 0, t, null, name);
    }

    @Test
    void buildsInsertBulkStatement() throws Exception {
        // money columns as COLMETADATA gives them: MONEYN(8) and SMALLMONEY, no precision or scale
        ColumnData[] money = ((ColumnsToken) TdsTokenCodec.readColumns(new ByteArrayDecoder("02 00 00 00 00 00 01 00 6E 08 05 "
            + "70 00 72 00 69 00 63 00 65 00 00 00 00 00 01 00 7A 02 73 00 6D 00"), TdsTokenCodecTest.V, -1, null, false,
            null, null, null, null)).columns;
        // Type codes map to SQL text as follows: 56 gives INT, 167 gives NVARCHAR(50), 99 with the
        // maximum length gives NVARCHAR(MAX), 173 gives VARBINARY(16), 34 gives VARBINARY(MAX),
        // 111 gives DATETIME2, and 231 with byte length 200 gives NVARCHAR(100). The MONEYN
        // columns become DECIMAL(19, 4) and DECIMAL(10, 4).
        ColumnMetadata[] cols = {col("id", 56, 4, 10, 0), col("na]me", 167, 50, 0, 0), money[0], money[1],
            col("doc", 99, 0x7FFFFFFFL, 0, 0), col("bin", 173, 16, 0, 0), col("img", 34, 0x7FFFFFFFL, 0, 0),
            col("ts", 111, 8, 23, 3), col("n", 231, 200, 0, 0)};
        Collation collation = CollationFactory.fromInfo(0xD0040900L);
        // A ] inside a name is doubled within the brackets, and each character column gets a
        // COLLATE clause only when a collation is given.
        assertEquals("INSERT BULK [dbo].[T1]([id] INT, [na]]me] NVARCHAR(50) COLLATE Latin1_General_CI_AS, [price] DECIMAL(19, 4), [sm] DECIMAL(10, 4), "
            + "[doc] NVARCHAR(MAX) COLLATE Latin1_General_CI_AS, [bin] VARBINARY(16), [img] VARBINARY(MAX), [ts] DATETIME2, "
            + "[n] NVARCHAR(100) COLLATE Latin1_General_CI_AS) WITH (TABLOCK)",
            new BulkInsertSqlBuilder(cols, ColumnEncryptionKeyInfo.of((String) null, "dbo", "T1").build(), collation).buildInsertStatement());
        // Without a schema only the table name is bracketed, and with a null collation the COLLATE
        // clause is left out.
        assertEquals("INSERT BULK [T]([n] NVARCHAR(100)) WITH (TABLOCK)", new BulkInsertSqlBuilder(
            new ColumnMetadata[] {col("n", 231, 200, 0, 0)}, ColumnEncryptionKeyInfo.of((String) null, null, "T").build(), null).buildInsertStatement());
        SqlException e = assertThrows(SqlException.class, () -> new BulkInsertSqlBuilder(new ColumnMetadata[] {col("x", 241, 0, 0, 0)},
            ColumnEncryptionKeyInfo.of((String) null, null, "T").build(), null).buildInsertStatement());
        assertEquals("Datatype 'xml' is not supported for BCP batch mode.", e.getMessage());
    }
}
