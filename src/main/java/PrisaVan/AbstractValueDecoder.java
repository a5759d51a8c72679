/*
 * Decodes length-prefixed column values from a stream into Java objects, built on primitive read
 * methods that subclasses supply. Most decodeX methods read their own length byte, short or int.
 * Where the type allows it, they return null for a zero length or an all-ones marker. They choose
 * between paired readers by comparing version with 112. Encrypted columns share one path: a
 * two-byte length, decryption, an empty-result check, and a reset of the column's data offset and
 * length. Date and time decoders return raw bytes, which the FromBytes methods later turn into
 * java.sql or java.time values through calendars built lazily and kept on the instance.
 */
package PrisaVan;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A collection of methods that know how to convert TDS values to Java objects.
 */
public abstract class AbstractValueDecoder implements TdsReader {
   /**
    * Month lengths for a common year, January first; the array below holds the leap-year lengths,
    * where February has 29 days.
    */
   private static final int[] DAYS_IN_MONTH = new int[] {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
   private static final int[] DAYS_IN_LEAP_MONTH = new int[] {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
   /**
    * Fixed zone with a zero raw offset. Calendars built on it read and write wall-clock fields
    * with no shift.
    */
   static final TimeZone UTC_ZONE = new SimpleTimeZone(0, "UTC");
   /**
    * Negated raw offset of the JVM default zone, taken once at class load. Raw offset excludes
    * daylight saving. Example: a default zone of UTC+2 gives -7,200,000, which decodeTimeFromBytes
    * adds so the resulting Time shows the decoded wall clock in local time.
    */
   static final long localZoneOffset = -TimeZone.getDefault().getRawOffset();
   /**
    * Calendars keyed by offset in minutes, filled on demand by getCalendarForOffset so that each
    * distinct offset builds its zone only once.
    */
   private Hashtable<Integer, GregorianCalendar> calendarsByOffset = new Hashtable();
   /**
    * Cached calendars, each created on first use by its getter. They are shared by every date call
    * on this instance, so each user clears one before setting fields, and nothing carries over
    * from the previous value.
    */
   private GregorianCalendar localCalendar;
   private GregorianCalendar utcCalendar;
   private GregorianCalendar localJulianCalendar;
   private GregorianCalendar utcJulianCalendar;
   private GregorianCalendar localUsCalendar;
   private GregorianCalendar utcUsCalendar;
   /**
    * Scratch array handed to readBytesInto by the eight-byte money path. It is copied before use,
    * so later reads can overwrite it.
    */
   private byte[] buffer = new byte[20];
   /**
    * Decrypts the payloads of encrypted columns, using each column's own encryptionInfo.
    */
   private Decryptor decryptor = new Decryptor();

   protected AbstractValueDecoder() {
   }

   @Override
   public abstract boolean readBit() throws IOException;

   @Override
   public abstract int readUByte() throws IOException;

   @Override
   public abstract int readUShort() throws IOException;

   @Override
   public abstract int readInt() throws IOException;

   @Override
   public abstract long readLong() throws IOException;

   @Override
   public abstract float readReal() throws IOException;

   @Override
   public abstract double readDouble() throws IOException;

   @Override
   public abstract int readShort() throws IOException;

   @Override
   public abstract int readUInt() throws IOException;

   @Override
   public abstract long readInt8() throws IOException;

   @Override
   public abstract float readSmallReal() throws IOException;

   @Override
   public abstract double readFloat8() throws IOException;

   @Override
   public abstract byte[] readBytes(int length) throws IOException;

   /**
    * Fills the given array from offset on. decodeMoneyFixed uses the returned array, while
    * readPlpInto relies only on the bytes landing in column.buffer at pos.
    */
   public abstract byte[] readBytesInto(int length, byte[] buffer, int offset) throws IOException;

   @Override
   public abstract String readString(int length, Charset charset) throws IOException;

   /**
    * The sql_variant date conversions pair the array returned here with column.dataOffset and
    * column.dataLength to locate the value's bytes.
    */
   public abstract byte[] readBytesFor(int length, ColumnData column) throws IOException;

   public abstract void skipValue() throws IOException;

   public abstract int readTypeLength() throws IOException;

   public Object decodeNull(long version) throws Exception {
      return null;
   }

   /**
    * Reads one byte as an unsigned value from 0 to 255 and boxes it as a Short.
    */
   public Object decodeTinyInt(long version) throws Exception {
      return (short)this.readUByte();
   }

   /**
    * Only the lowest bit decides the result, so a byte of 2 decodes as false and 3 as true.
    */
   public Object decodeBit(long version) throws Exception {
      return (this.readUByte() & 1) > 0;
   }

   /**
    * Both readers are cast to short, so the result is always a 16-bit Short whichever branch runs.
    */
   public Object decodeSmallInt(long version) throws Exception {
      return version >= 112L ? (short)this.readUShort() : (short)this.readShort();
   }

   /**
    * Boxes an Integer from readInt for version 112 and above, and from readUInt below it.
    */
   public Object decodeInt(long version) throws Exception {
      return version >= 112L ? this.readInt() : this.readUInt();
   }

   /**
    * Returns the four raw bytes. decodeDateTimeFromBytes turns them into a Timestamp later.
    */
   public Object decodeSmallDateTime(ColumnData column) throws Exception {
      return this.readBytesFor(4, column);
   }

   /**
    * Returns a Float from readReal for version 112 and above, and from readSmallReal otherwise.
    */
   public Object decodeReal(long version) throws Exception {
      return version >= 112L ? this.readReal() : this.readSmallReal();
   }

   /**
    * Decodes an eight-byte value through the money path, so the result is a BigDecimal with scale
    * 4. A raw value of 12345 becomes 1.2345.
    */
   public Object decodeInt8(long version) throws Exception {
      return this.decodeMoneyFixed(version, 8);
   }

   /**
    * Returns the eight raw bytes, which decodeDateTimeFromBytes converts later.
    */
   public Object decodeDateTime8(ColumnData column) throws Exception {
      return this.readBytesFor(8, column);
   }

   public Object decodeDouble(long version) throws Exception {
      return version >= 112L ? this.readDouble() : this.readFloat8();
   }

   /**
    * Decodes four bytes through the money path, giving a BigDecimal with scale 4.
    */
   public Object decodeInt4(long version) throws Exception {
      return this.decodeMoneyFixed(version, 4);
   }

   /**
    * Returns a Long from readLong for version 112 and above, and from readInt8 otherwise.
    */
   public Object decodeLongValue(long version) throws Exception {
      return version >= 112L ? this.readLong() : this.readInt8();
   }

   /**
    * Encrypted columns return the decrypted bytes. Other columns read a one-byte length and hand
    * it to decodeGuid, so only the lengths 0 (null) and 16 are accepted there.
    */
   public byte[] decodeVarBytes(ColumnData column) throws Exception {
      if (column != null && column.encrypted) {
         int length = this.readUShort();
         byte[] payload = this.readBytes(length);
         payload = this.decryptor.decrypt(column.encryptionInfo, payload);
         checkDecrypted(payload, column.columnName);
         // Decrypted data lives in a fresh array, so the column's offset and length are reset to
         // cover that whole array for later conversions.
         column.dataOffset = 0;
         column.dataLength = payload.length;
         return payload;
      } else {
         return this.decodeGuid(column, this.readUByte());
      }
   }

   /**
    * A length of 0 means null. Any length other than 0 or 16 fails with error code 20 before any
    * value bytes are read.
    */
   public byte[] decodeGuid(ColumnData column, int length) throws Exception {
      if (length == 0) {
         return null;
      } else if (length == 16) {
         return this.readBytesFor(length, column);
      } else {
         throw new TdsException(20, ErrorMessages.invalidLength(length, "GUIDTYPE"));
      }
   }

   /**
    * Returns a boxed integer whose width follows the value's byte count. Counts of 1 and 2 give a
    * Short, 4 gives an Integer and 8 gives a Long; any other count is an unsupported type.
    */
   public Object decodeIntN(ColumnData column, long version) throws Exception {
      long value;
      if (column != null && column.encrypted) {
         value = this.readUShort();
         byte[] payload = this.readBytes((int)value);
         payload = this.decryptor.decrypt(column.encryptionInfo, payload);
         checkDecrypted(payload, column.columnName);
         // For encrypted columns the width is the decrypted length, not the length prefix. The
         // whole payload is first combined into one long by the ByteCodec routine the version
         // picks, then narrowed by the cast.
         int size = payload.length;
         if (version >= 112L) {
            value = ByteCodec.toLongLE(payload, 0, size);
         } else {
            value = ByteCodec.toLongBE(payload, 0, size);
         }

         if (size == 1) {
            return (short)value;
         } else if (size == 2) {
            return (short)value;
         } else if (size == 4) {
            return (int)value;
         } else if (size == 8) {
            return value;
         } else {
            throw new TdsException(1, ErrorMessages.unsupportedType("INT(" + size + ")"));
         }
      } else {
         // A single length byte precedes plain values; 0 marks null.
         value = this.readUByte();
         if (value == 0L) {
            return null;
         } else if (value == 1L) {
            return (short)this.readUByte();
         } else if (value == 2L) {
            return version >= 112L ? (short)this.readUShort() : (short)this.readShort();
         } else if (value == 4L) {
            return version >= 112L ? this.readInt() : this.readUInt();
         } else if (value == 8L) {
            return version >= 112L ? this.readLong() : this.readInt8();
         } else {
            throw new TdsException(1, ErrorMessages.unsupportedType("INT(" + value + ")"));
         }
      }
   }

   /**
    * Always throws, reporting DECIMAL and NUMERIC as unsupported with error code 20.
    */
   public Object decodeUnsupportedDecimal() throws Exception {
      throw new TdsException(20, ErrorMessages.unsupportedType("DECIMALTYPE and NUMERICTYPE"));
   }

   /**
    * Returns a Boolean, or null when the one-byte length is 0. Plain values must be exactly one
    * byte long.
    */
   public Object decodeBitN(ColumnData column, long version) throws Exception {
      if (column != null && column.encrypted) {
         long length = this.readUShort();
         byte[] payload = this.readBytes((int)length);
         payload = this.decryptor.decrypt(column.encryptionInfo, payload);
         checkDecrypted(payload, column.columnName);
         column.dataOffset = 0;
         column.dataLength = payload.length;
         // The whole decrypted payload is folded into a long and only its lowest bit is kept, so
         // the payload may be wider than one byte.
         return version >= 112L ? (ByteCodec.toLongLE(payload, 0, payload.length) & 1L) > 0L : (ByteCodec.toLongBE(payload, 0, payload.length) & 1L) > 0L;
      } else {
         long length = this.readUByte();
         if (length == 0L) {
            return null;
         } else if (length == 1L) {
            return (this.readUByte() & 1) > 0;
         } else {
            throw new TdsException(1, ErrorMessages.unsupportedType("BIT(" + length + ")"));
         }
      }
   }

   /**
    * Encrypted values are decoded from the decrypted array by decodeDecimalVar. Plain values are
    * decoded straight from the stream by decodeDecimalFixed, with the one-byte length prefix as
    * their length.
    */
   public Object decodeDecimalN(ColumnData column, long version, short precision, short scale) throws Exception {
      if (column != null && column.encrypted) {
         int length = this.readUShort();
         byte[] payload = this.readBytes(length);
         payload = this.decryptor.decrypt(column.encryptionInfo, payload);
         checkDecrypted(payload, column.columnName);
         column.dataOffset = 0;
         column.dataLength = payload.length;
         return this.decodeDecimalVar(payload, version, payload.length, precision, scale);
      } else {
         return this.decodeDecimalFixed(version, this.readUByte(), precision, scale);
      }
   }

   /**
    * Mirrors decodeDecimalFixed over an in-memory array: payload[0] is the sign and the rest is
    * the magnitude. Version 112 and above treats a sign of 0 as negative; older versions treat a
    * sign of 1 as negative. A length of 0 returns null in both.
    */
   private Object decodeDecimalVar(byte[] payload, long version, int length, short precision, short scale) throws Exception {
      long unscaledValue;
      if (version >= 112L) {
         if (length == 0) {
            return null;
         } else {
            byte sign = payload[0];
            // Five bytes give a 32-bit magnitude read with toLongLE from index 1, which then fits
            // BigDecimal.valueOf.
            if (length == 5) {
               unscaledValue = ByteCodec.toLongLE(payload, 1, 4);
               if (sign == 0) {
                  unscaledValue = -unscaledValue;
               }

               return BigDecimal.valueOf(unscaledValue, scale);
            } else if (length == 9) {
               // Nine bytes give a 64-bit magnitude. The sign byte is passed to BigInteger
               // unchanged unless it is 0, and BigInteger accepts only -1, 0 and 1, so any other
               // sign byte throws NumberFormatException.
               byte[] magnitude = ByteCodec.reverse(payload, 1);
               if (sign == 0) {
                  sign = -1;
               }

               return new BigDecimal(new BigInteger(sign, magnitude), scale);
            } else if (length != 13 && length != 17) {
               throw new TdsException(1, ErrorMessages.unsupportedType("DECIMALN(" + precision + ", " + scale + ")VARLEN: " + length));
            } else {
               byte[] magnitude = new byte[length - 1];
               System.arraycopy(payload, 1, magnitude, 0, length - 1);
               byte[] converted = ByteCodec.reverse(magnitude, 0);
               if (sign == 0) {
                  sign = -1;
               }

               return new BigDecimal(new BigInteger(sign, converted), scale);
            }
         }
      } else if (length == 0) {
         return null;
      } else if (length == 2) {
         byte sign = payload[0];
         unscaledValue = ByteCodec.toLongBE(payload, 1, 1);
         if (sign == 1) {
            unscaledValue = -unscaledValue;
         }

         return BigDecimal.valueOf(unscaledValue, scale);
      } else if (length == 5) {
         byte sign = payload[0];
         unscaledValue = ByteCodec.toLongBE(payload, 1, 4);
         if (sign == 1) {
            unscaledValue = -unscaledValue;
         }

         return BigDecimal.valueOf(unscaledValue, scale);
      } else if (length == 6) {
         // The six-byte form carries a two-byte sign followed by a four-byte magnitude, so the
         // magnitude starts at index 2.
         int sign = (int)ByteCodec.toLongBE(payload, 0, 2);
         unscaledValue = ByteCodec.toLongBE(payload, 2, 4);
         if (sign == 1) {
            unscaledValue = -unscaledValue;
         }

         return BigDecimal.valueOf(unscaledValue, scale);
      } else if (length == 9) {
         byte sign = payload[0];
         unscaledValue = ByteCodec.toLongBE(payload, 1, 8);
         if (sign == 1) {
            unscaledValue = -unscaledValue;
         }

         return BigDecimal.valueOf(unscaledValue, scale);
      } else {
         byte[] converted;
         byte sign;
         if (length != 13 && length != 17) {
            sign = payload[0];
            converted = new byte[length - 1];
            System.arraycopy(payload, 1, converted, 0, length - 1);
            // A sign of 0 maps to signum 1 and a sign of 1 maps to -1. The remaining bytes go to
            // BigInteger in their original order as an unsigned magnitude.
            sign = (byte)(sign == 0 ? 1 : (sign == 1 ? -1 : sign));
            return new BigDecimal(new BigInteger(sign, converted), scale);
         } else {
            sign = payload[0];
            converted = new byte[length - 1];
            System.arraycopy(payload, 1, converted, 0, length - 1);
            sign = (byte)(sign == 0 ? 1 : (sign == 1 ? -1 : sign));
            return new BigDecimal(new BigInteger(sign, converted), scale);
         }
      }
   }

   /**
    * Reads a sign and magnitude of the given total length from the stream and scales it by scale.
    * Example: an older version with length 5, sign 1 and a readUInt result of 12345 at scale 2
    * gives -123.45.
    */
   public Object decodeDecimalFixed(long version, int length, short precision, short scale) throws Exception {
      long unscaledValue;
      if (version >= 112L) {
         if (length == 0) {
            return null;
         } else {
            int sign = this.readUByte();
            if (length == 5) {
               // The mask turns the int into its unsigned 32-bit value, so a readInt result of -2
               // becomes 4294967294 before the sign is applied.
               unscaledValue = 4294967295L & (long)this.readInt();
               if (sign == 0) {
                  unscaledValue = -unscaledValue;
               }

               return BigDecimal.valueOf(unscaledValue, scale);
            } else if (length == 9) {
               // The length - 1 magnitude bytes are passed through ByteCodec.reverse before
               // BigInteger reads them, and a sign byte of 0 becomes signum -1.
               byte[] magnitude = ByteCodec.reverse(this.readBytes(length - 1), 0);
               if (sign == 0) {
                  sign = -1;
               }

               return new BigDecimal(new BigInteger(sign, magnitude), scale);
            } else if (length != 13 && length != 17) {
               throw new TdsException(1, ErrorMessages.unsupportedType("DECIMALN(" + precision + ", " + scale + ")VARLEN: " + length));
            } else {
               byte[] magnitude = ByteCodec.reverse(this.readBytes(length - 1), 0);
               if (sign == 0) {
                  sign = -1;
               }

               return new BigDecimal(new BigInteger(sign, magnitude), scale);
            }
         }
      } else if (length == 0) {
         return null;
      } else if (length == 2) {
         int sign = this.readUByte();
         unscaledValue = this.readUByte();
         if (sign == 1) {
            unscaledValue = -unscaledValue;
         }

         return BigDecimal.valueOf(unscaledValue, scale);
      } else if (length == 5) {
         int sign = this.readUByte();
         unscaledValue = this.readUInt();
         if (sign == 1) {
            unscaledValue = -unscaledValue;
         }

         return BigDecimal.valueOf(unscaledValue, scale);
      } else if (length == 6) {
         // The six-byte form reads a two-byte sign, then a four-byte magnitude.
         int sign = this.readUShort();
         unscaledValue = this.readUInt();
         if (sign == 1) {
            unscaledValue = -unscaledValue;
         }

         return BigDecimal.valueOf(unscaledValue, scale);
      } else if (length == 9) {
         int sign = this.readUByte();
         unscaledValue = this.readInt8();
         if (sign == 1) {
            unscaledValue = -unscaledValue;
         }

         return BigDecimal.valueOf(unscaledValue, scale);
      } else {
         byte[] magnitude;
         byte signum;
         if (length != 13 && length != 17) {
            int sign = this.readUByte();
            magnitude = this.readBytes(length - 1);
            // Wider forms map a sign of 0 to 1 and a sign of 1 to -1. The narrowing cast turns a
            // sign byte of 255 into -1. Any other value makes BigInteger throw
            // NumberFormatException.
            signum = (byte)(sign == 0 ? 1 : (sign == 1 ? -1 : sign));
            return new BigDecimal(new BigInteger(signum, magnitude), scale);
         } else {
            int sign = this.readUByte();
            magnitude = this.readBytes(length - 1);
            signum = (byte)(sign == 0 ? 1 : (sign == 1 ? -1 : sign));
            return new BigDecimal(new BigInteger(signum, magnitude), scale);
         }
      }
   }

   /**
    * Returns a Float for four bytes and a Double for eight. In both the encrypted and the plain
    * path, a length of 0 gives null and any other length is unsupported.
    */
   public Object decodeFloatN(ColumnData column, long version) throws Exception {
      if (column != null && column.encrypted) {
         int length = this.readUShort();
         byte[] payload = this.readBytes(length);
         payload = this.decryptor.decrypt(column.encryptionInfo, payload);
         checkDecrypted(payload, column.columnName);
         column.dataOffset = 0;
         column.dataLength = payload.length;
         length = payload.length;
         if (length == 0) {
            return null;
         } else if (length == 4) {
            if (version >= 112L) {
               return ByteCodec.toFloatLE(payload);
            }
            return ByteCodec.toFloatBE(payload);
         } else if (length == 8) {
            if (version >= 112L) {
               return ByteCodec.toDoubleLE(payload);
            }
            return ByteCodec.toDoubleBE(payload);
         } else {
            throw new TdsException(1, ErrorMessages.unsupportedType("FLTN() VARLEN: " + length));
         }
      } else {
         long length = this.readUByte();
         if (length == 0L) {
            return null;
         } else if (length == 4L) {
            return version >= 112L ? this.readReal() : this.readSmallReal();
         } else if (length == 8L) {
            return version >= 112L ? this.readDouble() : this.readFloat8();
         } else {
            throw new TdsException(1, ErrorMessages.unsupportedType("FLTN() VARLEN: " + length));
         }
      }
   }

   /**
    * Encrypted values are decoded from the decrypted array; plain values use their one-byte length
    * prefix with decodeMoneyFixed.
    */
   public Object decodeMoneyN(ColumnData column, long version) throws Exception {
      if (column != null && column.encrypted) {
         int length = this.readUShort();
         byte[] payload = this.readBytes(length);
         payload = this.decryptor.decrypt(column.encryptionInfo, payload);
         checkDecrypted(payload, column.columnName);
         column.dataOffset = 0;
         column.dataLength = payload.length;
         length = payload.length;
         return this.decodeMoneyBytes(payload, version, length);
      } else {
         return this.decodeMoneyFixed(version, this.readUByte());
      }
   }

   /**
    * Converts four or eight bytes into a BigDecimal with scale 4, so a stored unscaled 100000
    * reads as 10.0000; a length of 0 gives null.
    */
   private Object decodeMoneyBytes(byte[] payload, long version, int length) throws Exception {
      long value;
      if (length == 0) {
         return null;
      } else if (length == 4) {
         if (version >= 112L) {
            value = ByteCodec.toInt32LE(payload, 0);
            return BigDecimal.valueOf(value, 4);
         } else {
            value = ByteCodec.toInt32BE(payload, 0);
            return BigDecimal.valueOf(value, 4);
         }
      } else if (length == 8) {
         if (version >= 112L) {
            // For version 112 and above, each four-byte half is reversed and the first half
            // becomes the high word. The result is a big-endian two's-complement array for
            // BigInteger.
            byte[] payloadCopy = new byte[]{payload[3], payload[2], payload[1], payload[0], payload[7], payload[6], payload[5], payload[4]};
            return new BigDecimal(new BigInteger(payloadCopy), 4);
         } else {
            // Older versions treat the eight bytes as a big-endian two's-complement number, as
            // they stand.
            return new BigDecimal(new BigInteger(payload), 4);
         }
      } else {
         throw new TdsException(1, ErrorMessages.unsupportedType("MONEY()VARLEN: " + length));
      }
   }

   /**
    * Stream form of decodeMoneyBytes. It reads four or eight bytes and returns a BigDecimal with
    * scale 4, or null for length 0.
    */
   private Object decodeMoneyFixed(long version, int length) throws Exception {
      long value;
      if (length == 0) {
         return null;
      } else if (length == 4) {
         if (version >= 112L) {
            value = this.readInt();
            return BigDecimal.valueOf(value, 4);
         } else {
            value = this.readUInt();
            return BigDecimal.valueOf(value, 4);
         }
      } else if (length == 8) {
         if (version >= 112L) {
            // The shared buffer is reused here; the reordered copy built next is a fresh array, so
            // no returned value aliases the buffer.
            byte[] payload = this.readBytesInto(8, this.buffer, 0);
            byte[] payloadCopy = new byte[]{payload[3], payload[2], payload[1], payload[0], payload[7], payload[6], payload[5], payload[4]};
            return new BigDecimal(new BigInteger(payloadCopy), 4);
         } else {
            byte[] payload = this.readBytes(8);
            return new BigDecimal(new BigInteger(payload), 4);
         }
      } else {
         throw new TdsException(1, ErrorMessages.unsupportedType("MONEY()VARLEN: " + length));
      }
   }

   /**
    * Returns raw bytes, four or eight when plain, for later conversion; a length of 0 gives null.
    */
   public Object decodeDateTimeN(ColumnData column) throws Exception {
      if (column != null && column.encrypted) {
         int length = this.readUShort();
         byte[] payload = this.readBytes(length);
         payload = this.decryptor.decrypt(column.encryptionInfo, payload);
         checkDecrypted(payload, column.columnName);
         column.dataOffset = 0;
         column.dataLength = payload.length;
         return payload;
      } else {
         long length = this.readUByte();
         if (length == 0L) {
            return null;
         } else if (length == 4L) {
            return this.readBytesFor(4, column);
         } else if (length == 8L) {
            return this.readBytesFor(8, column);
         } else {
            throw new TdsException(1, ErrorMessages.unsupportedType("DATETIMN(" + length + ")"));
         }
      }
   }

   /**
    * Encrypted values return the decrypted bytes; plain values go through decodeDateFixed with
    * their one-byte length.
    */
   public Object decodeDateN(ColumnData column) throws Exception {
      if (column != null && column.encrypted) {
         int length = this.readUShort();
         byte[] payload = this.readBytes(length);
         payload = this.decryptor.decrypt(column.encryptionInfo, payload);
         checkDecrypted(payload, column.columnName);
         column.dataOffset = 0;
         column.dataLength = payload.length;
         return payload;
      } else {
         return this.decodeDateFixed(column, this.readUByte());
      }
   }

   /**
    * Accepts lengths 3 and 4 only, returning the raw bytes; 0 gives null.
    */
   public Object decodeDateFixed(ColumnData column, int length) throws Exception {
      if (length == 0) {
         return null;
      } else if (length == 3) {
         return this.readBytesFor(3, column);
      } else if (length == 4) {
         return this.readBytesFor(4, column);
      } else {
         throw new TdsException(1, ErrorMessages.unsupportedType("DATENTYPE() VARLEN: " + length));
      }
   }

   /**
    * Returns raw time bytes; the accepted plain lengths 3, 4 and 5 match the three widths
    * readTimeTicks decodes.
    */
   public Object decodeTimeN(ColumnData column, short scale) throws Exception {
      if (column != null && column.encrypted) {
         int length = this.readUShort();
         byte[] payload = this.readBytes(length);
         payload = this.decryptor.decrypt(column.encryptionInfo, payload);
         checkDecrypted(payload, column.columnName);
         column.dataOffset = 0;
         column.dataLength = payload.length;
         return payload;
      } else {
         return this.decodeTimeFixed(column, this.readUByte(), scale);
      }
   }

   /**
    * The scale is used here only in the error text; the length alone decides how many bytes are
    * read.
    */
   public Object decodeTimeFixed(ColumnData column, int length, short scale) throws Exception {
      if (length == 0) {
         return null;
      } else if (length == 3) {
         return this.readBytesFor(3, column);
      } else if (length == 4) {
         return this.readBytesFor(4, column);
      } else if (length == 5) {
         return this.readBytesFor(5, column);
      } else {
         throw new TdsException(1, ErrorMessages.unsupportedType("TIMENTYPE(" + scale + ") VARLEN: " + length));
      }
   }

   /**
    * Has no encrypted branch: it always reads a one-byte length and defers to decodeTime2Fixed.
    */
   public Object decodeTime2N(ColumnData column, short scale) throws Exception {
      return this.decodeTime2Fixed(column, this.readUByte(), scale);
   }

   /**
    * Accepts 6, 7 or 8 bytes, that is a time part of 3, 4 or 5 bytes plus the 3-byte day count
    * that readTime2Parts expects.
    */
   public Object decodeTime2Fixed(ColumnData column, int length, short scale) throws Exception {
      if (length == 0) {
         return null;
      } else if (length == 6) {
         return this.readBytesFor(6, column);
      } else if (length == 7) {
         return this.readBytesFor(7, column);
      } else if (length == 8) {
         return this.readBytesFor(8, column);
      } else {
         throw new TdsException(1, ErrorMessages.unsupportedType("TIMENTYPE(" + scale + ") VARLEN: " + length));
      }
   }

   public Object decodeDateTime2N(ColumnData column, short scale) throws Exception {
      if (column != null && column.encrypted) {
         int length = this.readUShort();
         byte[] payload = this.readBytes(length);
         payload = this.decryptor.decrypt(column.encryptionInfo, payload);
         checkDecrypted(payload, column.columnName);
         column.dataOffset = 0;
         column.dataLength = payload.length;
         return payload;
      } else {
         return this.decodeDateTime2Fixed(column, this.readUByte(), scale);
      }
   }

   /**
    * Same byte layouts as decodeTime2Fixed plus two trailing bytes. The sql_variant branch reads
    * those two bytes as an offset in minutes.
    */
   public Object decodeDateTime2Fixed(ColumnData column, int length, short scale) throws Exception {
      if (length == 0) {
         return null;
      } else {
         // The two trailing bytes are subtracted for the check and added back for the read. A
         // length of 10 becomes 8 and still reads 10 bytes. The error text reports the reduced
         // value.
         length -= 2;
         if (length == 6) {
            return this.readBytesFor(8, column);
         } else if (length == 7) {
            return this.readBytesFor(9, column);
         } else if (length == 8) {
            return this.readBytesFor(10, column);
         } else {
            throw new TdsException(1, ErrorMessages.unsupportedType("DATETIMEOFFSETN(" + scale + ") VARLEN: " + length));
         }
      }
   }

   /**
    * Version 112 and above rejects this type. Older versions read a one-byte length, then that
    * many bytes.
    */
   public Object decodeChar(ColumnData column, long version) throws Exception {
      if (version >= 112L) {
         throw new TdsException(1, ErrorMessages.unsupportedType("CHAR"));
      } else {
         return this.readBytesFor(this.readUByte(), column);
      }
   }

   public Object decodeVarChar(ColumnData column, long version) throws Exception {
      if (version >= 112L) {
         throw new TdsException(1, ErrorMessages.unsupportedType("VARCHAR"));
      } else {
         return this.readBytesFor(this.readUByte(), column);
      }
   }

   /**
    * Same split as decodeChar, but the bytes are read without the column's bookkeeping.
    */
   public Object decodeBinary(long version) throws Exception {
      if (version >= 112L) {
         throw new TdsException(1, ErrorMessages.unsupportedType("BINARY"));
      } else {
         return this.readBytes(this.readUByte());
      }
   }

   public Object decodeVarBinary(long version) throws Exception {
      if (version >= 112L) {
         throw new TdsException(1, ErrorMessages.unsupportedType("VARBINARY"));
      } else {
         return this.readBytes(this.readUByte());
      }
   }

   /**
    * Encrypted values return decrypted bytes. Otherwise, when the version reaches the PLP
    * threshold and typeInfo is 65535, the value is read in chunks by readPlpBytes. Every other
    * case uses a two-byte length.
    */
   public Object decodeVarMax(ColumnData column, long version, long typeInfo) throws Exception {
      if (column != null && column.encrypted) {
         int length = this.readUShort();
         byte[] payload = this.readBytes(length);
         payload = this.decryptor.decrypt(column.encryptionInfo, payload);
         checkDecrypted(payload, column.columnName);
         column.dataOffset = 0;
         column.dataLength = payload.length;
         return payload;
      } else {
         boolean isPlp = version >= 33556850L && typeInfo == 65535L;
         int length;
         if (isPlp) {
            return this.readPlpBytes();
         } else {
            length = this.readUShort();
            // A two-byte length of 0xFFFF marks null; any other length is read as that many bytes.
            return length == '\uffff' ? null : this.readBytes(length);
         }
      }
   }

   /**
    * Unlike its siblings, this reads the two-byte length before checking for encryption, so 0xFFFF
    * yields null even for encrypted columns, and the same length is used to read the ciphertext.
    */
   public Object decodeNVarChar(ColumnData column) throws Exception {
      int length = this.readUShort();
      if (length == '\uffff') {
         return null;
      } else if (column != null && column.encrypted) {
         byte[] value = this.readBytes(length);
         value = this.decryptor.decrypt(column.encryptionInfo, value);
         checkDecrypted(value, column.columnName);
         column.dataOffset = 0;
         column.dataLength = value.length;
         return value;
      } else {
         return this.readBytesFor(length, column);
      }
   }

   /**
    * Version 112 and above uses a two-byte length with 0xFFFF as null. Older versions read a
    * length with readUInt and have no null marker.
    */
   public Object decodeVarBinaryN(ColumnData column, long version) throws Exception {
      if (column != null && column.encrypted) {
         int length = this.readUShort();
         byte[] payload = this.readBytes(length);
         payload = this.decryptor.decrypt(column.encryptionInfo, payload);
         checkDecrypted(payload, column.columnName);
         column.dataOffset = 0;
         column.dataLength = payload.length;
         return payload;
      } else {
         if (version >= 112L) {
            int length = this.readUShort();
            if (length == '\uffff') {
               return null;
            }

            return this.readBytes(length);
         }

         return this.readBytes(this.readUInt());
      }
   }

   /**
    * Same length rules as decodeVarBinaryN, but plain values go through readBytesFor so the
    * column's bookkeeping is kept.
    */
   public Object decodeBigVarChar(long version, ColumnData column) throws Exception {
      if (column != null && column.encrypted) {
         int length = this.readUShort();
         byte[] payload = this.readBytes(length);
         payload = this.decryptor.decrypt(column.encryptionInfo, payload);
         checkDecrypted(payload, column.columnName);
         column.dataOffset = 0;
         column.dataLength = payload.length;
         return payload;
      } else {
         if (version >= 112L) {
            int length = this.readUShort();
            if (length == '\uffff') {
               return null;
            }

            return this.readBytesFor(length, column);
         }

         return this.readBytesFor(this.readUInt(), column);
      }
   }

   /**
    * Encrypted values use a two-byte length with no null marker; plain values treat 0xFFFF as
    * null.
    */
   public Object decodeNChar(ColumnData column) throws Exception {
      if (column != null && column.encrypted) {
         int length = this.readUShort();
         byte[] payload = this.readBytes(length);
         payload = this.decryptor.decrypt(column.encryptionInfo, payload);
         checkDecrypted(payload, column.columnName);
         column.dataOffset = 0;
         column.dataLength = payload.length;
         return payload;
      } else {
         int length = this.readUShort();
         if (length == '\uffff') {
            return null;
         } else {
            return this.readBytesFor(length, column);
         }
      }
   }

   /**
    * Same rules as decodeNChar: a two-byte length, with 0xFFFF as null only in the plain path.
    */
   public Object decodeNText(ColumnData column) throws Exception {
      if (column != null && column.encrypted) {
         int length = this.readUShort();
         byte[] payload = this.readBytes(length);
         payload = this.decryptor.decrypt(column.encryptionInfo, payload);
         checkDecrypted(payload, column.columnName);
         column.dataOffset = 0;
         column.dataLength = payload.length;
         return payload;
      } else {
         int length = this.readUShort();
         if (length == '\uffff') {
            return null;
         } else {
            return this.readBytesFor(length, column);
         }
      }
   }

   /**
    * Version 112 and above reads a four-byte length; older versions read one with readUInt and
    * have no null marker.
    */
   public Object decodeXmlOrText(long version, ColumnData column) throws Exception {
      if (version >= 112L) {
         int length = this.readInt();
         // Masking and then narrowing back to int leaves the value unchanged, so a length of
         // 0xFFFFFFFF still compares equal to -1 and yields null.
         length = (int)((long)length & 4294967295L);
         if (length == -1) {
            return null;
         } else {
            return this.readBytesFor(length, column);
         }
      } else {
         return this.readBytesFor(this.readUInt(), column);
      }
   }

   /**
    * Same length rules as decodeXmlOrText, but the bytes are read without the column's
    * bookkeeping.
    */
   public Object decodeNVarBinary(long version) throws Exception {
      if (version >= 112L) {
         int length = this.readInt();
         length = (int)((long)length & 4294967295L);
         if (length == -1) {
            return null;
         } else {
            return this.readBytes(length);
         }
      } else {
         return this.readBytes(this.readUInt());
      }
   }

   /**
    * Reads a four-byte length regardless of version; all ones (-1) means null.
    */
   public Object decodeTextPointer(ColumnData column) throws Exception {
      int length = this.readInt();
      length = (int)((long)length & 4294967295L);
      if (length == -1) {
         return null;
      } else {
         return this.readBytesFor(length, column);
      }
   }

   /**
    * Decodes a self-describing value: a four-byte total length, a type code, a count of property
    * bytes, the properties, then the data. Each branch subtracts the header bytes it has consumed
    * from the total length to get the data length. Versions below 112 always fail.
    */
   public Object decodeSqlVariant(ColumnData column, long version) throws Exception {
      if (version >= 112L) {
         int length = this.readInt();
         int type = this.readUByte();
         // The property count selects the group of types: 0 for fixed types, 1 for a scale, 2 for
         // precision and scale or a two-byte length, and 7 for a collation plus a length.
         int propertyBytes = this.readUByte();
         if (propertyBytes == 0) {
            switch(type) {
            case 36:
               // The type and property bytes account for the 2 subtracted, so a total of 18 reads
               // the 16 GUID bytes.
               return this.decodeGuid(column, length - 2);
            case 40: {
               Object value = this.decodeDateFixed(column, length - 1 - 1);
               if (value != null) {
                  // Unlike the top-level date decoders, the variant branches convert the raw bytes
                  // right away, starting at the column's data offset.
                  value = this.decodeDateFromBytes((byte[])value, column.dataOffset);
               }

               return value;
            }
            case 48:
               return this.decodeTinyInt(version);
            case 50:
               return this.decodeBit(version);
            case 52:
               return this.decodeSmallInt(version);
            case 56:
               return this.decodeInt(version);
            case 58: {
               Object value = this.decodeSmallDateTime(column);
               if (value != null) {
                  value = this.decodeDateTimeFromBytes((byte[])value, column.dataOffset, column.dataLength, version);
               }

               return value;
            }
            case 59:
               return this.decodeReal(version);
            case 60:
               return this.decodeInt8(version);
            case 61: {
               Object value = this.decodeDateTime8(column);
               if (value != null) {
                  value = this.decodeDateTimeFromBytes((byte[])value, column.dataOffset, column.dataLength, version);
               }

               return value;
            }
            case 62:
               return this.decodeDouble(version);
            case 122:
               return this.decodeInt4(version);
            case 127:
               return this.decodeLongValue(version);
            default:
               break;
            }
         } else if (propertyBytes == 1) {
            // One property byte is the scale. The type, the property count and the scale account
            // for the 3 subtracted before the time readers run.
            int scale = this.readUByte();
            switch(type) {
            case 41: {
               // Time variants convert the raw ticks into a java.sql.Time at once.
               Object value = this.decodeTimeFixed(column, length - 1 - 1 - 1, (short)scale);
               if (value != null) {
                  value = this.decodeTimeFromBytes((byte[])value, column.dataOffset, (short)scale);
               }

               return value;
            }
            case 42: {
               Object value = this.decodeTime2Fixed(column, length - 1 - 1 - 1, (short)scale);
               if (value != null) {
                  value = this.decodeTime2Timestamp((byte[])value, column.dataOffset, (short)scale, -1);
               }

               return value;
            }
            case 43: {
               Object value = this.decodeDateTime2Fixed(column, length - 1 - 1 - 1, (short)scale);
               if (value != null) {
                  // The offset in minutes is read with toInt16LE from the last two bytes of the
                  // value, and the timestamp is built in offset mode.
                  value = this.decodeTime2TimestampZone((byte[])value, column.dataOffset, (short)scale, ByteCodec.toInt16LE((byte[])value, column.dataLength - 2), true);
               }

               return value;
            }
            default:
               break;
            }
         } else if (propertyBytes == 2) {
            // Decimal types carry precision and scale as two property bytes. Binary types carry a
            // two-byte length that is read and discarded. Both subtract 4 header bytes.
            switch(type) {
            case 106:
            case 108:
               short precision = (short)this.readUByte();
               short scale = (short)this.readUByte();
               return this.decodeDecimalFixed(version, length - 1 - 1 - 1 - 1, precision, scale);
            case 165:
            case 173:
               this.readUShort();
               return this.readBytes(length - 1 - 1 - 2);
            default:
               break;
            }
         } else if (propertyBytes == 7) {
            // The length arithmetic allows five bytes for the collation. The two-byte maximum
            // length that follows is read and discarded, leaving length - 9 bytes of text.
            Collation coll = TdsMetadataReader.readCollation(this, version);
            this.readUShort();
            switch(type) {
            case 167:
            case 175:
               // Types 167 and 175 decode with the collation's charset; types 231 and 239 decode
               // with Charsets.UNICODE.
               return this.readString(length - 1 - 5 - 2 - 1, coll.getCharset());
            case 231:
            case 239:
               return this.readString(length - 1 - 5 - 2 - 1, Charsets.UNICODE);
            default:
               break;
            }
         }

         // Any other pairing of type code and property count falls through to here, after its
         // header bytes have been consumed.
         throw new TdsException(1, ErrorMessages.unsupportedVariant(type, propertyBytes));
      } else {
         throw new TdsException(1, ErrorMessages.unsupportedType("SSVARIANTTYPE"));
      }
   }

   /**
    * Reads a chunked value: an eight-byte total length, then chunks each preceded by a four-byte
    * length, ending with a zero-length chunk. A total of -1 means null and -2 means the total is
    * unknown.
    */
   public byte[] readPlpBytes() throws Exception {
      long length = this.readPlpLength();
      if (length == -1L) {
         return null;
      } else {
         byte[] result = null;
         ByteStream byteStream = null;
         // An unknown total collects chunks in a growable ByteStream. A known total preallocates
         // an exact array after checkPlpLength has bounded it to 0 through Integer.MAX_VALUE.
         if (length == -2L) {
            byteStream = new ByteStream();
         } else {
            checkPlpLength(length);
            result = new byte[(int)length];
         }

         int pos = 0;

         long chunkLength;
         // Example: a total of 10 with chunks of 6 and 4 fills positions 0 to 5, then 6 to 9. A
         // 5-byte chunk after the first would fail the check because only 4 bytes remain.
         while((chunkLength = this.readPlpChunkLength()) != 0L) {
            checkPlpChunk(chunkLength, pos, byteStream != null ? -1L : length);
            byte[] chunk = this.readBytes((int)chunkLength);
            if (byteStream != null) {
               byteStream.write(chunk);
            } else {
               // With a known total, chunks summing to less than the total leave the tail of the
               // array as zeros; the array keeps its declared size.
               System.arraycopy(chunk, 0, result, pos, chunk.length);
            }

            pos += chunk.length;
         }

         // Returns either the collected stream contents or the preallocated array.
         return byteStream != null ? byteStream.toByteArray() : result;
      }
   }

   /**
    * Like readPlpBytes, but a known-length value is read into the column's reusable buffer. The
    * returned array may be longer than the value, so callers must use column.dataOffset and
    * column.dataLength.
    */
   public byte[] readPlpInto(ColumnData column) throws Exception {
      long length = this.readPlpLength();
      if (length == -1L) {
         return null;
      } else {
         ByteStream byteStream = null;
         if (length == -2L) {
            byteStream = new ByteStream();
         } else {
            checkPlpLength(length);
            // The buffer starts at 4096 bytes the first time it is needed and is kept on the
            // column across values.
            if (column.buffer == null) {
               column.buffer = new byte[4096];
            }

            // Doubles the buffer until it holds the value; past Integer.MAX_VALUE / 2 it jumps
            // straight to the exact length. Example: a length of 10000 grows 4096 to 8192, then to
            // 16384.
            while(column.buffer.length < (int)length) {
               int newSize = column.buffer.length > Integer.MAX_VALUE / 2 ? (int)length : column.buffer.length * 2;
               column.buffer = new byte[Math.max(newSize, (int)length) > 0 ? newSize : (int)length];
            }

            // The offset is reset before any chunk is copied, because chunks are written from
            // position 0 of the buffer.
            column.dataOffset = 0;
         }

         int pos = 0;

         long chunkLength;
         while((chunkLength = this.readPlpChunkLength()) != 0L) {
            checkPlpChunk(chunkLength, pos, byteStream != null ? -1L : length);
            if (byteStream != null) {
               byte[] chunk = this.readBytes((int)chunkLength);
               byteStream.write(chunk);
               pos += chunk.length;
            } else {
               // Chunks go straight into the column buffer at the running position, with no
               // temporary array.
               this.readBytesInto((int)chunkLength, column.buffer, pos);
               pos = (int)((long)pos + chunkLength);
            }
         }

         byte[] result;
         if (byteStream != null) {
            result = byteStream.toByteArray();
            column.dataOffset = 0;
            column.dataLength = pos;
         } else {
            // The buffer is returned as is; only the first length bytes belong to this value.
            result = column.buffer;
            column.dataLength = (int)length;
         }

         return result;
      }
   }

   /**
    * Rejects negative totals and totals that cannot size a Java array.
    */
   private static void checkPlpLength(long length) throws TdsException {
      if (length < 0L || length > (long)Integer.MAX_VALUE) {
         throw new TdsException(1, ErrorMessages.unsupportedType("PLP VARLEN: " + length));
      }
   }

   /**
    * A total below 0 marks the unknown-length form and skips the remaining-space check. The other
    * checks keep every chunk non-negative and keep pos + chunk within Integer.MAX_VALUE.
    */
   private static void checkPlpChunk(long chunkLength, int pos, long total) throws TdsException {
      if (chunkLength < 0L || chunkLength > (long)Integer.MAX_VALUE - (long)pos || total >= 0L && chunkLength > total - (long)pos) {
         throw new TdsException(1, ErrorMessages.unsupportedType("PLP CHUNK VARLEN: " + chunkLength));
      }
   }

   /**
    * ~0 is the int -1, so the AND leaves the int unchanged, and widening to long sign-extends it.
    * A chunk length with its top bit set therefore arrives negative, and checkPlpChunk rejects it.
    */
   public long readPlpChunkLength() throws IOException {
      return ~0 & this.readInt();
   }

   /**
    * The total is read as a signed long, so the markers -1 and -2 come through as negative values.
    */
   public long readPlpLength() throws IOException {
      return this.readLong();
   }

   /**
    * Always throws; this type is reported as unsupported.
    */
   public Object decodeXml() throws Exception {
      throw new TdsException(1, ErrorMessages.unsupportedType("XMLTYPE"));
   }

   /**
    * Always throws; this type is reported as unsupported.
    */
   public Object decodeUdt() throws Exception {
      throw new TdsException(1, ErrorMessages.unsupportedType("UDTTYPE"));
   }

   /**
    * Turns a three-byte day count into a java.sql.Date at local midnight. Counts of 577813 and
    * above are set directly on the default-cutover calendar. Smaller counts are laid out on a
    * calendar with pure Gregorian rules, and its year, month and day are then set on the
    * default-cutover calendar.
    */
   public final Date decodeDateFromBytes(byte[] payload, int pos) throws Exception {
      // Assembles three bytes with the lowest byte first. The masks drop the sign extension of
      // each Java byte, so bytes 01 00 00 give 1.
      long days = 255L & (long)payload[pos] | '\uff00' & (long)payload[pos + 1] << 8 | 16711680L & (long)payload[pos + 2] << 16;
      // Large counts skip the field copy and go straight to the local calendar, relying on lenient
      // rolling of the day-of-month.
      if (days >= 577813L) {
         GregorianCalendar localCal = this.getLocalCalendar();
         localCal.clear();
         localCal.set(1, 0, (int)(3L + days), 0, 0, 0);
         return new Date(localCal.getTimeInMillis());
      } else {
         int nanos = 0;
         // That calendar's Gregorian change is set to the earliest possible date, so it applies
         // Gregorian leap-year rules to every year. A count of 0 lands on 1 January of year 1
         // under those rules.
         GregorianCalendar julianCal = this.getLocalJulianCalendar();
         julianCal.clear();
         julianCal.set(1, 0, (int)(1L + days), 0, 0, 0);
         julianCal.set(14, nanos / 1000000);
         int year = julianCal.get(1);
         int month = julianCal.get(2);
         int day = julianCal.get(5);
         int hour = julianCal.get(11);
         int minute = julianCal.get(12);
         int second = julianCal.get(13);
         int millisecond = julianCal.get(14);
         // Setting the same fields on the calendar with the default cutover keeps the printed
         // date. The instant in milliseconds may differ from the pure Gregorian one.
         GregorianCalendar usCal = this.getLocalUsCalendar();
         usCal.clear();
         usCal.set(year, month, day, hour, minute, second);
         usCal.set(14, millisecond);
         return new Date(usCal.getTimeInMillis());
      }
   }

   /**
    * Converts time ticks into a java.sql.Time shown in local time, rounding to the nearest
    * millisecond; any failure is rethrown as a TdsException.
    */
   public final Time decodeTimeFromBytes(byte[] payload, int pos, short scale) throws Exception {
      try {
         long ticks = this.readTimeTicks(payload, pos, scale);
         // A tick is 100 ns, so dividing by 10000 gives milliseconds. Adding the negated raw zone
         // offset makes the local rendering show the decoded clock time.
         long millis = localZoneOffset + ticks / 10000L;
         // This is the nanosecond remainder within the millisecond. Example: ticks of 15,005,000
         // give 1500 ms with a remainder of 500,000 ns, which rounds up to 1501 ms.
         int nanos100Rem = (int)(ticks % 10000L) * 100;
         int nanosRem = nanos100Rem % 1000000;
         if (nanosRem >= 500000) {
            ++millis;
         }

         return new Time(millis);
      } catch (Exception e) {
         throw new TdsException(0, ExceptionHelper.describe(e));
      }
   }

   /**
    * Formats ticks as HH:MM:SS with scale fractional digits; a null payload gives null. Example:
    * 452,961,234,567 ticks at scale 3 give "12:34:56.123".
    */
   public String formatTime(byte[] payload, int pos, short scale) {
      if (payload == null) {
         return null;
      } else {
         long ticks = this.readTimeTicks(payload, pos, scale);
         // Ten million ticks make one second; the remainder is the fraction of a second in 100 ns
         // units.
         long nanos100Rem = ticks % 10000000L;
         long totalSeconds = ticks / 10000000L;
         long s = totalSeconds % 60L;
         long m = totalSeconds / 60L % 60L;
         long h = totalSeconds / 60L / 60L;
         String time = (h < 10L ? "0" + h + ":" : h + ":") + (m < 10L ? "0" + m + ":" : m + ":") + (s < 10L ? "0" + s : s + "");
         if (scale > 0) {
            // Padding to seven digits keeps leading zeros in the fraction before it is cut to
            // scale digits, so 500 ticks at scale 3 print ".000".
            String nanos100String = String.format("%07d", nanos100Rem);
            time = time + "." + nanos100String.substring(0, scale);
         }

         return time;
      }
   }

   /**
    * Reads 3 bytes for scales 0 to 2, 4 bytes for scales 3 and 4, and 5 bytes above that, lowest
    * byte first. The value is then scaled by 10^(7 - scale) to 100 ns ticks. Example: scale 3 with
    * a raw value of 1500 gives 15,000,000 ticks, which is 1.5 s.
    */
   private long readTimeTicks(byte[] payload, int pos, short scale) {
      long ticks;
      if (scale <= 2) {
         ticks = 255L & (long)payload[pos] | '\uff00' & (long)payload[pos + 1] << 8 | 16711680L & (long)payload[pos + 2] << 16;
      } else if (scale <= 4) {
         ticks = 255L & (long)payload[pos] | '\uff00' & (long)payload[pos + 1] << 8 | 16711680L & (long)payload[pos + 2] << 16 | 4278190080L & (long)payload[pos + 3] << 24;
      } else {
         ticks = 255L & (long)payload[pos] | '\uff00' & (long)payload[pos + 1] << 8 | 16711680L & (long)payload[pos + 2] << 16 | 4278190080L & (long)payload[pos + 3] << 24 | 1095216660480L & (long)payload[pos + 4] << 32;
      }

      // The scaling passes through a double, and the cast back to long truncates.
      ticks = (long)((double)ticks * Math.pow(10.0D, (double)(7 - scale)));
      return ticks;
   }

   /**
    * Builds a local-time Timestamp from a day count since 1900-01-01 plus a millisecond part; the
    * calendar's lenient rolling absorbs values past a day.
    */
   public final Timestamp decodeDateTimeFromBytes(byte[] payload, int pos, int length, long version) throws Exception {
      try {
         int[] parts = readDateTimeParts(payload, pos, length, version);
         int days = parts[0];
         int millis = parts[1];
         Calendar localCal = this.getLocalCalendar();
         localCal.clear();
         // Day-of-month 1 + days rolls forward across months and years, so days = 31 gives 1
         // February 1900.
         localCal.set(1900, 0, 1 + days, 0, 0, 0);
         localCal.set(14, millis);
         return new Timestamp(localCal.getTimeInMillis());
      } catch (Exception e) {
         throw new TdsException(0, ExceptionHelper.describe(e));
      }
   }

   /**
    * Splits a date-time into days and milliseconds. Each half is read with the LE or BE ByteCodec
    * routine chosen by version. A distance of exactly four bytes from pos to length selects the
    * short form; anything else is read as the long form.
    */
   private static int[] readDateTimeParts(byte[] payload, int pos, int length, long version) throws TdsException {
      int days;
      int millis;
      try {
         // In the short form, the first two bytes are an unsigned day count and the next two are
         // minutes, converted to milliseconds.
         if (length - pos == 4) {
            if (version >= 112L) {
               days = ByteCodec.toInt16LE(payload, pos) & 0xFFFF;
               millis = ByteCodec.toInt16LE(payload, pos + 2) * 60 * 1000;
            } else {
               days = ByteCodec.toInt16BE(payload, pos) & 0xFFFF;
               millis = ByteCodec.toInt16BE(payload, pos + 2) * 60 * 1000;
            }
         } else if (version >= 112L) {
            days = ByteCodec.toInt32LE(payload, pos);
            // In the long form, the second int counts units of 1/300 s. Multiplying by 10, adding
            // 1 and dividing by 3 rounds to milliseconds: 300 gives 1000, 1 gives 3 and 2 gives 7.
            millis = (ByteCodec.toInt32LE(payload, pos + 4) * 10 + 1) / 3;
         } else {
            days = ByteCodec.toInt32BE(payload, pos);
            millis = (ByteCodec.toInt32BE(payload, pos + 4) * 10 + 1) / 3;
         }
      } catch (Exception e) {
         throw new TdsException(0, ExceptionHelper.describe(e));
      }

      return new int[]{days, millis};
   }

   /**
    * Reads the time ticks with the same widths as readTimeTicks, then a three-byte day count right
    * after them. It returns the days and the nanoseconds of the day.
    */
   private long[] readTime2Parts(byte[] payload, int pos, short scale) throws TdsException {
      long nanos;
      long days;
      try {
         long ticks;
         int datePos;
         if (scale <= 2) {
            ticks = 255L & (long)payload[pos] | '\uff00' & (long)payload[pos + 1] << 8 | 16711680L & (long)payload[pos + 2] << 16;
            datePos = pos + 3;
         } else if (scale <= 4) {
            ticks = 255L & (long)payload[pos] | '\uff00' & (long)payload[pos + 1] << 8 | 16711680L & (long)payload[pos + 2] << 16 | 4278190080L & (long)payload[pos + 3] << 24;
            datePos = pos + 4;
         } else {
            ticks = 255L & (long)payload[pos] | '\uff00' & (long)payload[pos + 1] << 8 | 16711680L & (long)payload[pos + 2] << 16 | 4278190080L & (long)payload[pos + 3] << 24 | 1095216660480L & (long)payload[pos + 4] << 32;
            datePos = pos + 5;
         }

         // Scaled ticks times 100 give nanoseconds. For scale 7 no scaling happens, and each raw
         // unit adds 100 ns.
         nanos = (long)((double)ticks * Math.pow(10.0D, (double)(7 - scale))) * 100L;
         // The day count starts where the time part ended: 3, 4 or 5 bytes after pos, depending on
         // scale.
         days = 255L & (long)payload[datePos] | '\uff00' & (long)payload[datePos + 1] << 8 | 16711680L & (long)payload[datePos + 2] << 16;
      } catch (Exception e) {
         throw new TdsException(0, ExceptionHelper.describe(e));
      }

      return new long[]{days, nanos};
   }

   /**
    * Static java.time variant of decodeDateTimeFromBytes. It has no zone or calendar and counts
    * days from 1900-01-01 in the ISO calendar.
    */
   public static LocalDateTime decodeDateTimeJava(byte[] payload, int pos, int length, long version) throws Exception {
      try {
         int[] parts = readDateTimeParts(payload, pos, length, version);
         int days = parts[0];
         int millis = parts[1];
         LocalDate date = LocalDate.of(1900, 1, 1).plusDays((long)days);
         LocalDateTime result;
         // A zero millisecond part yields midnight directly.
         if (millis == 0L) {
            result = LocalDateTime.of(date, LocalTime.MIN);
         } else {
            long nanos = millis * 1000000L;
            // Millisecond parts past the end of the day roll into the following days through
            // plusNanos, where LocalTime.ofNanoOfDay would throw.
            if (nanos > LocalTime.MAX.toNanoOfDay()) {
               result = LocalDateTime.of(date, LocalTime.MIN).plusNanos(nanos);
            } else {
               result = LocalDateTime.of(date, LocalTime.ofNanoOfDay(nanos));
            }
         }

         return result;
      } catch (Exception e) {
         throw new TdsException(0, ExceptionHelper.describe(e));
      }
   }

   /**
    * An offset of -1 is the marker for local time; any other value decodes in offset mode.
    */
   public final Timestamp decodeTime2Timestamp(byte[] payload, int pos, short scale, int offsetMins) throws Exception {
      return this.decodeTime2TimestampZone(payload, pos, scale, offsetMins, offsetMins != -1);
   }

   /**
    * Builds a Timestamp from a day count since year 1 plus the time of day, then sets its
    * nanoseconds from the full sub-second value. Offset mode sets the fields in UTC; local mode
    * uses the default zone.
    */
   public final Timestamp decodeTime2TimestampZone(byte[] payload, int pos, short scale, int offsetMins, boolean isOffset) throws Exception {
      try {
         long[] parts = this.readTime2Parts(payload, pos, scale);
         long days = parts[0];
         long nanosOfDay = parts[1];
         // Only the sub-second part is kept here. setNanos at the end replaces the millisecond
         // fraction the calendars produced.
         int nanos = (int)(nanosOfDay % 1000000000L);
         Timestamp timestamp;
         // The same 577813 split as decodeDateFromBytes: large counts go straight to the
         // default-cutover calendar of the chosen zone.
         if (days >= 577813L) {
            GregorianCalendar cal;
            // The fields are set on the UTC calendar. The offset calendar is then loaded with that
            // instant and read back, so the Timestamp carries the UTC-based instant.
            if (isOffset) {
               cal = this.getUtcCalendar();
               cal.clear();
               cal.set(1, 0, (int)(3L + days), 0, 0, 0);
               cal.set(14, (int)(nanosOfDay / 1000000L));
               GregorianCalendar offsetCal = this.getCalendarForOffset(offsetMins);
               offsetCal.clear();
               offsetCal.setTimeInMillis(cal.getTimeInMillis());
               timestamp = new Timestamp(offsetCal.getTimeInMillis());
            } else {
               cal = this.getLocalCalendar();
               cal.clear();
               cal.set(1, 0, (int)(3L + days), 0, 0, 0);
               cal.set(14, (int)(nanosOfDay / 1000000L));
               timestamp = new Timestamp(cal.getTimeInMillis());
            }
         } else {
            // Small counts are laid out with pure Gregorian rules, and the fields are then copied
            // into the default-cutover calendar of the same zone, as in decodeDateFromBytes.
            GregorianCalendar julianCal = isOffset ? this.getUtcJulianCalendar() : this.getLocalJulianCalendar();
            GregorianCalendar usCal = isOffset ? this.getUtcUsCalendar() : this.getLocalUsCalendar();
            julianCal.clear();
            julianCal.set(1, 0, (int)(1L + days), 0, 0, 0);
            julianCal.set(14, (int)(nanosOfDay / 1000000L));
            int year = julianCal.get(1);
            int month = julianCal.get(2);
            int day = julianCal.get(5);
            int hour = julianCal.get(11);
            int minute = julianCal.get(12);
            int second = julianCal.get(13);
            int millisecond = julianCal.get(14);
            if (isOffset) {
               usCal.clear();
               usCal.set(year, month, day, hour, minute, second);
               usCal.set(14, millisecond);
               Calendar offsetCal = this.getCalendarForOffset(offsetMins);
               offsetCal.clear();
               offsetCal.setTimeInMillis(usCal.getTimeInMillis());
               timestamp = new Timestamp(offsetCal.getTimeInMillis());
            } else {
               usCal.clear();
               usCal.set(year, month, day, hour, minute, second);
               usCal.set(14, millisecond);
               timestamp = new Timestamp(usCal.getTimeInMillis());
            }
         }

         // nanos is below one billion, so setNanos accepts it; the whole seconds come from the
         // calendar instant.
         timestamp.setNanos(nanos);
         return timestamp;
      } catch (Exception e) {
         throw new TdsException(0, ExceptionHelper.describe(e));
      }
   }

   /**
    * java.time variant of the time-and-date form. It counts days from 0001-01-01 in the ISO
    * calendar, with no zone and no cutover handling.
    */
   public final LocalDateTime decodeDateTime2Java(byte[] payload, int pos, short scale) throws Exception {
      try {
         long[] parts = this.readTime2Parts(payload, pos, scale);
         long days = parts[0];
         long nanos = parts[1];
         // The ISO calendar applies Gregorian rules to all years, so there is no split at a
         // cutover here.
         LocalDate date = LocalDate.of(1, 1, 1).plusDays(days);
         LocalDateTime result;
         if (nanos == 0L) {
            result = LocalDateTime.of(date, LocalTime.MIN);
         } else {
            result = LocalDateTime.of(date, LocalTime.ofNanoOfDay(nanos));
         }

         return result;
      } catch (Exception e) {
         throw new TdsException(0, ExceptionHelper.describe(e));
      }
   }

   /**
    * Builds a UUID from 16 bytes at pos. The first four bytes are reversed, the next two pairs are
    * each swapped, and the last eight are taken in order. So payload[pos + 3] becomes the top byte
    * of mostSigBits and payload[pos + 15] the bottom byte of leastSigBits.
    */
   public UUID decodeUuid(byte[] payload, int pos) throws Exception {
      // Each byte is widened, shifted into place and masked to its own eight bits, so sign
      // extension from negative bytes cannot spill into higher bytes.
      long mostSigBits = -72057594037927936L & (long)payload[pos + 3] << 56 | 71776119061217280L & (long)payload[pos + 2] << 48 | 280375465082880L & (long)payload[pos + 1] << 40 | 1095216660480L & (long)payload[pos + 0] << 32 | 4278190080L & (long)payload[pos + 5] << 24 | 16711680L & (long)payload[pos + 4] << 16 | '\uff00' & (long)payload[pos + 7] << 8 | 255L & (long)payload[pos + 6];
      long leastSigBits = -72057594037927936L & (long)payload[pos + 8] << 56 | 71776119061217280L & (long)payload[pos + 9] << 48 | 280375465082880L & (long)payload[pos + 10] << 40 | 1095216660480L & (long)payload[pos + 11] << 32 | 4278190080L & (long)payload[pos + 12] << 24 | 16711680L & (long)payload[pos + 13] << 16 | '\uff00' & (long)payload[pos + 14] << 8 | 255L & (long)payload[pos + 15];
      return new UUID(mostSigBits, leastSigBits);
   }

   /**
    * Lazily creates the default-zone calendar with the US locale and lenient fields, so
    * out-of-range day or millisecond values roll over instead of throwing.
    */
   private GregorianCalendar getLocalCalendar() {
      if (this.localCalendar == null) {
         this.localCalendar = new GregorianCalendar(TimeZone.getDefault(), Locale.US);
         this.localCalendar.setLenient(true);
         this.localCalendar.clear();
      }

      return this.localCalendar;
   }

   private GregorianCalendar getUtcCalendar() {
      if (this.utcCalendar == null) {
         this.utcCalendar = new GregorianCalendar(UTC_ZONE, Locale.US);
         this.utcCalendar.setLenient(true);
         this.utcCalendar.clear();
      }

      return this.utcCalendar;
   }

   /**
    * A Gregorian change at the earliest possible date makes this calendar use Gregorian rules for
    * every year.
    */
   private GregorianCalendar getLocalJulianCalendar() {
      if (this.localJulianCalendar == null) {
         this.localJulianCalendar = new GregorianCalendar(TimeZone.getDefault(), Locale.US);
         this.localJulianCalendar.setLenient(true);
         this.localJulianCalendar.clear();
         this.localJulianCalendar.setGregorianChange(new java.util.Date(Long.MIN_VALUE));
      }

      return this.localJulianCalendar;
   }

   private GregorianCalendar getUtcJulianCalendar() {
      if (this.utcJulianCalendar == null) {
         this.utcJulianCalendar = new GregorianCalendar(UTC_ZONE, Locale.US);
         this.utcJulianCalendar.setLenient(true);
         this.utcJulianCalendar.clear();
         this.utcJulianCalendar.setGregorianChange(new java.util.Date(Long.MIN_VALUE));
      }

      return this.utcJulianCalendar;
   }

   /**
    * This calendar copies the cutover of a freshly built default GregorianCalendar, so old dates
    * follow the library's standard Julian and Gregorian switch.
    */
   private GregorianCalendar getLocalUsCalendar() {
      if (this.localUsCalendar == null) {
         this.localUsCalendar = new GregorianCalendar(TimeZone.getDefault(), Locale.US);
         this.localUsCalendar.setLenient(true);
         this.localUsCalendar.clear();
         this.localUsCalendar.setGregorianChange((new GregorianCalendar(Locale.US)).getGregorianChange());
      }

      return this.localUsCalendar;
   }

   private GregorianCalendar getUtcUsCalendar() {
      if (this.utcUsCalendar == null) {
         this.utcUsCalendar = new GregorianCalendar(UTC_ZONE, Locale.US);
         this.utcUsCalendar.setLenient(true);
         this.utcUsCalendar.clear();
         this.utcUsCalendar.setGregorianChange((new GregorianCalendar(Locale.US)).getGregorianChange());
      }

      return this.utcUsCalendar;
   }

   /**
    * Returns a calendar in a fixed zone whose raw offset is offsetMins * 60,000 ms, so 330 gives
    * 19,800,000. The first lookup runs without the lock. A miss is checked again inside the lock
    * before a new calendar is created and stored.
    */
   private GregorianCalendar getCalendarForOffset(int offsetMins) {
      GregorianCalendar calendar;
      if (this.calendarsByOffset.containsKey(offsetMins)) {
         calendar = this.calendarsByOffset.get(offsetMins);
      } else {
         // Rechecking under the lock keeps two callers that miss at the same time from both
         // storing a calendar for the same offset.
         synchronized(this.calendarsByOffset) {
            if (this.calendarsByOffset.containsKey(offsetMins)) {
               calendar = this.calendarsByOffset.get(offsetMins);
            } else {
               calendar = new GregorianCalendar(new SimpleTimeZone(offsetMins * 60 * 1000, ""), Locale.US);
               this.calendarsByOffset.put(offsetMins, calendar);
            }
         }
      }

      return calendar;
   }

   /**
    * Treats a null or empty decryption result as a failure and names the column in the message, so
    * an encrypted value never decodes to an empty array.
    */
   private static void checkDecrypted(byte[] value, String columnName) throws DataException {
      if (value == null || value.length == 0) {
         throw ErrorFactory.dataError("Decrypt the '{0}' col data failed.", columnName);
      }
   }
}
