/*
 * Converts bound parameter values for TDS writing. Each to... coercion takes the expected Java
 * type directly and otherwise parses the value's text, throwing SqlProtocolException when that
 * fails. The range tests and the byte encoders all read a Date through local, so they see the date
 * and time the Date shows in the default zone, and they count days from fixed epoch dates.
 */
package PrisaVan;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

/**
 * Converts Java values for the TDS writers: coercions to the Java type a TDS type takes, the range tests
 * of the date types and their byte forms (little-endian, local time zone, days counted in the proleptic
 * Gregorian calendar from the y-m-d a date shows).
 */
public class ValueConverter {
    private static final LocalDate DAY_ONE = LocalDate.of(1, 1, 1);
    private static final LocalDate DAY_1900 = LocalDate.of(1900, 1, 1);
    /**
     * Nanoseconds in one day: 86,400 seconds times 10^9.
     */
    private static final long NANOS_PER_DAY = 86400_000_000_000L;

    public static String asString(Object value) {
        // BigDecimal is written in plain form, so 1E+3 prints as 1000.
        return value == null ? null : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
    }

    public static int toInt(Object value) throws SqlProtocolException {
        // The cast keeps only the low 32 bits of the long.
        return (int) toLong(value);
    }

    public static long toLong(Object value) throws SqlProtocolException {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        // Text goes through BigDecimal, so "12.9" gives 12 and "1e3" gives 1000. A null value
        // reaches toString and throws NullPointerException, not SqlProtocolException.
        try {
            return new BigDecimal(value.toString().trim()).longValue();
        } catch (NumberFormatException e) {
            throw conversionFailed(value, "INTEGER");
        }
    }

    public static double toDouble(Object value) throws SqlProtocolException {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        try {
            // Text is trimmed and then parsed by Double.parseDouble, which also takes forms such
            // as "1e3" and "NaN".
            return Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            throw conversionFailed(value, "FLOAT");
        }
    }

    public static boolean toBoolean(Object value) throws SqlProtocolException {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any nonzero number is true, 0.5 included.
            return ((Number) value).doubleValue() != 0;
        }
        String s = value.toString().trim();
        // As text, only true or false in any case and the digits 1 or 0 are accepted.
        if (s.equalsIgnoreCase("true") || s.equals("1")) {
            return true;
        }
        if (s.equalsIgnoreCase("false") || s.equals("0")) {
            return false;
        }
        throw conversionFailed(value, "BIT");
    }

    public static byte[] toBytes(Object value) throws SqlProtocolException {
        if (value instanceof byte[]) {
            // The array is returned as it is, not copied.
            return (byte[]) value;
        }
        throw conversionFailed(value, "BINARY");
    }

    /**
     * A GUID in SQL Server's byte order: the first three groups little-endian, the rest as written.
     */
    public static byte[] toGuidBytes(Object value) throws SqlProtocolException {
        UUID uuid;
        try {
            // A value that is not a UUID is parsed from its trimmed text; text that will not parse
            // becomes a GUID conversion error.
            uuid = value instanceof UUID ? (UUID) value : UUID.fromString(value.toString().trim());
        } catch (IllegalArgumentException e) {
            throw conversionFailed(value, "GUID");
        }
        byte[] b = new byte[16];
        long high = uuid.getMostSignificantBits();
        ByteUtils.putLong(uuid.getLeastSignificantBits(), b, 8, 8);
        // The high 64 bits split into the 32-bit first group and two 16-bit groups, each written
        // little-endian.
        ByteConverter.putInt(b, 0, (int) (high >> 32));
        ByteConverter.putUShort(b, 4, (int) (high >> 16));
        ByteConverter.putUShort(b, 6, (int) high);
        return b;
    }

    public static Date toDate(Object value) throws SqlProtocolException {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Calendar) {
            return ((Calendar) value).getTime();
        }
        if (value instanceof LocalDateTime) {
            return Timestamp.valueOf((LocalDateTime) value);
        }
        if (value instanceof LocalDate) {
            return Timestamp.valueOf(((LocalDate) value).atStartOfDay());
        }
        if (value instanceof LocalTime) {
            return Timestamp.valueOf(((LocalTime) value).atDate(LocalDate.of(1970, 1, 1)));
        }
        // Text of exactly ten characters is read as an ISO date at midnight; other text must be in
        // Timestamp form yyyy-mm-dd hh:mm:ss[.f]. Any runtime failure, including the one a null
        // value causes, becomes a DATETIME conversion error.
        try {
            String s = value.toString().trim();
            return s.length() == 10 ? Timestamp.valueOf(LocalDate.parse(s).atStartOfDay()) : Timestamp.valueOf(s);
        } catch (RuntimeException e) {
            throw conversionFailed(value, "DATETIME");
        }
    }

    /**
     * DATE and DATETIME2 hold the years 1 to 9999.
     */
    public static boolean isNullDate(Date value) {
        int year = local(value).getYear();
        return year < 1 || year > 9999;
    }

    /**
     * DATETIME holds 1753-01-01 to 9999-12-31.
     */
    public static boolean isNullDatetime(Date value) {
        LocalDateTime t = local(value);
        return t.getYear() < 1753 || t.getYear() > 9999;
    }

    /**
     * SMALLDATETIME holds 1900-01-01 to 2079-06-06.
     */
    public static boolean isNullSmallDatetime(Date value) {
        LocalDate d = local(value).toLocalDate();
        // Only the date is tested, so any time on 2079-06-06 counts as in range.
        return d.isBefore(DAY_1900) || d.isAfter(LocalDate.of(2079, 6, 6));
    }

    /**
     * DATE: 3 bytes, days since 0001-01-01.
     */
    public static byte[] toDateBytes(Date value) {
        byte[] b = new byte[4];
        // putInt writes little-endian, so the first three bytes hold the low 24 bits of the day
        // count; 2000-01-01 is 730119 days after 0001-01-01.
        ByteConverter.putInt(b, 0, (int) ChronoUnit.DAYS.between(DAY_ONE, local(value).toLocalDate()));
        return new byte[] {b[0], b[1], b[2]};
    }

    public static byte[] toDatePartBytes(Date value, GregorianCalendar calendar) {
        return toDateBytes(value);
    }

    /**
     * TIME(scale): the time of day in units of 10^-scale seconds, rounded, in 3 (scale 0-2), 4 (3-4) or 5 (5-7) bytes.
     */
    public static byte[] toTimeBytes(Date value, short scale) {
        long unit = (long) Math.pow(10, 9 - scale);
        // unit is the length of one tick in nanoseconds (100 for scale 7). Adding half a unit
        // rounds to the nearest tick, and the modulo turns a time rounded up to midnight back into
        // 0. At scale 0, 12:00:00.6 gives 43201.
        long ticks = (local(value).toLocalTime().toNanoOfDay() + unit / 2) / unit % (NANOS_PER_DAY / unit);
        byte[] b = new byte[8];
        ByteConverter.putLong(b, 0, ticks);
        // Keeps the low 3, 4 or 5 bytes of the little-endian tick count, as the scale requires.
        return java.util.Arrays.copyOf(b, scale <= 2 ? 3 : scale <= 4 ? 4 : 5);
    }

    public static byte[] toTimePartBytes(Date value, GregorianCalendar calendar, short scale) {
        return toTimeBytes(value, scale);
    }

    /**
     * DATETIME: 4 bytes days since 1900-01-01, 4 bytes 1/300 seconds (rounded; a day's end rounds to the next day).
     */
    public static byte[] toDatetimeBytes(Date value) {
        LocalDateTime t = local(value);
        long days = ChronoUnit.DAYS.between(DAY_1900, t.toLocalDate());
        // One tick is 1/300 s, which is 10^7/3 ns, so ticks = nanos×3/10^7, with 5×10^6 added to
        // round half up; 00:00:01.005 gives 302.
        long ticks = (t.toLocalTime().toNanoOfDay() * 3 + 5_000_000) / 10_000_000;
        // A time within half a tick of midnight rounds to 25,920,000 ticks, so it is stored as
        // tick 0 of the next day.
        if (ticks == 300L * 86400) {
            days++;
            ticks = 0;
        }
        byte[] b = new byte[8];
        ByteConverter.putInt(b, 0, (int) days);
        ByteConverter.putInt(b, 4, (int) ticks);
        return b;
    }

    /**
     * SMALLDATETIME: 2 bytes days since 1900-01-01, 2 bytes minutes (rounded to the nearest minute).
     */
    public static byte[] toSmallDatetimeBytes(Date value) {
        LocalDateTime t = local(value);
        long days = ChronoUnit.DAYS.between(DAY_1900, t.toLocalDate());
        // Adding 30 seconds rounds to the nearest minute; 23:59:30 gives 1440, which becomes
        // minute 0 of the next day below.
        long minutes = (t.toLocalTime().toNanoOfDay() + 30_000_000_000L) / 60_000_000_000L;
        if (minutes == 1440) {
            days++;
            minutes = 0;
        }
        byte[] b = new byte[4];
        ByteConverter.putUShort(b, 0, (int) days);
        ByteConverter.putUShort(b, 2, (int) minutes);
        return b;
    }

    public static byte[] temporalToDatetimeBytes(TemporalValue value) {
        return toDatetimeBytes(value.getValue());
    }

    /**
     * The local date and time the value shows (its y-m-d h:m:s.nanos fields).
     */
    static LocalDateTime local(Date value) {
        // A Timestamp keeps its nanoseconds, while a plain Date is rebuilt from its milliseconds;
        // toLocalDateTime reads the fields in the default zone.
        return (value instanceof Timestamp ? (Timestamp) value : new Timestamp(value.getTime())).toLocalDateTime();
    }

    /**
     * The exception is returned rather than thrown, so callers can write throw
     * conversionFailed(...) and the compiler sees that the method ends there.
     */
    private static SqlProtocolException conversionFailed(Object value, String type) {
        return new SqlProtocolException(20, ErrorStrings.conversionFailed(value, type));
    }
}
