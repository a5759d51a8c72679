/*
 * Static decoders that turn TDS value bytes from a TdsReader into Java objects, roughly one per
 * wire type. Most take a protocol version and switch between current and legacy byte readers at
 * version 112. Variable-length types first read a length prefix whose zero, 65535 or -1 value
 * (depending on the prefix width) means SQL NULL, and unaccepted widths raise a TdsException.
 * readVariant reads a variant header and dispatches to the fixed or length-taking readers, while
 * readPlpBytes assembles chunked values. Every successful read advances the shared reader, so
 * calls must follow the stream's column order.
 */
package PrisaVan;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Class of methods that specialize in reading the TDS value data.
 */
public class TdsValueReader {

    public static Object readNull(TdsReader tds, long version) throws Exception {
        return null;
    }

    /**
     * Widens the unsigned byte to Short, so 255 stays 255 instead of becoming -1 as a signed byte
     * would.
     */
    public static Object readTinyInt(TdsReader tds, long version) throws Exception {
        return (short) tds.readUInt8();
    }

    /**
     * Only the lowest bit counts: a byte of 3 yields true and 2 yields false.
     */
    public static Object readBit(TdsReader tds, long version) throws Exception {
        return (tds.readUInt8() & 0x1) > 0;
    }

    /**
     * The short cast makes the 16-bit value signed, so a raw 65535 on the newer path returns -1.
     */
    public static Object readSmallInt(TdsReader tds, long version) throws Exception {
        return version >= 112L ?
            (short) tds.readUInt16() : (short) tds.readLegacyInt16();
    }

    public static Object readInt(TdsReader tds, long version) throws Exception {
        return version >= 112L ?
            tds.readInt32() : tds.readLegacyInt32();
    }

    /**
     * Four raw bytes go to TimeDecoder, and the resulting calendar's instant becomes a Timestamp.
     */
    public static Object readSmallDateTime(TdsReader tds, long version) throws Exception {
        Calendar cal = TimeDecoder.decodeSmallDateTime(tds.readBytes(4), version);
        return new Timestamp(cal.getTimeInMillis());
    }

    public static Object readBigInt(TdsReader tds, long version) throws Exception {
        return version >= 112L ?
            tds.readInt64() : tds.readLegacyInt64();
    }

    /**
     * Reuses the shared money decoder with a fixed width of eight bytes; smallmoney below uses
     * four.
     */
    public static Object readMoney(TdsReader tds, long version) throws Exception {
        return readMoneyValue(tds, version, 8);
    }

    /**
     * Eight bytes go to the full date-time decoder rather than the four-byte small one.
     */
    public static Object readDateTime(TdsReader tds, long version) throws Exception {
        Calendar cal = TimeDecoder.decodeDateTime(tds.readBytes(8), version);
        return new Timestamp(cal.getTimeInMillis());
    }

    /**
     * Returns a Double here, while readReal below returns a Float.
     */
    public static Object readFloat(TdsReader tds, long version) throws Exception {
        return version >= 112L ?
            tds.readDouble() : tds.readLegacyDouble();
    }

    public static Object readSmallMoney(TdsReader tds, long version) throws Exception {
        return readMoneyValue(tds, version, 4);
    }

    public static Object readReal(TdsReader tds, long version) throws Exception {
        return version >= 112L ?
            tds.readFloat() : tds.readLegacyFloat();
    }

    /**
     * Reads a one-byte length and then the GUID body of that length.
     */
    public static Object readGuid(TdsReader tds) throws Exception {
        return readGuidWithLength(tds, tds.readUInt8());
    }

    /**
     * Zero means NULL and 16 bytes are decoded; any other length fails with error code 20 before
     * any body bytes are read.
     */
    public static Object readGuidWithLength(TdsReader tds, int len) throws Exception {
        if (len == 0) {
            return null;
        }

        if (len == 16) {
            return TimeDecoder.decodeGuid(tds.readBytes(len));
        }

        throw new TdsException(20, ErrorMessages.invalidLength(len, "GUIDTYPE"));
    }

    /**
     * A one-byte length picks the width, so the Java type varies: 0 is NULL, 1 gives Short from an
     * unsigned byte, 2 a Short, 4 an Integer, 8 a Long. A length such as 3 raises a TdsException.
     */
    public static Object readIntN(TdsReader tds, long version) throws Exception {
        int len = tds.readUInt8();
        if (len == 0) {
            return null;
        } else if (len == 1) {
            return (short) tds.readUInt8();
        } else if (len == 2) {
            return version >= 112L ?
                (short) tds.readUInt16() : (short) tds.readLegacyInt16();
        } else if (len == 4) {
            return version >= 112L ?
                tds.readInt32() : tds.readLegacyInt32();
        } else if (len == 8) {
            return version >= 112L ?
                tds.readInt64() : tds.readLegacyInt64();
        } else {
            throw new TdsException(1, ErrorMessages.notSupported("INT(" + len + ")"));
        }
    }

    /**
     * Always throws and consumes no bytes from the reader.
     */
    public static Object readDecimalTypeError(TdsReader tds) throws Exception {
        throw new TdsException(20, ErrorMessages.notSupported("DECIMALTYPE and NUMERICTYPE"));
    }

    /**
     * Zero length is NULL, and one byte gives a Boolean from its low bit; longer lengths are
     * rejected.
     */
    public static Object readBitN(TdsReader tds) throws Exception {
        int len = tds.readUInt8();
        if (len == 0) {
            return null;
        }

        if (len == 1) {
            return (tds.readUInt8() & 0x1) > 0;
        }

        throw new TdsException(1, ErrorMessages.notSupported("BIT(" + len + ")"));
    }

    /**
     * Reads the one-byte length prefix, then hands off to readDecimalN with the caller's precision
     * and scale.
     */
    public static Object readDecimalWithScale(TdsReader tds, long version,
            short precision, short scale) throws Exception {
        return readDecimalN(tds, version, tds.readUInt8(), precision, scale);
    }

    /**
     * len counts the sign byte plus the magnitude bytes. scale sets the decimal places of the
     * result, and precision appears only in error text.
     */
    public static Object readDecimalN(TdsReader tds, long version, int len, 
            short precision, short scale) throws Exception {
        if (version >= 112L) {
            if (len == 0) {
                return null;
            } else {
                // Newer versions use sign 0 for negative. Example: len 5, sign 0, integer 12345,
                // scale 2 gives -123.45.
                int sign = tds.readUInt8();
                long val;

                if (len == 5) {
                    val = tds.readInt32();
                    return BigDecimal.valueOf(
                        sign == 0 ? -val : val, scale);
                } else if (len == 9) {
                    // The eight little-endian bytes are reversed into the big-endian order
                    // BigInteger expects and used as an unsigned magnitude.
                    byte[] arr = ByteCodec.reverse(tds.readBytes(8), 0);
                    return new BigDecimal(new BigInteger(sign == 0 ? -1 : 1, arr), scale);
                } else if (len == 13 || len == 17) {
                    // For 12 or 16 magnitude bytes, a sign byte of 1 passes through as signum 1. A
                    // sign byte above 1 makes the BigInteger constructor throw
                    // NumberFormatException.
                    byte[] arr = ByteCodec.reverse(tds.readBytes(len - 1), 0);
                    return new BigDecimal(
                        new BigInteger(
                            sign == 0 ? -1 : sign, arr), scale);
                } else {
                    throw new TdsException(1, 
                        ErrorMessages.notSupported("DECIMALN(" + precision + 
                            ", " + scale + ")VARLEN: " + len));
                }
            }
        }
        else {
            // Older protocol versions
            if (len == 0) {
                return null;
            }

            // Older versions flip the convention, so sign 1 means negative. Example: len 2, sign
            // 1, magnitude 7, scale 1 gives -0.7.
            if (len == 2) {
                int sign = tds.readUInt8();
                long val = tds.readUInt8();
                return BigDecimal.valueOf(sign == 1 ? -val : val, scale);
            }

            if (len == 5) {
                int sign = tds.readUInt8();
                long val = tds.readLegacyInt32();
                return BigDecimal.valueOf(sign == 1 ? -val : val, scale);
            }

            // Here the sign takes two bytes, so the six bytes split into a 2-byte sign and a
            // 4-byte integer.
            if (len == 6) {
                int sign = tds.readLegacyInt16();
                long val = tds.readLegacyInt32();
                return BigDecimal.valueOf(sign == 1 ? -val : val, scale);
            }

            if (len == 9) {
                int sign = tds.readUInt8();
                long val = tds.readLegacyInt64();
                return BigDecimal.valueOf(sign == 1 ? -val : val, scale);
            }
            // The magnitude bytes are used in received order without reversal; sign 0 maps to
            // positive and 1 to negative.
            if (len == 13 || len == 17) {
                int sign = tds.readUInt8();
                byte[] arr = tds.readBytes(len - 1);
                return new BigDecimal(
                    new BigInteger(
                        sign == 0 ? 1 : sign == 1 ? -1 : sign, arr), scale);
            }

            // Any other length follows the same route as 13 and 17 instead of raising an error,
            // reading len - 1 magnitude bytes.
            int sign = tds.readUInt8();
            byte[] arr = tds.readBytes(len - 1);
            return new BigDecimal(
                new BigInteger(
                    sign == 0 ? 1 : sign == 1 ? -1 : sign, arr), scale);
        }
    }

    /**
     * Length 4 yields a Float and 8 a Double; 0 is NULL and other widths are rejected.
     */
    public static Object readFloatN(TdsReader tds, long version) throws Exception {
        int len = tds.readUInt8();
        if (len == 0) {
            return null;
        }

        if (len == 4) {
            return version >= 112L ?
                tds.readFloat() : tds.readLegacyFloat();
        }

        if (len == 8) {
            return version >= 112L ?
                tds.readDouble() : tds.readLegacyDouble();
        }

        throw new TdsException(1, ErrorMessages.notSupported("FLTN() VARLEN: " + len));

    }

    /**
     * The width comes from the stream, so any value other than 0, 4 or 8 ends in readMoneyValue's
     * exception.
     */
    public static Object readMoneyN(TdsReader tds, long version) throws Exception {
        int len = tds.readUInt8();
        return readMoneyValue(tds, version, len);
    }

    /**
     * len is the value width. Width 4 reads a 32-bit integer with four implied decimal places, so
     * 123456 becomes 12.3456; width 8 reads a 64-bit amount; 0 is NULL.
     */
    private static Object readMoneyValue(TdsReader tds, long version, int len) throws Exception {
        if (len == 0) {
            return null;
        } else if (len == 4) {
            return version >= 112L ?
                BigDecimal.valueOf(tds.readInt32(), 4) :
                BigDecimal.valueOf(tds.readLegacyInt32(), 4);
        } else if (len == 8) {
            if (version >= 112L) {
                // Each four-byte half is reversed in place, giving byte order 3,2,1,0,7,6,5,4, so
                // the first received half becomes the high part. The result is read as a
                // big-endian two's-complement number scaled by four places.
                byte[] buf = tds.readBytes(8);
                byte[] reversed = new byte[8];
                reversed[0] = buf[3];
                reversed[1] = buf[2];
                reversed[2] = buf[1];
                reversed[3] = buf[0];
                reversed[4] = buf[7];
                reversed[5] = buf[6];
                reversed[6] = buf[5];
                reversed[7] = buf[4];
                return new BigDecimal(
                    new BigInteger(reversed), 4);
            } else {
                byte[] buf = tds.readBytes(8);
                byte[] reversed = new byte[8];
                reversed[0] = buf[3];
                reversed[1] = buf[2];
                reversed[2] = buf[1];
                reversed[3] = buf[0];
                reversed[4] = buf[7];
                reversed[5] = buf[6];
                reversed[6] = buf[5];
                reversed[7] = buf[4];
                return new BigDecimal(
                    new BigInteger(buf), 4);
            }
        } else {
            throw new TdsException(1,
                ErrorMessages.notSupported("MONEY()VARLEN: " + len));
        }
    }

    /**
     * Length 4 selects the small date-time decoder and 8 the full one; both produce a Timestamp
     * from the calendar's instant.
     */
    public static Object readDateTimeN(TdsReader tds, long version) throws Exception {
        Calendar cal;

        int len = tds.readUInt8();
        if (len == 0) {
            return null;
        } else if (len == 4) {
            cal = TimeDecoder.decodeSmallDateTime(tds.readBytes(4), version);
        } else if (len == 8) {
            cal = TimeDecoder.decodeDateTime(tds.readBytes(8), version);
        } else {
            throw new TdsException(1, ErrorMessages.notSupported("DATETIMN(" + len + ")"));
        }

        return new Timestamp(cal.getTimeInMillis());
    }

    public static Object readDateN(TdsReader tds) throws Exception {
        return readDateValue(tds, tds.readUInt8());
    }

    /**
     * Three bytes are decoded in the JVM's default time zone, so the returned java.sql.Date
     * depends on that setting.
     */
    public static Object readDateValue(TdsReader tds, int len) throws Exception {
        if (len == 0) {
            return null;
        } else if (len == 3) {
            byte[] source = tds.readBytes(3);
            TimeZone tz = TimeZone.getDefault();
            Calendar cal = TimeDecoder.decodeDate(tz, source);
            return new java.sql.Date(cal.getTimeInMillis());
        } else {
            throw new TdsException(1,
                ErrorMessages.notSupported("DATENTYPE() VARLEN: " + len));
        }
    }

    public static Object readTimeN(TdsReader tds, short scale) throws Exception {
        return readTimeValue(tds, tds.readUInt8(), scale);
    }

    /**
     * Accepts 3, 4 or 5 body bytes, and the scale tells TimeDecoder how to interpret them. Other
     * lengths fail, with the scale shown in the error text.
     */
    public static Object readTimeValue(TdsReader tds, int len, short scale) throws Exception {
        if (len == 0) {
            return null;
        } else {
            byte[] source;

            if (len == 3) {
                source = tds.readBytes(3);
            } else if (len == 4) {
                source = tds.readBytes(4);
            } else if (len == 5) {
                source = tds.readBytes(5);
            } else {
                throw new TdsException(1,
                    ErrorMessages.notSupported("TIMENTYPE(" + scale + ") VARLEN: " + len));
            } 

            Calendar cal = TimeDecoder.decodeTime(source, scale);
            return new java.sql.Time(cal.getTimeInMillis());
        }
    }

    public static Object readDateTime2N(TdsReader tds, short scale) throws Exception {
        return readDateTime2Value(tds, tds.readUInt8(), scale);
    }

    /**
     * Accepts 6 to 8 body bytes, decoded with the scale in the JVM's default time zone.
     */
    public static Object readDateTime2Value(TdsReader tds, int len, short scale) throws Exception {
        if (len == 0) {
            return null;
        } else {
            byte[] source;

            if (len == 6) {
                source = tds.readBytes(6);
            } else if (len == 7) {
                source = tds.readBytes(7);
            } else if (len == 8) {
                source = tds.readBytes(8);
            } else {
                throw new TdsException(1,
                    ErrorMessages.notSupported("TIMENTYPE(" + scale + ") VARLEN: " + len));
            } 

            Calendar cal = TimeDecoder.decodeDateTime2(source, scale, TimeZone.getDefault());
            return new java.sql.Timestamp(cal.getTimeInMillis());
        }
    }

    public static Object readDateTimeOffsetN(TdsReader tds, short scale) throws Exception {
        return readDateTimeOffsetValue(tds, tds.readUInt8(), scale);
    }

    public static Object readDateTimeOffsetValue(TdsReader tds, int len, short scale) throws Exception {
        // All length are 2 bytes less due to the timezone offset
        // contained in them that we strip out below.
        len -= 2;

        // A length byte of 0 becomes -2 after the subtraction and means NULL. For example, a
        // prefix of 10 leaves 8 date-time bytes before the offset.
        if (len == -2) {
            return null;
        } else {
            byte[] source;

            if (len == 6) {
                source = tds.readBytes(6);
            } else if (len == 7) {
                source = tds.readBytes(7);
            } else if (len == 8) {
                source = tds.readBytes(8);
            } else {
                throw new TdsException(1,
                    ErrorMessages.notSupported("DATETIMEOFFSETN(" + scale + ") VARLEN: " + len));
            } 

            // The two trailing bytes give the offset in minutes, converted to milliseconds for the
            // zone, so 120 becomes 7,200,000. The date-time part is decoded as UTC.
            int offset = tds.readUInt16();
            Calendar cal = TimeDecoder.decodeDateTime2(
                source, scale, TimeDecoder.UTC);
            SimpleTimeZone tz = new SimpleTimeZone(
                offset * 60 * 1000, "");
            GregorianCalendar normalizedCal =
                new GregorianCalendar(tz, java.util.Locale.US);
            normalizedCal.clear();
            normalizedCal.setTimeInMillis(cal.getTimeInMillis());

            return new java.sql.Timestamp(normalizedCal.getTimeInMillis());
        }
    }

    /**
     * Accepted only below version 112: a single-byte length, decoded with the legacy charset.
     */
    public static Object readChar(TdsReader tds, long version) throws Exception {
        if (version >= 112L) {
            throw new TdsException(1, ErrorMessages.notSupported("CHAR"));
        }

        return tds.readString(tds.readUInt8(), Charsets.LEGACY);
    }

    /**
     * Same layout and version limit as readChar.
     */
    public static Object readVarChar(TdsReader tds, long version) throws Exception {
        if (version >= 112L) {
            throw new TdsException(1, ErrorMessages.notSupported("VARCHAR"));
        }

        return tds.readString(tds.readUInt8(), Charsets.LEGACY);
    }

    /**
     * Below version 112 only: a single-byte length followed by raw bytes.
     */
    public static Object readBinary(TdsReader tds, long version) throws Exception {
        if (version >= 112L) {
            throw new TdsException(1, ErrorMessages.notSupported("BINARY"));
        }

        return tds.readBytes(tds.readUInt8());
    }

    /**
     * Same layout and version limit as readBinary.
     */
    public static Object readVarBinary(TdsReader tds, long version) throws Exception {
        if (version >= 112L) {
            throw new TdsException(1, ErrorMessages.notSupported("VARBINARY"));
        }

        return tds.readBytes(tds.readUInt8());
    }

    /**
     * From version 33556850 on, a declared length of 65535 means the value arrives as PLP chunks.
     * Otherwise a two-byte actual length follows, where 65535 means NULL.
     */
    public static Object readVarLenValue(TdsReader tds, long version, int len) throws Exception {
        if (version >= 33556850L && 
            len == 65535) {
            return readPlpBytes(tds);
        }

        int actualLen = tds.readUInt16();
        if (actualLen == 65535) {
            return null;
        }

        return tds.readBytes(actualLen);
    }

    /**
     * The two-byte length counts bytes, which the collation's charset turns into text; 65535 means
     * NULL.
     */
    public static Object readVarCharWithCollation(TdsReader tds,
            Collation collation) throws Exception {
        int actualLen = tds.readUInt16();
        if (actualLen == 65535) {
            return null;
        }

        return tds.readString(actualLen, collation.getCharset());
    }

    /**
     * Newer versions use a two-byte length with 65535 as NULL. Older ones read a four-byte legacy
     * length and have no NULL marker here.
     */
    public static Object readUint16Value(TdsReader tds, long version) throws Exception {
        if (version >= 112L) {
            int len = tds.readUInt16();
            if (len == 65535) {
                return null;
            }

            return tds.readBytes(len);
        }

        return tds.readBytes(tds.readLegacyInt32());
    }

    /**
     * On older versions the collation is not consulted, and text is decoded with the legacy
     * charset from a four-byte legacy length.
     */
    public static Object readTextWithCollation(TdsReader tds,
            long version, Collation collation) throws Exception {
        if (version >= 112L) {
            int len = tds.readUInt16();
            if (len == 65535) {
                return null;
            }

            return tds.readString(len, collation.getCharset());
        }

        return tds.readString(tds.readLegacyInt32(), Charsets.LEGACY);
    }

    /**
     * The length is in bytes, so a prefix of 10 yields five UTF-16 characters.
     */
    public static Object readNVarChar(TdsReader tds) throws Exception {
        int actualLen = tds.readUInt16();
        if (actualLen == 65535) {
            return null;
        }

        return tds.readString(actualLen, Charsets.UNICODE);
    }

    public static Object readNTextN(TdsReader tds) throws Exception {
        int actualLen = tds.readUInt16();
        if (actualLen == 65535) {
            return null;
        }

        return tds.readString(actualLen, Charsets.UNICODE);
    }

    public static Object readXmlUnsupported(TdsReader tds) throws Exception {
        throw new TdsException(1, ErrorMessages.notSupported("XMLTYPE"));
    }

    public static Object readUdtUnsupported(TdsReader tds) throws Exception {
        throw new TdsException(1, ErrorMessages.notSupported("UDTTYPE"));
    }

    /**
     * A four-byte length of -1 means NULL; otherwise the bytes are decoded through the collation
     * itself rather than a charset lookup.
     */
    public static Object readLobWithCollation(TdsReader tds,
            long version, Collation collation) throws Exception {
        if (version >= 112L) {
            int len = tds.readInt32();

            if ((len & ~0) == -1) {
                return null;
            } else {
                byte[] buf = tds.readBytes(len);
                return collation.decode(buf, 0, buf.length);
            }
        }

        return tds.readString(tds.readLegacyInt32(), Charsets.LEGACY);
    }

    public static Object readLobBytes(TdsReader tds, long version) throws Exception {
        if (version >= 112L) {
            int len = tds.readInt32();

            if ((len & ~0) == -1) {
                return null;
            }

            return tds.readBytes(len);
        }

        return tds.readBytes(tds.readLegacyInt32());
    }

    /**
     * A four-byte byte count, with -1 for NULL, decoded as UTF-16.
     */
    public static Object readNVarLob(TdsReader tds) throws Exception {
        int len = tds.readInt32();
        if ((len & ~0) == -1) {
            return null;
        }

        return tds.readString(len, Charsets.UNICODE);
    }

    /**
     * Layout: a four-byte total length, a type byte, a property-byte count, the properties, then
     * the value. The length given to inner readers is the total minus the type byte, the count
     * byte and the properties.
     */
    public static Object readVariant(TdsReader tds, long version) throws Exception {
        if (version < 112L) {
            throw new TdsException(1, ErrorMessages.notSupported("SSVARIANTTYPE"));
        }

        int len = tds.readInt32();
        int type = tds.readUInt8();
        int propBytes = tds.readUInt8();

        // With no properties, fixed-width types read their own width and ignore len; only the GUID
        // and date readers use the reduced length.
        if (propBytes == 0) {
            switch (type) {
            case 36:
                return TdsValueReader.readGuidWithLength(tds, len - 2);
            case 40:
                return TdsValueReader.readDateValue(tds, len - 1 - 1);
            case 48:
                return TdsValueReader.readTinyInt(tds, version);
            case 50:
                return TdsValueReader.readBit(tds, version);
            case 52:
                return TdsValueReader.readSmallInt(tds, version);
            case 56:
                return TdsValueReader.readInt(tds, version);
            case 58:
                return TdsValueReader.readSmallDateTime(tds, version);
            case 59:
                return TdsValueReader.readReal(tds, version);
            case 60:
                return TdsValueReader.readMoney(tds, version);
            case 61:
                return TdsValueReader.readDateTime(tds, version);
            case 62:
                return TdsValueReader.readFloat(tds, version);
            case 122:
                return TdsValueReader.readSmallMoney(tds, version);
            case 127:
                return TdsValueReader.readBigInt(tds, version);
            default:
                break;
            }
        } else if (propBytes == 1) {
            // The single property byte is the scale, so len - 3 remains for the value.
            int scale = tds.readUInt8();
            switch (type) {
            case 41:
                return TdsValueReader.readTimeValue(tds, len - 1 - 1 - 1, 
                    (short) scale);
            case 42:
                return TdsValueReader.readDateTime2Value(tds, len - 1 - 1 - 1, 
                    (short) scale);
            case 43:
                return TdsValueReader.readDateTimeOffsetValue(tds, len - 1 - 1 - 1, 
                    (short) scale);
            default:
                break;
            }
        } else if (propBytes == 2) {
            switch (type) {
            case 106:
            case 108:
                // Java evaluates arguments left to right, so precision is read before scale. len -
                // 4 removes the type byte, the count byte and both properties.
                return TdsValueReader.readDecimalN(tds, version, len - 1 - 1 - 1 - 1,
                    (short) tds.readUInt8(), (short) tds.readUInt8());
            case 165:
            case 173: {
                    // The two property bytes hold a maximum length, which is skipped; the
                    // remaining len - 4 bytes are the value.
                    tds.readUInt16();
                    return tds.readBytes(len - 1 - 1 - 2);
            }
            default:
                break;
            }
        } else if (propBytes == 7) {
            // The subtraction assumes a five-byte collation followed by a skipped two-byte maximum
            // length, which together make the seven properties, leaving len - 9 bytes of text.
            Collation collation = TdsMetadataReader.readCollation(tds, version);
            tds.readUInt16();
            switch (type) {
            case 167:
            case 175:
                return tds.readString(len - 1 - 5 - 2 - 1, collation.getCharset());
            case 231:
            case 239:
                return tds.readString(len - 1 - 5 - 2 - 1, Charsets.UNICODE);
            default:
                break;
            }
        }

        // Every type and property-count pair not matched above ends here.
        throw new TdsException(1, 
            ErrorMessages.invalidVariantType(type, propBytes));
    }

    /**
     * Reads an eight-byte total length. All ones means NULL, all ones minus one means the total is
     * unknown, and any other value preallocates an array of that size.
     */
    public static byte[] readPlpBytes(TdsReader tds) throws Exception {

        final long PLP_NULL = 0xFFFFFFFFFFFFFFFFL;
        final long PLP_UNKNOWN = 0xFFFFFFFFFFFFFFFEL;

        final long totalLength = TdsValueReader.readInt64Lo(tds);

        byte[] plpBytes;
        ByteStream immediateBuffer;

        if (totalLength == PLP_NULL) {
            return null;
        } else if (totalLength == PLP_UNKNOWN) {
            plpBytes = null;
            immediateBuffer = new ByteStream();
        } else {
            plpBytes = new byte[(int) totalLength];
            immediateBuffer = null;
        }

        int offset = 0;
        long chunkLength = 0;
        // Chunks follow, each with a four-byte length, until a zero length ends the value.
        // Example: total 10 with chunks of 6 and 4 copies to offsets 0 and 6.
        while ((chunkLength = TdsValueReader.readUint32(tds)) != 0) {
            byte[] chunk = tds.readBytes((int) chunkLength);
            // When the total is unknown, chunks collect in a growing stream that becomes the array
            // after the loop.
            if (immediateBuffer != null) {
                immediateBuffer.write(chunk);
            } else {
                // If the chunks add up to more than the declared total, arraycopy throws
                // IndexOutOfBoundsException; if they add up to less, the trailing bytes stay zero.
                System.arraycopy(chunk, 0, plpBytes, offset, chunk.length);
            }
            offset += chunk.length;
        }

        if (immediateBuffer != null) {
            plpBytes = immediateBuffer.toByteArray();
        }

        return plpBytes;
    }

    public static int readUint16(TdsReader tds) throws IOException {
        return tds.readUInt16();
    }

    public static int readInt32(TdsReader tds) throws IOException {
        return tds.readInt32();
    }

    public static long readInt64(TdsReader tds) throws IOException {
        return tds.readInt32();
    }

    public static long readUint32(TdsReader tds) throws IOException {
        return ~0 & tds.readInt32();
    }

    public static long readLong(TdsReader tds) throws IOException {
        return tds.readInt64();
    }

    public static long readInt64Lo(TdsReader tds) throws IOException {
        return tds.readInt64();
    }

    public static long readLongInt(TdsReader tds) throws IOException {
        return tds.readInt32();
    }

    public static int readByteLength(TdsReader tds) throws IOException {
        return tds.readUInt8();
    }

    /**
     * The one-byte length counts UTF-16 characters and is doubled into bytes, so 5 reads 10 bytes.
     */
    public static String readUtf16Text(TdsReader tds) throws Exception {
        return tds.readString(
            readByteLength(tds) * 2, Charsets.UNICODE);
    }

    /**
     * Same as readUtf16Text, but with a two-byte character count.
     */
    public static String readUtf16TextByte(TdsReader tds) throws Exception {
        return tds.readString(
            readUint16(tds) * 2, Charsets.UNICODE);
    }

    /**
     * A one-byte length prefix, then that many raw bytes; readByteArrayShort uses a two-byte
     * prefix.
     */
    public static byte[] readByteArray(TdsReader tds) throws Exception {
        return tds.readBytes(readByteLength(tds));
    }

    public static byte[] readByteArrayShort(TdsReader tds) throws Exception {
        return tds.readBytes(readUint16(tds));
    }
}
