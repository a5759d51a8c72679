package PrisaVan;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.TimeZone;

/**
 * The patterns date and time values are written in when they are bound into SQL text: date-times, dates
 * and times (ISO forms when null), in a time zone (the local one when null).
 */
public class DateFormatOptions {
    private final String datetimeFormat;
    private final String dateFormat;
    private final String timeFormat;
    private final TimeZone timeZone;

    public DateFormatOptions(String datetimeFormat, String dateFormat, String timeFormat, TimeZone timeZone) {
        this.datetimeFormat = datetimeFormat == null ? "yyyy-MM-dd HH:mm:ss.SSS" : datetimeFormat;
        this.dateFormat = dateFormat == null ? "yyyy-MM-dd" : dateFormat;
        this.timeFormat = timeFormat == null ? "HH:mm:ss.SSS" : timeFormat;
        this.timeZone = timeZone == null ? TimeZone.getDefault() : timeZone;
    }

    /**
     * The text of a java.util.Date (java.sql.Date and Time by their own patterns) or a java.time value.
     */
    public String format(Object value) {
        String pattern = value instanceof java.sql.Date || value instanceof LocalDate ? this.dateFormat
            : value instanceof java.sql.Time || value instanceof LocalTime ? this.timeFormat : this.datetimeFormat;
        if (value instanceof Date) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setTimeZone(this.timeZone);
            return format.format((Date) value);
        }
        if (value instanceof LocalDate) {
            value = ((LocalDate) value).atStartOfDay();
        } else if (value instanceof LocalTime) {
            value = ((LocalTime) value).atDate(LocalDate.of(1900, 1, 1));
        } else if (!(value instanceof LocalDateTime)) {
            return DateTimeFormatter.ofPattern(pattern).withZone(this.timeZone.toZoneId()).format((TemporalAccessor) value);
        }
        return DateTimeFormatter.ofPattern(pattern).format((LocalDateTime) value);
    }
}
