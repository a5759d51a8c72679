package PrisaVan;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Turns the byte forms of SQL Server's date, time and GUID types into Java values (the reverse of
 * ValueConverter, whose conversions it also offers under the as... / is...OutOfRange names). Modern
 * (TDS 7+, version &gt;= 112) forms are little-endian, legacy ones big-endian.
 */
public class TimeDecoder extends ValueConverter {
    public static final TimeZone UTC = new SimpleTimeZone(0, "UTC");

    /**
     * SMALLDATETIME: unsigned 2-byte days since 1900-01-01, 2-byte minutes.
     */
    public static Calendar decodeSmallDateTime(byte[] b, long version) {
        int days = (int) (version >= 112L ? ByteCodec.toLongLE(b, 0, 2) : ByteCodec.toLongBE(b, 0, 2));
        int minutes = (int) (version >= 112L ? ByteCodec.toLongLE(b, 2, 2) : ByteCodec.toLongBE(b, 2, 2));
        Calendar cal = calendar(TimeZone.getDefault());
        cal.set(1900, 0, 1 + days, 0, minutes, 0);
        return cal;
    }

    /**
     * DATETIME: 4-byte days since 1900-01-01, 4-byte 1/300 seconds.
     */
    public static Calendar decodeDateTime(byte[] b, long version) {
        int days = version >= 112L ? ByteCodec.toInt32LE(b, 0) : ByteCodec.toInt32BE(b, 0);
        int ticks = version >= 112L ? ByteCodec.toInt32LE(b, 4) : ByteCodec.toInt32BE(b, 4);
        Calendar cal = calendar(TimeZone.getDefault());
        cal.set(1900, 0, 1 + days, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, (ticks * 10 + 1) / 3);
        return cal;
    }

    /**
     * A GUID in SQL Server's byte order (first three groups little-endian).
     */
    public static Object decodeGuid(byte[] b) {
        long high = ByteCodec.toLongLE(b, 0, 4) << 32 | ByteCodec.toLongLE(b, 4, 2) << 16 | ByteCodec.toLongLE(b, 6, 2);
        return new UUID(high, ByteCodec.toLongBE(b, 8, 8));
    }

    /**
     * DATE: 3-byte days since 0001-01-01; the calendar shows that y-m-d at midnight in the zone.
     */
    public static Calendar decodeDate(TimeZone zone, byte[] b) {
        return atDay(zone, ByteCodec.toLongLE(b, 0, 3), 0);
    }

    /**
     * TIME(scale): the time of day on 1970-01-01, local zone, to the millisecond (rounded).
     */
    public static Calendar decodeTime(byte[] b, short scale) {
        Calendar cal = calendar(TimeZone.getDefault());
        cal.set(1970, 0, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, (int) ((nanosOfDay(b, scale) + 500_000) / 1_000_000));
        return cal;
    }

    /**
     * DATETIME2(scale): the time (3 to 5 bytes by scale) then the 3-byte date.
     */
    public static Calendar decodeDateTime2(byte[] b, short scale, TimeZone zone) {
        int timeLength = scale <= 2 ? 3 : scale <= 4 ? 4 : 5;
        return atDay(zone, ByteCodec.toLongLE(b, timeLength, 3), nanosOfDay(b, scale) / 1_000_000);
    }

    public static int asInt(Object value) throws SqlProtocolException {
        return toInt(value);
    }

    public static long asLong(Object value) throws SqlProtocolException {
        return toLong(value);
    }

    public static double asDouble(Object value) throws SqlProtocolException {
        return toDouble(value);
    }

    public static boolean asBoolean(Object value) throws SqlProtocolException {
        return toBoolean(value);
    }

    public static byte[] asBytes(Object value) throws SqlProtocolException {
        return toBytes(value);
    }

    public static byte[] asGuidBytes(Object value) throws SqlProtocolException {
        return toGuidBytes(value);
    }

    public static Date asDate(Object value) throws SqlProtocolException {
        return toDate(value);
    }

    public static boolean isDateOutOfRange(Date value) {
        return isNullDate(value);
    }

    public static boolean isDatetimeOutOfRange(Date value) {
        return isNullDatetime(value);
    }

    public static boolean isSmallDatetimeOutOfRange(Date value) {
        return isNullSmallDatetime(value);
    }

    private static long nanosOfDay(byte[] b, short scale) {
        return ByteCodec.toLongLE(b, 0, scale <= 2 ? 3 : scale <= 4 ? 4 : 5) * (long) Math.pow(10, 9 - scale);
    }

    private static Calendar atDay(TimeZone zone, long days, long millis) {
        LocalDate date = LocalDate.of(1, 1, 1).plusDays(days);
        Calendar cal = calendar(zone);
        cal.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth(), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, (int) millis);
        return cal;
    }

    private static Calendar calendar(TimeZone zone) {
        GregorianCalendar cal = new GregorianCalendar(zone, Locale.US);
        cal.setLenient(true);
        cal.clear();
        return cal;
    }
}
