/*
 * Serializes Java values into TDS wire bytes, with one static method per column type. Each method
 * converts the incoming Object through ValueConverter, a Collation or a charset encoder, then
 * writes a length or null marker followed by the payload. The fixed-size type writers refuse null.
 * The nullable ones write a single zero length byte or a TdsTokenCodec null marker in its place,
 * and several of them accept only null. Every type writer catches whatever it throws, including
 * its own SqlProtocolException, and rethrows a new one carrying the message with code 20
 * (writeNText uses 0). The private helpers at the end compute datetime2 time ticks and day counts
 * from a LocalDateTime without going through ValueConverter.
 */
package PrisaVan;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class TdsValueWriter {

    /**
     * Earliest instant a Date can hold; writeDateTime2Value sets it as the Gregorian cutover so
     * the calendar applies Gregorian leap rules to every year, including years before the switch.
     */
    private static final Date MIN_DATE = new Date(Long.MIN_VALUE);
    /**
     * Default Julian-to-Gregorian cutover of a US-locale GregorianCalendar, read once when the
     * class loads; writeDateTime2Value compares against it to spot dates the default calendar
     * would count with Julian rules.
     */
    private static final java.util.Date GREGORIAN_CHANGE = new java.util.GregorianCalendar(java.util.Locale.US).getGregorianChange();

    public static void writeBytes(TdsDataOutput out, byte[] b) throws IOException {
        // Passes the array straight through with no length prefix; writeDateTime2Value uses it for
        // both its tick bytes and its day bytes.
        out.writeBytes(b);
    }

    public static void writeUShort(TdsDataOutput out, int i) throws IOException {
        out.writeShort(i);
    }

    public static void writeInt(TdsDataOutput out, int i) throws IOException {
        out.writeInt(i);
    }

    public static void writeLongAsInt(TdsDataOutput out, long i) throws IOException {
        // Masking keeps only the low 32 bits, so values above the int range wrap: 4294967295L
        // becomes the int -1 (all ones), and 4294967301L (0x1_0000_0005) becomes 5.
        out.writeInt((int) (i & 0x00000000ffffffffL));
    }

    public static void writeByte(TdsDataOutput out, byte b) throws IOException {
        out.writeByte(b);
    }

    public static void writeString(TdsDataOutput out, String s) throws IOException {
        // Writes only the bytes that TdsPacketWriter.encode produces with the UNICODE charset
        // constant, so any length field has to be written separately by the caller.
        out.writeBytes(TdsPacketWriter.encode(s, CharsetConstants.UNICODE));
    }

    public static void writeUnicodeString(TdsPacketWriter writer, String s) throws IOException {
        // The prefix is one byte holding s.length(), a count of chars rather than encoded bytes;
        // null and the empty string both produce the single byte 0, so a reader cannot tell them
        // apart.
        if (s != null) {
            writer.writeByte(s.length());
            writer.writeString(s);
        }
        else
            writer.writeByte(0);
    }

    public static void writeUnicodeStringShortLength(TdsPacketWriter writer, String s) throws IOException {
        // Same layout as writeUnicodeString, except the char count goes out through writeShort
        // instead of writeByte; null again gives a zero count.
        if (s != null) {
            writer.writeShort(s.length());
            writer.writeString(s);
        }
        else
            writer.writeShort(0);
    }
    //
    // Type writers
    //
    public static void writeNullType(TdsPacketWriter writer, Object value) throws SqlProtocolException {
        // There is no encoding for this type: the code-1 exception thrown here is caught at once
        // by the method's own catch, so callers always receive code 20 with the message taken by
        // ExceptionMessages.getMessage.
        try {
            throw new SqlProtocolException(1, ErrorStrings.notSupported("TYPE_NULLTYPE"));
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeInt1(TdsPacketWriter writer, Object value) throws SqlProtocolException {
        // This is the pattern the fixed-size writers share. Null is refused inside the try, so
        // that refusal is rewrapped by the catch as well, and any conversion failure in
        // ValueConverter also surfaces as code 20. No length byte precedes the value, unlike
        // writeIntN.
        try {
            if (value == null) {
                throw new SqlProtocolException(20, ErrorStrings.nullNotAllowed("INT1"));
            }

            writer.writeByte(ValueConverter.toInt(value));

        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeBit(TdsPacketWriter writer, Object value) throws SqlProtocolException {
        try {
            if (value == null) {
                throw new SqlProtocolException(20, ErrorStrings.nullNotAllowed("BIT"));
            }

            // BIT goes out as one byte, 1 for true and 0 for false, with no length prefix.
            writer.writeByte(ValueConverter.toBoolean(value) ? 1 : 0);

        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeInt2(TdsPacketWriter writer, Object value) throws SqlProtocolException {
        try {
            if (value == null) {
                throw new SqlProtocolException(20, ErrorStrings.nullNotAllowed("INT2"));
            }

            writer.writeShort(ValueConverter.toInt(value));
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeInt4(TdsPacketWriter writer, Object value) throws SqlProtocolException {
        try {
            if (value == null) {
                throw new SqlProtocolException(20, ErrorStrings.nullNotAllowed("INT4"));
            }

            writer.writeInt(ValueConverter.toInt(value));
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeDatetime4(TdsPacketWriter writer, Object value) throws SqlProtocolException {
        try {
            if (value == null) {
                throw new SqlProtocolException(20, ErrorStrings.nullNotAllowed("DATETIM4"));
            }

            Date date = ValueConverter.toDate(value);

            // A date that isNullSmallDatetime flags is written as a single 0 byte instead of the
            // smalldatetime bytes, so the number of bytes written depends on the value.
            if (ValueConverter.isNullSmallDatetime(date))
                writer.writeByte(0);
            else
                writer.writeBytes(ValueConverter.toSmallDatetimeBytes(date));
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeFloat4(TdsPacketWriter writer, Object value) throws SqlProtocolException {
        try {
            if (value == null) {
                throw new SqlProtocolException(20, ErrorStrings.nullNotAllowed("FLT4"));
            }
            // The value is converted to double first and then narrowed to float, so digits beyond
            // float's 24-bit mantissa are lost before writing.
            writer.writeFloat((float) ValueConverter.toDouble(value));
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeMoney(TdsPacketWriter writer, Object value) throws SqlProtocolException {
        try {
            // No path writes anything here: null is refused as not allowed, any other value is
            // refused as unsupported, and both end as code 20.
            if (value == null) {
                throw new SqlProtocolException(20, ErrorStrings.nullNotAllowed("MONEY"));
            }

            throw new SqlProtocolException(20, ErrorStrings.notSupported("MONEY"));
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeDatetime(TdsPacketWriter writer, Object value) throws SqlProtocolException {
        try {
            if (value == null) {
                throw new SqlProtocolException(20, ErrorStrings.nullNotAllowed("DATETIME"));
            }

            Date date = ValueConverter.toDate(value);

            // As in writeDatetime4, a date flagged by isNullDatetime becomes a single 0 byte;
            // otherwise the bytes from toDatetimeBytes are written whole.
            if (ValueConverter.isNullDatetime(date))
                writer.writeByte(0);
            else
                writer.writeBytes(ValueConverter.toDatetimeBytes(date));
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeFloat8(TdsPacketWriter writer, Object value) throws SqlProtocolException {
        try {
            if (value == null) {
                throw new SqlProtocolException(20, ErrorStrings.nullNotAllowed("FLT8"));
            }

            // Full double precision is kept here, unlike writeFloat4.
            writer.writeDouble(ValueConverter.toDouble(value));
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeMoney4(TdsPacketWriter writer, Object value) throws SqlProtocolException {
        try {
            // Same contract as writeMoney: every call fails, whether the value is null or not.
            if (value == null) {
                throw new SqlProtocolException(20, ErrorStrings.nullNotAllowed("MONEY4"));
            }

            throw new SqlProtocolException(20, ErrorStrings.notSupported("MONEY4"));
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeInt8(TdsPacketWriter writer, Object value) throws SqlProtocolException {
        try {
            if (value == null) {
                throw new SqlProtocolException(20, ErrorStrings.nullNotAllowed("INT8"));
            }

            // Converts through toLong so the full 64-bit range is kept, whereas writeInt2 and
            // writeInt4 go through toInt.
            writer.writeLong(ValueConverter.toLong(value));
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeGuid(TdsPacketWriter writer, Object value) throws SqlProtocolException {
        try {
            // A null GUID is only the 0 length byte; otherwise the length 16 precedes the
            // converted bytes.
            if (value == null) {
                writer.writeByte(0);
            }
            else {
                byte[] b = ValueConverter.toGuidBytes(value);

                writer.writeByte(16);

                // The converted form must be exactly 16 bytes; any other size is reported as a
                // failed GUID conversion.
                if (b.length != 16) {
                    throw new SqlProtocolException(20, ErrorStrings.conversionFailed(value, "GUID"));
                }

                writer.writeBytes(b);
            }
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeIntN(TdsPacketWriter writer, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {

            // A zero length byte marks null; otherwise the caller's length is written first and
            // selects the width of the data that follows.
            if (value == null) {
                writer.writeByte(0);
            }
            else {
                writer.writeByte(length);

                switch (length) {
                    case 1:
                        // Masking keeps the low byte, so -1 becomes 0xff and 300 (0x12c) becomes
                        // 44 (0x2c).
                        writer.writeByte(ValueConverter.toInt(value) & 0xff);
                        break;
                    case 2:
                        // Likewise, -1 becomes 0xffff and 70000 (0x11170) becomes 4464 (0x1170).
                        writer.writeShort(ValueConverter.toInt(value) & 0xffff);
                        break;
                    case 4:
                        writer.writeInt(ValueConverter.toInt(value));
                        break;
                    case 8:
                        writer.writeLong(ValueConverter.toLong(value));
                        break;
                    default:
                        // Widths other than 1, 2, 4 and 8, such as 3, throw code 16; the
                        // surrounding catch rewraps that, so callers see code 20.
                        throw new SqlProtocolException(16, ErrorStrings.notSupported("int(" + length + ")"));
                }
            }
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeDecimalNull(TdsPacketWriter writer, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {

            // Only null is accepted, and it is written as one 0 byte; any real value is refused as
            // unsupported.
            if (value != null) {
                throw new SqlProtocolException(20, ErrorStrings.notSupported("DECIMALTYPE and NUMERICTYPE"));
            }
            writer.writeByte(0);
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeBitN(TdsPacketWriter writer, int length, Object value) throws SqlProtocolException {
        try {
            if (value == null) {
                writer.writeByte(0);
            }
            else {
                // The conversion runs before either byte is written, so a value that toBoolean
                // rejects leaves nothing on the stream.
                boolean b = ValueConverter.toBoolean(value);
                writer.writeByte(length);
                writer.writeByte(b ? 1 : 0);
            }
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeNumeric(TdsPacketWriter writer, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {
            if (value == null) {
                writer.writeByte(0);
            }
            else {
                int numOfRightByte = 16;
                int firstNonZero = 0;
                int idx = 0;
                int sign;
                byte[] result;

                // The cast requires a BigDecimal; anything else fails with ClassCastException and
                // ends as code 20. Rounding half up to the column scale turns 1.005 at scale 2
                // into 1.01, whose unscaled value is 101.
                BigDecimal scaled = ((BigDecimal) value).setScale(scale, RoundingMode.HALF_UP);

                // Number of digits in the unscaled value
                int digits = scaled.precision();

                // Sign: 0 if positive and 1 if negative
                sign = (scaled.signum() == -1) ? 1 : 0;

                // The magnitude field is 4, 8, 12 or 16 bytes, chosen from the digit count. A
                // count above 38 keeps the initial 16, and zero has precision 1, so it takes 4.
                // For example, 123.45 at scale 2 has 5 digits and gets 4 bytes.
                if ((digits >= 1) && (digits <= 9)) {
                    numOfRightByte = 4;
                }
                else {
                    if ((digits >= 10) && (digits <= 19)) {
                        numOfRightByte = 8;
                    }
                    else {
                        if ((digits >= 20) && (digits <= 28)) {
                            numOfRightByte = 12;
                        }
                        else if ((digits >= 29) && (digits <= 38)) {
                            numOfRightByte = 16;
                        }
                    }
                }

                // The length byte covers the sign byte plus the magnitude, so 123.45 gives 5.
                writer.writeByte(numOfRightByte + 1);
                // The sign byte on the wire is the reverse of the local flag: 1 for zero or
                // positive values, 0 for negative ones.
                writer.writeByte((sign == 1) ? 0 : 1);

                result = new byte[numOfRightByte];
                BigInteger unscaled = scaled.unscaledValue();

                if (sign == 1) {
                    // Negating makes the unscaled value non-negative, so toByteArray yields the
                    // plain magnitude instead of a two's-complement negative.
                    unscaled = unscaled.negate();
                }

                // toByteArray is big-endian and may begin with a 0x00 sign byte; for example, 200
                // gives {0x00, 0xC8}.
                byte[] arr = unscaled.toByteArray();

                // Finds the first nonzero byte so that a leading 0x00 is dropped. For zero the
                // array is {0}; nothing matches, firstNonZero stays 0, and that single zero byte
                // is copied.
                for (int n = 0; n < arr.length; n++) {
                    if (arr[n] != 0) {
                        firstNonZero = n;
                        break;
                    }
                }

                // Copies from the last byte backwards, which turns big-endian into little-endian
                // and leaves the rest of result zero: 12345 (0x3039) becomes 39 30 00 00, and 200
                // becomes C8 00 00 00.
                for (int j = arr.length - 1; j >= firstNonZero; j--) {
                    result[idx] = arr[j];
                    idx++;
                }
                writer.writeBytes(result);
            }
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeFloatN(TdsPacketWriter writer, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {
            if (value == null) {
                writer.writeByte(0);
            }
            else {
                double d = ValueConverter.toDouble(value);
                // A length of exactly 4 sends a float; every other length, not only 8, sends an
                // 8-byte double with length byte 8.
                if (length == 4) {
                    writer.writeByte(4);
                    writer.writeFloat((float) d);
                }
                else {
                    writer.writeByte(8);
                    writer.writeDouble(d);
                }
            }
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeMoneyNull(TdsPacketWriter writer, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {
            if (value != null) {
                throw new SqlProtocolException(20, ErrorStrings.notSupported("MONEYNTYPE"));
            }
            writer.writeByte(0);
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeDatetimeN(TdsPacketWriter writer, final int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {

            if (value == null) {
                writer.writeByte(0);
                return;
            }

            // Temporal values of kind 2 are always written as 8 bytes
            if ((value instanceof TemporalValue) && ((TemporalValue) value).kind() == 2) {
                // This path skips the null-datetime checks and ignores the caller's length; only
                // the first 8 bytes of the converted array are sent.
                byte[] b = ValueConverter.temporalToDatetimeBytes((TemporalValue) value);

                writer.writeByte(8);
                writer.writeBytes(b, 0, 8);
                return;
            }

            Date date = ValueConverter.toDate(value);

            // Length 4 selects the 4-byte smalldatetime encoding and any other length selects the
            // 8-byte datetime encoding; in both cases the length byte is the fixed width this
            // method writes.
            if (length == 4) {
                if (ValueConverter.isNullSmallDatetime(date))
                    writer.writeByte(0);
                else {
                    byte[] b = ValueConverter.toSmallDatetimeBytes(date);
                    writer.writeByte(4);
                    writer.writeBytes(b, 0, 4);
                }
            }
            else {
                if (ValueConverter.isNullDatetime(date))
                    writer.writeByte(0);
                else {
                    byte[] b = ValueConverter.toDatetimeBytes(date);
                    writer.writeByte(8);
                    writer.writeBytes(b, 0, 8);
                }
            }
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeDate(TdsPacketWriter writer, Object value) throws SqlProtocolException {
        try {

            if (value == null) {
                writer.writeByte(0);
                return;
            }

            Date date = ValueConverter.toDate(value);

            // A date flagged by isNullDate is sent as null, a single 0 byte, just like a null
            // argument.
            if (ValueConverter.isNullDate(date))
                writer.writeByte(0);
            else {
                // Date offset
                byte[] b = ValueConverter.toDateBytes(date);
                // Only the first three bytes of the converted array are sent, after a length byte
                // of 3.
                writer.writeByte(3);
                writer.writeBytes(b, 0, 3);
            }
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeTime(TdsPacketWriter writer, int length, short scale, Object value) throws SqlProtocolException {
        try {
            if (value == null) {
                writer.writeByte(0);
            }
            else {
                // The time is converted at the column scale. The caller's length is written as the
                // width without being compared with the array, so the two have to agree for the
                // stream to stay aligned.
                byte[] b = ValueConverter.toTimeBytes(ValueConverter.toDate(value), scale);

                writer.writeByte(length);
                writer.writeBytes(b);
            }
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeDatetime2(TdsPacketWriter writer, int length, short scale, Object value) throws SqlProtocolException {
        try {
            if (value == null) {
                writer.writeByte(0);
                return;
            }

            // A LocalDateTime bypasses ValueConverter and the isNullDate check, and is encoded
            // directly by writeDateTime2Value at the given scale.
            if (value instanceof java.time.LocalDateTime) {
                writer.writeByte(length);
                writeDateTime2Value(scale, writer, (java.time.LocalDateTime) value);
                return;
            }

            Date date = ValueConverter.toDate(value);
            if (ValueConverter.isNullDate(date)) {
                writer.writeByte(0);
                return;
            }

            // The calendar uses the JVM default zone, so both parts reflect local wall-clock time
            // for the Date's instant; clear followed by setTimeInMillis pins the calendar to
            // exactly that instant.
            java.util.GregorianCalendar calendar = new GregorianCalendar(TimeZone.getDefault(), Locale.US);
            calendar.setLenient(true);
            calendar.clear();
            calendar.setTimeInMillis(date.getTime());

            byte[] dateOffset = ValueConverter.toDatePartBytes(date, calendar);
            byte[] timeOffset = ValueConverter.toTimePartBytes(date, calendar, scale);

            // The time part goes out before the date part, the same order writeDateTime2Value
            // uses.
            writer.writeByte(length);
            writer.writeBytes(timeOffset);
            writer.writeBytes(dateOffset);
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeDatetimeOffsetNull(TdsPacketWriter writer, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {
            // Same null-only contract as writeDecimalNull: null becomes one 0 byte and any value
            // is refused.
            if (value != null) {
                throw new SqlProtocolException(20, ErrorStrings.notSupported("DATETIMEOFFSETNTYPE"));
            }
            writer.writeByte(0);
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeCharNull(TdsPacketWriter writer, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {
            // Null-only, like writeDecimalNull.
            if (value != null) {
                throw new SqlProtocolException(20, ErrorStrings.notSupported("CHARTYPE"));
            }
            writer.writeByte(0);
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeVarCharNull(TdsPacketWriter writer, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {
            // Null-only, like writeDecimalNull.
            if (value != null) {
                throw new SqlProtocolException(20, ErrorStrings.notSupported("VARCHARTYPE"));
            }
            writer.writeByte(0);

        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeBinaryNull(TdsPacketWriter writer, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {
            // Null-only, like writeDecimalNull.
            if (value != null) {
                throw new SqlProtocolException(20, ErrorStrings.notSupported("BINARYTYPE"));
            }
            writer.writeByte(0);

        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeVarBinaryNull(TdsPacketWriter writer, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {
            // Null-only, like writeDecimalNull.
            if (value != null) {
                throw new SqlProtocolException(20, ErrorStrings.notSupported("VARBINARYTYPE"));
            }
            writer.writeByte(0);

        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeText(TdsPacketWriter writer, long tdsVersion, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {

            boolean isPlp = false;
            // When tdsVersion is at least 33556850 and the column length is 65535, the value is
            // written in the chunked form; every other combination uses a two-byte length prefix.
            if (tdsVersion >= 33556850L && length == 65535) {
                isPlp = true;
            }

            if (value == null) {
                if (isPlp) {
                    // Null uses the TdsTokenCodec marker that matches the chosen form: the long
                    // one for chunked output, the short one otherwise.
                    writer.writeBytes(TdsTokenCodec.NULL_LONG_LEN);
                }
                else {
                    writer.writeBytes(TdsTokenCodec.NULL_SHORT_LEN);
                }
            }
            else {
                byte b[] = ValueConverter.toBytes(value);
                if (isPlp) {
                    // The chunked form is an 8-byte header of -2, followed by one chunk (a 4-byte
                    // length plus the data), then writeIntLength(0) as the terminator. An empty
                    // value skips the chunk and is only the header and the terminator.
                    writer.writeLong(-2L);
                    if (b.length > 0) {
                        writer.writeInt(b.length);
                        writer.writeBytes(b);
                    }
                    writer.writeIntLength(0);

                }
                else {
                    // Values longer than the column length are cut to it: with length 10 and 14
                    // bytes of data, 10 and the first 10 bytes are written.
                    if (b.length > length) {
                        writer.writeShort(length);
                        writer.writeBytes(b, 0, length);
                    }
                    else {
                        writer.writeShort(b.length);
                        writer.writeBytes(b);
                    }
                }
            }
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeEncodedText(TdsPacketWriter writer, long tdsVersion, Collation collation, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {

            boolean isPlp = false;
            if (tdsVersion >= 33556850L && length == 65535) {
                isPlp = true;
            }

            if (value == null) {
                if (isPlp) {
                    writer.writeBytes(TdsTokenCodec.NULL_LONG_LEN);
                }
                else {
                    writer.writeBytes(TdsTokenCodec.NULL_SHORT_LEN);
                }
            }
            else {
                String s = ValueConverter.asString(value);
                // With a collation the string goes through its encoder, otherwise through the
                // NON_UNICODE charset constant; the encoded byte count, not the char count, drives
                // truncation below.
                byte b[] = (collation != null) ? (collation.encode(s)) :
                        TdsPacketWriter.encode(s, CharsetConstants.NON_UNICODE);

                // Same chunked and truncated layouts as writeText, applied to the encoded string.
                if (isPlp) {
                    writer.writeLong(-2L);
                    if (b.length > 0) {
                        writer.writeInt(b.length);
                        writer.writeBytes(b);
                    }
                    writer.writeIntLength(0);
                }
                else {
                    if (b.length > length) {
                        writer.writeShort(length);
                        writer.writeBytes(b, 0, length);
                    }
                    else {
                        writer.writeShort(b.length);
                        writer.writeBytes(b);
                    }
                }
            }
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeFixedBinary(TdsPacketWriter writer, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {
            if (value == null) {
                writer.writeBytes(TdsTokenCodec.NULL_SHORT_LEN);
            }
            else {
                // The data is always sent as exactly length bytes: shorter input is zero-filled
                // and longer input is cut. With length 4 and {1, 2}, the length 4 is written, then
                // 01 02 00 00.
                byte b[] = ValueConverter.toBytes(value);
                byte padded[] = new byte[length];
                int inx = 0;

                while (inx < b.length && inx < padded.length) {
                    padded[inx] = b[inx];
                    inx++;
                }

                writer.writeShort(length);
                writer.writeBytes(padded);
            }
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeFixedChar(TdsPacketWriter writer, Collation collation, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {

            if (value == null) {
                writer.writeBytes(TdsTokenCodec.NULL_SHORT_LEN);
            }
            else {
                String s = ValueConverter.asString(value);
                byte b[] = (collation != null) ? (collation.encode(s)) :
                        TdsPacketWriter.encode(s, CharsetConstants.NON_UNICODE);

                // The declared length is written whatever the data size, because the payload below
                // is cut or padded to match it.
                writer.writeShort(length);
                // write the data
                if (b.length >= length) {

                    writer.writeBytes(b, 0, length);

                }
                else {

                    // write the data
                    writer.writeBytes(b);

                    // write the padding
                    int diff = length - b.length;

                    // Padding uses 0x20 bytes; with length 5 and a 2-byte encoding, three 0x20
                    // bytes follow the data.
                    byte padding[] = new byte[diff];

                    int inx = 0;
                    while (inx < diff) {
                        padding[inx] = 0x20;
                        inx++;
                    }

                    writer.writeBytes(padding);
                }
            }
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeNText(TdsPacketWriter writer, long tdsVersion, int length, short precision, short scale, Object value, boolean unknownPlpLength) throws SqlProtocolException {
        try {

            boolean isPlp = false;

            // Same chunked condition as writeText.
            if (tdsVersion >= 33556850L && length == 65535) {
                isPlp = true;
            }

            if (value == null) {
                if (isPlp) {
                    writer.writeBytes(TdsTokenCodec.NULL_LONG_LEN);
                }
                else {
                    writer.writeBytes(TdsTokenCodec.NULL_SHORT_LEN);
                }
            }

            else {

                String s = ValueConverter.asString(value);
                byte b[] = TdsPacketWriter.encode(s, CharsetConstants.UNICODE);

                if (isPlp) {
                    // The 8-byte header is -2 when unknownPlpLength is set, otherwise the exact
                    // encoded byte count; the chunk and terminator that follow are the same either
                    // way.
                    if (unknownPlpLength)
                        writer.writeLong(-2L);
                    else
                        writer.writeLong((long) b.length);

                    if (b.length > 0) {
                        writer.writeInt(b.length);
                        writer.writeBytes(b);
                    }
                    writer.writeIntLength(0);
                }
                else {
                    // Truncation compares the encoded bytes, not chars, against length.
                    if (b.length > length) {
                        writer.writeShort(length);
                        writer.writeBytes(b, 0, length);
                    }
                    else {
                        writer.writeShort(b.length);
                        writer.writeBytes(b);
                    }
                }
            }
        }
        catch (Exception ex) {
            // Unlike the other type writers, this one rethrows with code 0 instead of 20.
            throw new SqlProtocolException(0, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeNChar(TdsPacketWriter writer, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {

            if (value == null) {

                writer.writeBytes(TdsTokenCodec.NULL_SHORT_LEN);
            }
            else {

                String s = ValueConverter.asString(value);
                byte b[] = TdsPacketWriter.encode(s, CharsetConstants.UNICODE);

                // write the data len
                writer.writeShort(length);

                // write the data
                if (b.length >= length) {

                    writer.writeBytes(b, 0, length);

                }
                else {

                    // write the data
                    writer.writeBytes(b);

                    // write the padding
                    int diff = length - b.length;

                    // Padding goes in two-byte units of 0x20 then 0x00; with length 8 and 4
                    // encoded bytes, two such pairs are appended.
                    byte padding[] = new byte[diff];

                    int inx = 0;
                    while (inx < diff) {
                        padding[inx] = 0x20;
                        padding[inx + 1] = 00;
                        inx += 2;
                    }
                    writer.writeBytes(padding);
                }
            }
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeXml(TdsPacketWriter writer, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {

            // Always fails; callers receive code 20 because the code-1 exception is caught by the
            // method's own catch.
            throw new SqlProtocolException(1, ErrorStrings.notSupported("XMLTYPE"));

        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeUdt(TdsPacketWriter writer, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {

            // Always fails in the same way as writeXml, ending as code 20.
            throw new SqlProtocolException(1, ErrorStrings.notSupported("UDTTYPE"));

        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeNVarChar(TdsPacketWriter writer, Collation collation, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {

            if (value == null) {
                writer.writeBytes(TdsTokenCodec.NULL_INT_LEN);
            }
            else {

                String s = ValueConverter.asString(value);
                byte b[] = (collation != null) ? (collation.encode(s)) :
                        TdsPacketWriter.encode(s, CharsetConstants.NON_UNICODE);

                // The byte count goes out as a 4-byte int and the whole encoded value follows with
                // no cut to length; null uses the int-width NULL_INT_LEN marker instead.
                writer.writeInt(b.length);
                writer.writeBytes(b);

            }
        }

        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeImage(TdsPacketWriter writer, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {

            if (value != null) {

                // Only null can be written, as the NULL_INT_LEN marker; any value is refused as
                // unsupported.
                throw new SqlProtocolException(1, ErrorStrings.notSupported("IMAGETYPE"));

            }
            writer.writeBytes(TdsTokenCodec.NULL_INT_LEN);

        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }

    }

    public static void writeNVarCharFromText(TdsPacketWriter writer, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {
            if (value == null) {
                writer.writeBytes(TdsTokenCodec.NULL_INT_LEN);
            }
            else {
                // Like writeNVarChar, but it always encodes with the UNICODE charset and takes no
                // collation.
                String s = ValueConverter.asString(value);
                byte b[] = TdsPacketWriter.encode(s, CharsetConstants.UNICODE);
                writer.writeInt(b.length);
                writer.writeBytes(b);
            }
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    public static void writeSsVariant(TdsPacketWriter writer, int length, short precision, short scale, Object value) throws SqlProtocolException {
        try {

            if (value != null) {
                throw new SqlProtocolException(20, ErrorStrings.notSupported("SSVARIANTTYPE"));
            }

            // Null is written as a zero length through writeIntLength; any non-null value is
            // refused above.
            writer.writeIntLength(0);
        }
        catch (Exception ex) {
            throw new SqlProtocolException(20, ExceptionMessages.getMessage(ex));
        }
    }

    private static int dayNumber(int year, int dayInYear, int epochYr) {
        int result;

        // Counts days from 1 January of epochYr to the given day by adding whole years at 365 days
        // plus the difference in leap days; for day 1 of 2000 with epoch 1 that is 0 + 1999*365 +
        // 484 - 0 = 730119.
        result = (dayInYear - 1);
        result += (year - epochYr) * 365;
        result += leapDaysBefore(year);
        result -= leapDaysBefore(epochYr);

        return result;
    }

    private static void setCalendarFields(java.util.Calendar cal, Integer year, Integer month0, Integer day, Integer hour, Integer minute, Integer second) {
        // Lenient mode lets out-of-range fields roll over, so day 32 of January becomes 1
        // February; null arguments leave the matching field untouched.
        cal.setLenient(true);

        if (year != null)
            cal.set(java.util.Calendar.YEAR, year.intValue());

        if (month0 != null)
            cal.set(java.util.Calendar.MONTH, month0.intValue());

        if (day != null)
            cal.set(java.util.Calendar.DAY_OF_MONTH, day.intValue());

        if (hour != null)
            cal.set(java.util.Calendar.HOUR_OF_DAY, hour.intValue());

        if (minute != null)
            cal.set(java.util.Calendar.MINUTE, minute.intValue());

        if (second != null)
            cal.set(java.util.Calendar.SECOND, second.intValue());
    }

    private static int timeScaleLength(int scale) {
        // Byte widths for scales 0 to 7: 3 bytes for scales 0-2, 4 for 3-4 and 5 for 5-7. Each is
        // wide enough for the largest tick count of a day at that scale; for example, 864000000000
        // ticks at scale 7 fits in 5 bytes. Any other scale throws ArrayIndexOutOfBoundsException.
        int[] scaleBytes = new int[] {3, 3, 3, 4, 4, 5, 5, 5};

        return scaleBytes[scale];
    }

    private static byte[] toLittleEndian(long value, int length) {
        byte[] buf = new byte[length];
        // Emits the lowest byte first and drops bits above 8*length, so 0x010203 with length 3
        // gives 03 02 01.
        for (int i = 0; i < length; i++)
            buf[i] = (byte) ((value >> (8 * i)) & 0xFF);

        return buf;
    }

    private static int leapDaysBefore(int yr) {
        int result;

        // Counts Gregorian leap years from year 1 through yr-1: every fourth year, minus the
        // centuries, plus every 400th year; for 2000 that is 499 - 19 + 4 = 484.
        result = (yr - 1) / 4;
        result -= (yr - 1) / 100;
        result += (yr - 1) / 400;

        return result;
    }

    private static void writeDateTime2Value(int scale, TdsDataOutput writer, java.time.LocalDateTime value) throws Exception {
        // A fixed zero-offset zone keeps the fields set below from being shifted by
        // daylight-saving rules.
        java.util.GregorianCalendar cal = new java.util.GregorianCalendar(new SimpleTimeZone(0, "UTC"), java.util.Locale.US);
        cal.setLenient(true);
        // Calendar months are zero-based, hence getMonthValue() - 1.
        setCalendarFields(cal, Integer.valueOf(value.getYear()), Integer.valueOf(value.getMonthValue() - 1), Integer.valueOf(value.getDayOfMonth())
                , Integer.valueOf(value.getHour()), Integer.valueOf(value.getMinute()), Integer.valueOf(value.getSecond()));
        int nanos = value.getNano();

        // Seconds since midnight, read back from the calendar after lenient normalisation.
        int seconds = cal.get(java.util.Calendar.SECOND) + cal.get(java.util.Calendar.MINUTE) * 60 + cal.get(java.util.Calendar.HOUR_OF_DAY) * 3600;
        // Nanoseconds since midnight, with the fraction first rounded to 100 ns: a nano part of
        // 400049 gives (400099 / 100) * 100 = 400000.
        long tickcount = (((long) seconds) * 1000000000L) + (((nanos + 50) / 100) * 100);
        // divisor is nanoseconds per unit at the scale: 100 at scale 7, 1000000 at scale 3. Adding
        // half of it before dividing rounds half up. For example, 12:00:00.0009 at scale 3 is
        // 43200000900000 ns; adding 500000 and dividing by 1000000 gives 43200001.
        long divisor = 100L * ((long) Math.pow(10.0, 7.0 - scale));
        long newrounder = (divisor / 2);
        long newtickcount = tickcount + newrounder;
        newtickcount /= divisor;

        // a time rounded up to midnight moves on to the next day
        if ((86400000000000L / divisor) == newtickcount) {
            // For example, 23:59:59.9999999 at scale 0 is 86399999999900 ns; adding 500000000 and
            // dividing by 10^9 gives 86400, a full day. The tick count becomes 0 on the next day
            // unless that day falls after year 9999. In that case the calendar steps back and
            // keeps the last tick of the day, 86399 at scale 0.
            cal.add(java.util.Calendar.SECOND, 1);

            if (cal.get(java.util.Calendar.YEAR) <= 9999)
                newtickcount = 0;
            else {
                cal.add(java.util.Calendar.SECOND, -1);
                newtickcount -= 1;
            }
        }

        // Time ticks are written before the day count.
        writeBytes(writer, toLittleEndian(newtickcount, timeScaleLength(scale)));

        // Dates before the default cutover, or inside the shortened cutover year, are recomputed
        // so that DAY_OF_YEAR follows the same Gregorian leap rules that dayNumber assumes.
        if (cal.getTimeInMillis() < GREGORIAN_CHANGE.getTime() || cal.getActualMaximum(java.util.Calendar.DAY_OF_YEAR) < 365) {
            // Year, month and day are captured before the cutover changes and set back afterwards,
            // so the calendar date stays the same while the day of year is recomputed.
            int year = cal.get(java.util.Calendar.YEAR);
            int month = cal.get(java.util.Calendar.MONTH);
            int date = cal.get(java.util.Calendar.DAY_OF_MONTH);
            cal.setGregorianChange(MIN_DATE); // use the proleptic Gregorian calendar for the day number
            cal.set(year, month, date);
        }

        int year = cal.get(java.util.Calendar.YEAR);
        int dayinyear = cal.get(java.util.Calendar.DAY_OF_YEAR);
        // Days since 1 January of year 1.
        int daynum = dayNumber(year, dayinyear, 1);

        // base is the day number of 1 January 10000, which is 3652059, so valid days run from 0 to
        // 3652058 and fit in the 3 bytes written below.
        int base = dayNumber(10000, 1, 1 /* epoc */);
        if (daynum < 0 || daynum >= base)
            throw SqlErrorFactory.create(DriverMessages.format("Days '{0}' is out of range.", daynum).text());

        byte daysOffset[] = new byte[3];
        // Little-endian, lowest byte first: 730119 (0x0B2407) gives 07 24 0B.
        daysOffset[0] = (byte) (daynum & 0xff);
        daysOffset[1] = (byte) ((daynum >> 8) & 0xff);
        daysOffset[2] = (byte) ((daynum >> 16) & 0xff);

        writeBytes(writer, daysOffset);
    }
}
