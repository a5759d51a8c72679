/*
 * Writes the client side of a TDS-style exchange and parses the server's token stream back into
 * token objects. The client side covers login records, DONE tokens, type descriptors, parameter
 * metadata and parameter values. Every layout choice is keyed on a numeric tdsVersion compared
 * against fixed thresholds such as 112, 113, 33556850 and 67108980. Writers append fields in
 * strict order to a TdsDataOutput or TdsPacketWriter, while encodeValue instead returns one value
 * as a standalone byte array. On the read side, readResponse drives readTokens, which takes one
 * type byte at a time and lets readToken choose a parser; readTypeInfo must run before readValue
 * because the type code, length, scale and collation it yields decide how value bytes are read.
 * Apart from its constant tables, the class keeps no state, and the columnEncryptionInfo list is
 * the only thing passed between calls: readEncryptionTable fills it and readColumns indexes it.
 */
package PrisaVan;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TdsTokenCodec {
    /**
     * Two 0xff bytes that encodeValue hands out as the null marker for codes 165, 167, 173, 175,
     * 231 and 239 when the PLP form is not in use; encodeValue returns a copy, so callers never
     * receive this shared array itself.
     */
    public static final byte[] NULL_SHORT_LEN        = new byte[] {(byte) 0xff, (byte) 0xff};
    /**
     * Four 0xff bytes that encodeValue returns for a null value of code 34; a non-null value of
     * that code is rejected there instead.
     */
    public static final byte[] NULL_INT_LEN          = new byte[] {
        (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff
    };
    /**
     * Eight 0xff bytes that encodeValue returns for a null of code 165, 167 or 231 when isPlp
     * holds, that is when tdsVersion is at least 33556850 and valueLength is 0xFFFF.
     */
    public static final byte[] NULL_LONG_LEN = new byte[] {
        (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
        (byte) 0xff, (byte) 0xff, (byte) 0xff
    };
    public static final byte[] UNKNOWN_SHORT_LEN     = new byte[] {(byte) 0xff, (byte) 0xff};

    /**
     * Value byte length for code 41, indexed by scale 0 to 7 through getScaledLength: scales 0 to
     * 2 give 3 bytes, 3 and 4 give 4, and 5 to 7 give 5. A scale of 8 or more falls outside the
     * array.
     */
    public static final byte[] TIME_LENGTH_BY_SCALE = new byte[] {
        (byte) 0x03, (byte) 0x03, (byte) 0x03, (byte) 0x04, (byte) 0x04, (byte) 0x05, (byte) 0x05, (byte) 0x05
    };

    /**
     * Each entry is TIME_LENGTH_BY_SCALE plus 3. This matches encodeValue's code 42 layout, where
     * the time bytes are followed by three date bytes: scale 7 gives 5 + 3 = 8.
     */
    public static final byte[] DATETIME2_LENGTH_BY_SCALE = new byte[] {
        (byte) 0x06, (byte) 0x06, (byte) 0x06, (byte) 0x07, (byte) 0x07, (byte) 0x08, (byte) 0x08, (byte) 0x08
    };

    /**
     * Each entry is TIME_LENGTH_BY_SCALE plus 5, so scale 0 gives 3 + 5 = 8 and scale 7 gives 5 +
     * 5 = 10.
     */
    public static final byte[] DATETIMEOFFSET_LENGTH_BY_SCALE = new byte[] {
        (byte) 0x08, (byte) 0x08, (byte) 0x08, (byte) 0x09, (byte) 0x09, (byte) 0x0a, (byte) 0x0a, (byte) 0x0a
    };

    /**
     * Writes a fixed prelude of three fields. First comes tdsVersion, narrowed to four bytes by
     * writeLongAsInt, then pre7Login as an unsigned 16-bit value, then buffer as it is. The call
     * order fixes the field order, and any exception from the writers is passed to
     * SqlExceptionFactory.create, whose result is thrown.
     */
    public static void writeTdsValues(
        TdsDataOutput output,
        long tdsVersion,
        int pre7Login,
        byte[] buffer) throws DataException {

        try {
            TdsValueWriter.writeLongAsInt(output, tdsVersion);
            TdsValueWriter.writeUShort(output, pre7Login);
            TdsValueWriter.writeBytes(output, buffer);
        } catch (Exception e) {
            throw SqlExceptionFactory.create(e);
        }
    }

    /**
     * Builds a login record in two buffers. loginRecord collects the fixed fields and the
     * offset/length pairs, and variableDataStream collects the encoded strings those pairs point
     * at. Both are joined at the end behind a 4-byte total length, and featureExtension, when
     * given, is written after the record. When sspiBytes is non-null the username and password are
     * left out: their pairs carry length 0 and the SSPI blob is added to the variable data
     * instead.
     */
    public static void writeLogin7Legacy(
        TdsDataOutput output,
        long tdsVersion,
        long packetSize,
        long clientProgVer,
        long clientPid,
        long connectionId,
        byte optionFlags1,
        byte optionFlags2,
        byte typeFlags,
        byte[] featureExtension,
        long dataOffset,
        byte[] clientLcid,
        String hostname,
        String username,
        String password,
        String appName,
        String serverName,
        String clientInterfaceName,
        String language,
        String database,
        byte[] clientId,
        byte[] sspiBytes) throws DataException {

        try {
            // hdrPlusPropertiesLen is 4 + 32 = 36, and fixedLengthData below adds 58 to give 94.
            // That is the byte position where the first variable field is taken to start, counted
            // from the first byte of the 4-byte length prefix.
            var size = 4;
            var hdrPlusPropertiesLen = size + 32;

            var variableDataLength = 0;
            var variableDataStream = new ByteStream();
            var loginRecord = new ByteStream();

            loginRecord.writeInt((int) (tdsVersion & Long.MAX_VALUE));

            TdsValueWriter.writeLongAsInt(loginRecord, packetSize);
            TdsValueWriter.writeLongAsInt(loginRecord, clientProgVer);
            TdsValueWriter.writeLongAsInt(loginRecord, clientPid);
            TdsValueWriter.writeLongAsInt(loginRecord, connectionId);
            TdsValueWriter.writeByte(loginRecord, optionFlags1);
            TdsValueWriter.writeByte(loginRecord, optionFlags2);
            TdsValueWriter.writeByte(loginRecord, typeFlags);
            // The fourth flag byte is 0x10 when featureExtension is present and 0 otherwise;
            // nothing else in the method sets that byte.
            TdsValueWriter.writeByte(loginRecord, featureExtension == null ? 0x0 : (byte) 0x10);

            // Four zero bytes sit between the flag bytes and clientLcid.
            TdsValueWriter.writeInt(loginRecord, 0);

            // clientLcid is copied at its own length, so the fixed part reaches the assumed 94
            // bytes only when clientLcid is 4 bytes long.
            TdsValueWriter.writeBytes(loginRecord, clientLcid);

            var hostnameBytes = ByteConverter.encodeString(hostname, Charsets.UNICODE);
            var usernameBytes = ByteConverter.encodeString(username, Charsets.UNICODE);
            // On the SSPI path passwordBytes and scrambledPassword stay null, and every later use
            // of them is guarded by a sspiBytes == null test.
            var passwordBytes = (byte[]) null;
            var scrambledPassword = (String) null;
            if (sspiBytes == null) {
                // The password is sent only after transformChars has scrambled it. The length
                // written later is the scrambled string's char count, which equals the char count
                // of the input.
                scrambledPassword = transformChars(password);
                passwordBytes = ByteConverter.encodeString(scrambledPassword, Charsets.UNICODE);
            }
            var appNameBytes = ByteConverter.encodeString(appName, Charsets.UNICODE);
            var serverNameBytes = ByteConverter.encodeString(serverName, Charsets.UNICODE);
            var clientInterfaceNameBytes = ByteConverter.encodeString(clientInterfaceName, Charsets.UNICODE);
            var languageBytes = ByteConverter.encodeString(language, Charsets.UNICODE);
            var databaseBytes = ByteConverter.encodeString(database, Charsets.UNICODE);

            // The 94 breaks down as follows: prefix 4, five 4-byte ints 20, four flag bytes 4, the
            // zero int 4, clientLcid 4, nine offset/length pairs 36, clientId 6, the SSPI pair 4,
            // the empty pair 4, then a further pair 4 and an int 4 under the version test near the
            // end. The offsets therefore line up only with a 4-byte clientLcid, a 6-byte clientId
            // and tdsVersion of at least 33556850.
            var fixedLengthData = hdrPlusPropertiesLen + 58; // Size of all fixed length data members.

            // variableDataLength is the byte position just past all variable data, which is where
            // featureExtension lands because it is written straight after the record. Both sums
            // count the 4-byte extension pointer even when featureExtension is null, and the SSPI
            // sum replaces username and password with the SSPI blob. For example, with one-char
            // hostname, appName, serverName, clientInterfaceName and database at two bytes each,
            // an empty language and a 10-byte blob, the result is 94 + 10 + 4 + 10 = 118.
            if (sspiBytes == null) {
                variableDataLength = fixedLengthData +
                    (hostnameBytes.length +
                    usernameBytes.length +
                    passwordBytes.length +
                    appNameBytes.length +
                    serverNameBytes.length +
                    4 +
                    clientInterfaceNameBytes.length +
                    languageBytes.length +
                    databaseBytes.length);
            } else {
                variableDataLength = fixedLengthData +
                    (hostnameBytes.length +
                    appNameBytes.length +
                    serverNameBytes.length +
                    4 +
                    clientInterfaceNameBytes.length +
                    languageBytes.length +
                    databaseBytes.length +
                    sspiBytes.length);
            }

            // Every variable field follows the same pattern. Its bytes go to variableDataStream,
            // its offset goes to loginRecord, and offset then advances by the byte count. The
            // length field gets String.length(), a char count, so "db1" is recorded as 3 while the
            // offset moves by its encoded size, which is 6 bytes when each char takes two.
            variableDataStream.write(hostnameBytes);
            TdsValueWriter.writeUShort(loginRecord, fixedLengthData);
            TdsValueWriter.writeUShort(loginRecord, hostname.length());
            var offset = fixedLengthData + hostnameBytes.length;
            if (sspiBytes == null) {
                variableDataStream.write(usernameBytes);
                TdsValueWriter.writeUShort(loginRecord, offset);
                TdsValueWriter.writeUShort(loginRecord, username.length());
                offset += usernameBytes.length;
            } else {
                // On the SSPI path the username pair points at the current offset with length 0
                // and offset does not advance, so the next field starts at that same position.
                TdsValueWriter.writeUShort(loginRecord, offset);
                TdsValueWriter.writeUShort(loginRecord, 0);
            }
            if (sspiBytes == null) {
                variableDataStream.write(passwordBytes);
                TdsValueWriter.writeUShort(loginRecord, offset);
                TdsValueWriter.writeUShort(loginRecord, scrambledPassword.length());
                offset += passwordBytes.length;
            } else {
                TdsValueWriter.writeUShort(loginRecord, offset);
                TdsValueWriter.writeUShort(loginRecord, 0);
            }
            variableDataStream.write(appNameBytes);
            TdsValueWriter.writeUShort(loginRecord, offset);
            TdsValueWriter.writeUShort(loginRecord, appName.length());
            offset += appNameBytes.length;
            variableDataStream.write(serverNameBytes);
            TdsValueWriter.writeUShort(loginRecord, offset);
            TdsValueWriter.writeUShort(loginRecord, serverName.length());
            offset += serverNameBytes.length;
            // Without featureExtension the pair is 0/0 and no pointer bytes are added. With it,
            // four bytes holding variableDataLength, the extension's position from the start of
            // the prefix, go into the variable data, and the pair records their offset and length
            // 4.
            if (featureExtension == null) {
                TdsValueWriter.writeUShort(loginRecord, 0);
                TdsValueWriter.writeUShort(loginRecord, 0);
            } else {
                TdsValueWriter.writeLongAsInt(variableDataStream, (long) variableDataLength);
                TdsValueWriter.writeUShort(loginRecord, offset);
                TdsValueWriter.writeUShort(loginRecord, 4);
                offset += 4;
            }
            variableDataStream.write(clientInterfaceNameBytes);
            TdsValueWriter.writeUShort(loginRecord, offset);
            TdsValueWriter.writeUShort(loginRecord, clientInterfaceName.length());
            offset += clientInterfaceNameBytes.length;
            variableDataStream.write(languageBytes);
            TdsValueWriter.writeUShort(loginRecord, offset);
            TdsValueWriter.writeUShort(loginRecord, language.length());
            offset += languageBytes.length;
            variableDataStream.write(databaseBytes);
            TdsValueWriter.writeUShort(loginRecord, offset);
            TdsValueWriter.writeUShort(loginRecord, database.length());
            offset += databaseBytes.length;

            // clientId is written raw into the fixed part, between the database pair and the SSPI
            // pair.
            loginRecord.write(clientId);

            // The SSPI pair comes after clientId. When a blob is present, offset advances by its
            // length and the blob is the last variable field appended.
            if (sspiBytes != null) {
                TdsValueWriter.writeUShort(loginRecord, offset);
                TdsValueWriter.writeUShort(loginRecord, sspiBytes.length);
                offset += sspiBytes.length;
                variableDataStream.write(sspiBytes);
            } else {
                TdsValueWriter.writeUShort(loginRecord, 0);
                TdsValueWriter.writeUShort(loginRecord, 0);
            }

            // An empty field: nothing is added to the variable data, the pair holds the current
            // offset with length 0, and offset stays as it is.
            variableDataStream.write(new byte[0]);
            TdsValueWriter.writeUShort(loginRecord, offset);
            TdsValueWriter.writeUShort(loginRecord, 0);
            offset += 0;

            // From version 33556850 on, this branch adds one more empty pair and a zero int, which
            // supply the last 8 of the 94 fixed bytes counted above.
            if (tdsVersion >= 33556850L) {
                variableDataStream.write(new byte[0]);
                TdsValueWriter.writeUShort(loginRecord, offset);
                TdsValueWriter.writeUShort(loginRecord, 0);
                offset += 0;

                TdsValueWriter.writeLongAsInt(loginRecord, 0L);
            }

            // The fixed part must be complete at this point, because the variable bytes are
            // appended directly after it.
            loginRecord.write(variableDataStream.toByteArray()); // Write the variable length data.

            var featureExtensionLength = (featureExtension != null) ? featureExtension.length : 0;

            // The prefix counts its own 4 bytes along with loginRecord.size() and the extension
            // length, so a 130-byte record with a 20-byte extension gives 154.
            TdsValueWriter.writeLongAsInt(output, (long) (loginRecord.size() + 4 + featureExtensionLength));

            output.write(loginRecord.toByteArray());
            if (featureExtension != null) {
                output.write(featureExtension);
            }
        } catch (Exception e) {
            throw SqlExceptionFactory.create(e);
        }
    }

    /**
     * Builds the same kind of login record as writeLogin7Legacy, but streams it straight to output
     * with a fixed 94-byte header and no username, password or SSPI data. The total length is
     * computed first from the encoded sizes, so the prefix and all offsets are written before any
     * variable bytes. featureExtension is required here: its length is read unconditionally, so
     * passing null makes the call fail inside the try.
     */
    public static void writeLogin7Packet(
        TdsDataOutput output,
        long tdsVersion,
        long packetSize,
        long clientProgVer,
        byte optionFlags1,
        byte optionFlags2,
        byte typeFlags,
        byte optionFlags3,
        String hostname,
        String appName,
        String serverName,
        String libraryName,
        String database,
        byte[] clientId,
        byte[] featureExtension) throws DataException {

        try {
            // The header size is fixed at 94 rather than computed. It breaks down as six 4-byte
            // fields 24 (the prefix among them), four flag bytes 4, two zero ints 8, nine
            // offset/length pairs 36, clientId 6, six zero shorts 12 and a final zero int 4. That
            // sum holds only when clientId is 6 bytes.
            var hdrPlusPropertiesLen = 94;

            var hostnameBytes = ByteConverter.encodeString(hostname, Charsets.UNICODE);
            var appNameBytes = ByteConverter.encodeString(appName, Charsets.UNICODE);
            var serverNameBytes = ByteConverter.encodeString(serverName, Charsets.UNICODE);
            var libraryNameBytes = ByteConverter.encodeString(libraryName, Charsets.UNICODE);
            var databaseBytes = ByteConverter.encodeString(database, Charsets.UNICODE);

            // Offset of the feature extension data
            var variableDataLength = hdrPlusPropertiesLen +
                hostnameBytes.length +
                appNameBytes.length +
                serverNameBytes.length +
                libraryNameBytes.length +
                databaseBytes.length + 4;

            // The total length is the extension offset, plus the extension bytes, plus one
            // terminator byte. With five one-char strings at 2 bytes each, variableDataLength = 94
            // + 10 + 4 = 108, and a 10-byte extension gives 108 + 10 + 1 = 119.
            var allDataLength = variableDataLength + featureExtension.length + 1;

            // cursorPos tracks the running size of the variable data. Each offset written is 94 +
            // cursorPos, and cursorPos advances by the field's encoded byte count while the length
            // field receives the char count.
            var cursorPos = 0;

            TdsValueWriter.writeLongAsInt(output, (long) allDataLength);
            TdsValueWriter.writeLongAsInt(output, tdsVersion);
            TdsValueWriter.writeLongAsInt(output, packetSize);
            TdsValueWriter.writeLongAsInt(output, clientProgVer);
            TdsValueWriter.writeLongAsInt(output, 0L);
            TdsValueWriter.writeLongAsInt(output, 0L);
            TdsValueWriter.writeByte(output, optionFlags1);
            TdsValueWriter.writeByte(output, optionFlags2);
            TdsValueWriter.writeByte(output, typeFlags);
            TdsValueWriter.writeByte(output, optionFlags3);
            TdsValueWriter.writeLongAsInt(output, 0L);
            TdsValueWriter.writeLongAsInt(output, 0L); // ClientTimezone and ClientLCID

            TdsValueWriter.writeUShort(output, hdrPlusPropertiesLen + cursorPos);
            TdsValueWriter.writeUShort(output, hostname.length());
            cursorPos += hostnameBytes.length;
            // The username and password pairs are both 0/0, so no credentials are carried in this
            // record.
            TdsValueWriter.writeUShort(output, 0);
            TdsValueWriter.writeUShort(output, 0);
            TdsValueWriter.writeUShort(output, 0);
            TdsValueWriter.writeUShort(output, 0);

            TdsValueWriter.writeUShort(output, hdrPlusPropertiesLen + cursorPos);
            TdsValueWriter.writeUShort(output, appName.length());
            cursorPos += appNameBytes.length;
            TdsValueWriter.writeUShort(output, hdrPlusPropertiesLen + cursorPos);
            TdsValueWriter.writeUShort(output, serverName.length());
            cursorPos += serverNameBytes.length;
            // This is the extension pointer pair: the offset of the four variable-data bytes that
            // will hold variableDataLength. Those 4 bytes are counted into cursorPos like any
            // other field.
            TdsValueWriter.writeUShort(output, hdrPlusPropertiesLen + cursorPos);
            TdsValueWriter.writeUShort(output, 4);
            cursorPos += 4;
            TdsValueWriter.writeUShort(output, hdrPlusPropertiesLen + cursorPos);
            TdsValueWriter.writeUShort(output, libraryName.length());
            cursorPos += libraryNameBytes.length;
            // An empty 0/0 pair sits between the library name and the database.
            TdsValueWriter.writeUShort(output, 0);
            TdsValueWriter.writeUShort(output, 0);
            TdsValueWriter.writeUShort(output, hdrPlusPropertiesLen + cursorPos);
            TdsValueWriter.writeUShort(output, database.length());
            cursorPos += databaseBytes.length;
            // clientId is written raw, and its size is part of the fixed 94, so a different length
            // shifts every variable field away from its offset.
            TdsValueWriter.writeBytes(output, clientId);
            TdsValueWriter.writeUShort(output, 0);
            TdsValueWriter.writeUShort(output, 0);
            TdsValueWriter.writeUShort(output, 0);
            TdsValueWriter.writeUShort(output, 0);
            TdsValueWriter.writeUShort(output, 0);
            TdsValueWriter.writeUShort(output, 0);
            TdsValueWriter.writeLongAsInt(output, 0L);

            // The variable data follows the order the offsets assumed: host, app, server, the
            // 4-byte extension pointer, library, then database. Changing this order without
            // changing the pair writes above would make every later offset point at the wrong
            // bytes.
            TdsValueWriter.writeBytes(output, hostnameBytes);
            TdsValueWriter.writeBytes(output, appNameBytes);
            TdsValueWriter.writeBytes(output, serverNameBytes);
            TdsValueWriter.writeLongAsInt(output, (long) variableDataLength);
            TdsValueWriter.writeBytes(output, libraryNameBytes);
            TdsValueWriter.writeBytes(output, databaseBytes);
            TdsValueWriter.writeBytes(output, featureExtension);
            TdsValueWriter.writeByte(output, (byte) -1); // Terminator
        } catch (Exception e) {
            throw SqlExceptionFactory.create(e);
        }
    }

    /**
     * Writes token 253, the code that readToken maps to readDone, followed by status, curCmd and a
     * row count. The count is forced to 0 unless status bit 0x10 is set: status 0x11 keeps a
     * rowCount of 42, while status 0x01 sends 0. From version 33556850 the count takes 8 bytes;
     * before that it takes 4 bytes through an int cast that keeps only the low 32 bits.
     */
    public static void writeDone(
        TdsPacketWriter writer,
        long tdsVersion,
        short status,
        short curCmd,
        long rowCount) throws TdsException {

        try {
            writer.writeByte(253);
            writer.writeUShort(status);
            writer.writeUShort(curCmd);
            if ((status & 0x10) == 0) {
                rowCount = 0L;
            }
            if (tdsVersion >= 33556850L) {
                writer.writeLong(rowCount);
            } else {
                writer.writeInt((int) rowCount);
            }
        } catch (Exception e) {
            throw new TdsException(0, ExceptionMessages.messageOf(e));
        }
    }

    /**
     * Writes a 5-byte collation: the bits of getInfo() above its low byte as an int, then the low
     * byte as the sort id. For an info value of 0x123456AB, the int 0x00123456 goes first and the
     * byte 0xAB follows.
     */
    public static void writeCollation(TdsPacketWriter writer, long tdsVersion, Collation collation) throws TdsException {
        try {
            var clInfo = collation.getInfo();

            var sortId = (byte) (clInfo & 0xFF);

            writer.writeInt((int) (clInfo >>> 8));
            writer.writeByte(sortId);
        } catch (Exception e) {
            throw new TdsException(0, ExceptionMessages.messageOf(e));
        }
    }

    /**
     * Writes precision, then scale, one byte each, lowering any precision above 38 to 38 so that
     * 40 goes out as 38. Scale is not checked. Because precision is a signed byte, only the values
     * 39 to 127 are lowered.
     */
    public static void writePrecisionScale(
        TdsPacketWriter writer,
        long tdsVersion,
        byte precision,
        byte scale) throws TdsException {

        if (precision > 38) {
            precision = 38;
        }
        try {
            writer.writeByte(precision);
            writer.writeByte(scale);
        } catch (Exception e) {
            throw new TdsException(0, ExceptionMessages.messageOf(e));
        }
    }

    /**
     * Unpacks a TypeInfo for writeTypeInfo, narrowing length to short and precision and scale to
     * byte. A length of 65535 becomes the short -1, which keeps the same low 16 bits.
     */
    public static void writeTypeInfoFor(TdsPacketWriter writer, long tdsVersion, TypeInfo typeInfo) throws TdsException {
        writeTypeInfo(
            writer,
            tdsVersion,
            typeInfo.typeCode,
            (short) typeInfo.length,
            (byte) typeInfo.precision,
            (byte) typeInfo.scale,
            typeInfo.collation);
    }

    /**
     * Writes a type code byte plus the fields that describe the type, but no value. Fixed-size
     * codes need only the code byte. Others add a one-, two- or four-byte maximum length,
     * precision and scale, a scale alone, or a collation. For code 231 with maxLength 8000 at
     * tdsVersion 113, the output is the code byte, a 2-byte 8000 and 5 collation bytes, 8 bytes in
     * all. The not-supported throws are caught at the end and rethrown as TdsException code 0
     * carrying the same message.
     */
    public static void writeTypeInfo(
        TdsPacketWriter writer,
        long tdsVersion,
        int tdsType,
        short maxLength,
        byte precision,
        byte scale,
        Collation collation) throws TdsException {

        try {
            switch (tdsType) {
                // These codes imply their size, so only the code byte is written.
                case 31:
                case 48:
                case 50:
                case 52:
                case 56:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 122:
                case 127:
                    writer.writeByte(tdsType);
                    break;

                case 34:
                    throw new TdsException(0, ErrorMessages.notSupported("IMAGETYPE"));

                // Code 35 always advertises Integer.MAX_VALUE as its length, whatever maxLength
                // holds, and adds a collation only when tdsVersion is above 112.
                case 35:
                    writer.writeByte(tdsType);
                    // Max length
                    writer.writeInt(Integer.MAX_VALUE);
                    if (tdsVersion > 112L) {
                        writeCollation(writer, tdsVersion, collation);
                    }
                    break;

                case 36:
                    writer.writeByte(tdsType);
                    // Maximum length
                    writer.writeByte(maxLength);
                    break;

                case 37:
                    writer.writeByte(tdsType);
                    // Max length
                    writer.writeUShort(maxLength);
                    break;

                case 38:
                    writer.writeByte(tdsType);
                    // Maximum length
                    writer.writeByte(maxLength);
                    break;

                case 39:
                    throw new TdsException(0, ErrorMessages.notSupported("VARCHARTYPE"));

                case 40:
                    writer.writeByte(tdsType);
                    break;

                case 41:
                    writer.writeByte(tdsType);
                    // Scale
                    writer.writeByte(scale);
                    break;

                case 42:
                    writer.writeByte(tdsType);
                    // Scale
                    writer.writeByte(scale);
                    break;

                case 43:
                    throw new TdsException(0, ErrorMessages.notSupported("DATETIMEOFFSETNTYPE"));

                case 45:
                    throw new TdsException(0, ErrorMessages.notSupported("BINARYTYPE"));

                case 47:
                    throw new TdsException(0, ErrorMessages.notSupported("CHARTYPE"));

                case 55:
                    throw new TdsException(0, ErrorMessages.notSupported("DECIMALTYPE"));

                case 63:
                    throw new TdsException(0, ErrorMessages.notSupported("NUMERICTYPE"));

                // Code 98 advertises a fixed 8009, whatever maxLength holds.
                case 98:
                    writer.writeByte(tdsType);
                    // Max length
                    writer.writeInt(8009);
                    break;

                // Code 99 advertises 2147483646, one less than code 35, and again adds a collation
                // only above version 112.
                case 99:
                    writer.writeByte(tdsType);
                    // Max length
                    writer.writeInt(2147483646);
                    if (tdsVersion > 112L) {
                        writeCollation(writer, tdsVersion, collation);
                    }
                    break;

                case 104:
                    writer.writeByte(tdsType);
                    // Maximum length
                    writer.writeByte(maxLength);
                    break;

                // Both codes send a one-byte length followed by precision and scale, with
                // precision passing through writePrecisionScale's cap of 38.
                case 106:
                case 108:
                    writer.writeByte(tdsType);
                    // Maximum length
                    writer.writeByte(maxLength);
                    // Precision and scale
                    writePrecisionScale(writer, tdsVersion, precision, scale);
                    break;

                case 109:
                    writer.writeByte(tdsType);
                    // Maximum length
                    writer.writeByte(maxLength);
                    break;

                case 110:
                    writer.writeByte(tdsType);
                    // Maximum length
                    writer.writeByte(maxLength);
                    break;

                case 111:
                    writer.writeByte(tdsType);
                    // Maximum length
                    writer.writeByte(maxLength);
                    break;

                case 165:
                    writer.writeByte(tdsType);
                    // Max length
                    writer.writeUShort(maxLength);
                    break;

                // Code 167 writes its collation at every version, whereas 175, 231 and 239 write
                // one only above version 112.
                case 167:
                    writer.writeByte(tdsType);
                    writer.writeUShort(maxLength);
                    writeCollation(writer, tdsVersion, collation);
                    break;

                case 173:
                    writer.writeByte(tdsType);
                    // Max length
                    writer.writeUShort(maxLength);
                    break;

                case 175:
                    writer.writeByte(tdsType);
                    writer.writeUShort(maxLength);
                    if (tdsVersion > 112L) {
                        writeCollation(writer, tdsVersion, collation);
                    }
                    break;

                case 231:
                    writer.writeByte(tdsType);
                    // Max length
                    writer.writeUShort(maxLength);
                    if (tdsVersion > 112L) {
                        writeCollation(writer, tdsVersion, collation);
                    }
                    break;

                case 239:
                    writer.writeByte(tdsType);
                    // Maximum length
                    writer.writeUShort(maxLength);
                    if (tdsVersion > 112L) {
                        writeCollation(writer, tdsVersion, collation);
                    }
                    break;

                case 240:
                    throw new TdsException(0, ErrorMessages.notSupported("UDTTYPE"));

                case 241:
                    throw new TdsException(0, ErrorMessages.notSupported("XMLTYPE"));

                case 243:
                    writer.writeByte(tdsType);
                    break;

                // Any code without a case lands here, including 64 to 68, which readValueByType
                // accepts.
                default:
                    throw new TdsException(0, ErrorMessages.unknownType(tdsType));
            }
        } catch (Exception e) {
            throw new TdsException(0, ExceptionMessages.messageOf(e));
        }
    }

    /**
     * Delegates to writeParamMetaData. Its parameterType argument goes into the parameterLength
     * slot and is written as a 16-bit value right after the ordinal.
     */
    public static void writeParamMetaDataFor(
        TdsPacketWriter writer,
        long tdsVersion,
        String[] names,
        String ordinalId,
        int ordinal,
        TypeInfo typeInfo,
        short parameterType) throws TdsException {

        writeParamMetaData(
            writer,
            tdsVersion,
            names,
            ordinalId,
            ordinal,
            typeInfo.typeCode,
            (short) typeInfo.length,
            (byte) typeInfo.precision,
            (byte) typeInfo.scale,
            parameterType,
            typeInfo.collation);
    }

    /**
     * Writes one parameter's metadata in this order: the ordinal, a 16-bit parameterLength, the
     * type info, table-name parts for codes 34, 35 and 99, and finally ordinalId as a string. The
     * ordinal takes 4 bytes from version 33556850 on and 2 bytes before that.
     */
    public static void writeParamMetaData(
        TdsPacketWriter writer,
        long tdsVersion,
        String[] names,
        String ordinalId,
        int ordinal,
        int tdsType,
        short maxLength,
        byte precision,
        byte scale,
        short parameterLength,
        Collation collation) throws TdsException {

        try {
            if (tdsVersion >= 33556850L) {
                writer.writeInt(ordinal);
            } else {
                writer.writeUShort(ordinal);
            }
            writer.writeUShort(parameterLength);

            writeTypeInfo(writer, tdsVersion, tdsType, maxLength, precision, scale, collation);

            switch (tdsType) {
                case 34:
                case 35:
                case 99:
                    // Above version 112, a one-byte part count is written, followed by each name
                    // with a short length prefix. Names {"dbo", "t"} give a count of 2 and a null
                    // array gives 0. The break inside the if skips the lookup below.
                    if (tdsVersion > 112L) {
                        var numParts = names == null ? 0 : names.length;
                        writer.writeByte(numParts);
                        for (var i = 0; i < numParts; i++) {
                            TdsValueWriter.writeUnicodeStringShortLength(writer, names[i]);
                        }
                        break;
                    }
                    // At version 112 or lower, the names are searched with ParameterNameUtil.find
                    // and only the match's name is written; with no match, nothing is written for
                    // this part.
                    var cekInfo = ParameterNameUtil.find(names);
                    if (cekInfo != null) {
                        TdsValueWriter.writeUnicodeStringShortLength(writer, cekInfo.getName());
                    }
                    break;
                default:
                    break;
            }

            // ordinalId always comes last, after any code-specific fields.
            TdsValueWriter.writeString(writer, ordinalId);
        } catch (Exception e) {
            throw new TdsException(0, ExceptionMessages.messageOf(e));
        }
    }

    /**
     * Delegates to writeValue, passing unknownPlpLength as false.
     */
    public static void writeParamValueFor(
        TdsPacketWriter writer,
        long tdsVersion,
        TypeInfo typeInfo,
        Object value) throws TdsException {

        writeValue(
            writer,
            tdsVersion,
            typeInfo.typeCode,
            typeInfo.collation,
            (int) typeInfo.length,
            typeInfo.precision,
            typeInfo.scale,
            value,
            false);
    }

    /**
     * Writes one value in the layout its type code needs by passing it to the matching
     * TdsValueWriter method. Precision and scale go only to the methods that take them. tdsVersion
     * goes only to those for 165, 167 and 231, and unknownPlpLength only to 231. A code with no
     * case, such as 243, writes nothing and returns normally; any exception leaves as TdsException
     * code 0.
     */
    public static void writeValue(
        TdsPacketWriter writer,
        long tdsVersion,
        int tdsType,
        Collation collation,
        int valueLength,
        short precision,
        short scale,
        Object value,
        boolean unknownPlpLength) throws TdsException {

        try {
            switch (tdsType) {
                case 31:
                    TdsValueWriter.writeNullType(writer, value);
                    break;

                case 34:
                    TdsValueWriter.writeImage(writer, valueLength, precision, scale, value);
                    break;

                case 35:
                    TdsValueWriter.writeNVarChar(writer, collation, valueLength, precision, scale, value);
                    break;

                case 36:
                    TdsValueWriter.writeGuid(writer, value);
                    break;

                case 37:
                    TdsValueWriter.writeVarBinaryNull(writer, valueLength, precision, scale, value);
                    break;

                case 38:
                    TdsValueWriter.writeIntN(writer, valueLength, precision, scale, value);
                    break;

                case 39:
                    TdsValueWriter.writeVarCharNull(writer, valueLength, precision, scale, value);
                    break;

                case 40:
                    TdsValueWriter.writeDate(writer, value);
                    break;

                case 41:
                    TdsValueWriter.writeTime(writer, valueLength, scale, value);
                    break;

                case 42:
                    TdsValueWriter.writeDatetime2(writer, valueLength, scale, value);
                    break;

                case 43:
                    TdsValueWriter.writeDatetimeOffsetNull(writer, valueLength, precision, scale, value);
                    break;

                case 45:
                    TdsValueWriter.writeBinaryNull(writer, valueLength, precision, scale, value);
                    break;

                case 47:
                    TdsValueWriter.writeCharNull(writer, valueLength, precision, scale, value);
                    break;

                case 48:
                    TdsValueWriter.writeInt1(writer, value);
                    break;

                case 50:
                    TdsValueWriter.writeBit(writer, value);
                    break;

                case 52:
                    TdsValueWriter.writeInt2(writer, value);
                    break;

                // Codes 55 and 63 share one writer.
                case 55:
                case 63:
                    TdsValueWriter.writeDecimalNull(writer, valueLength, precision, scale, value);
                    break;

                case 56:
                    TdsValueWriter.writeInt4(writer, value);
                    break;

                case 58:
                    TdsValueWriter.writeDatetime4(writer, value);
                    break;

                case 59:
                    TdsValueWriter.writeFloat4(writer, value);
                    break;

                case 60:
                    TdsValueWriter.writeMoney(writer, value);
                    break;

                case 61:
                    TdsValueWriter.writeDatetime(writer, value);
                    break;

                case 62:
                    TdsValueWriter.writeFloat8(writer, value);
                    break;

                case 98:
                    TdsValueWriter.writeSsVariant(writer, valueLength, precision, scale, value);
                    break;

                case 99:
                    TdsValueWriter.writeNVarCharFromText(writer, valueLength, precision, scale, value);
                    break;

                case 104:
                    TdsValueWriter.writeBitN(writer, valueLength, value);
                    break;

                case 106:
                case 108:
                    TdsValueWriter.writeNumeric(writer, valueLength, precision, scale, value);
                    break;

                case 109:
                    TdsValueWriter.writeFloatN(writer, valueLength, precision, scale, value);
                    break;

                case 110:
                    TdsValueWriter.writeMoneyNull(writer, valueLength, precision, scale, value);
                    break;

                case 111:
                    TdsValueWriter.writeDatetimeN(writer, valueLength, precision, scale, value);
                    break;

                case 122:
                    TdsValueWriter.writeMoney4(writer, value);
                    break;

                case 127:
                    TdsValueWriter.writeInt8(writer, value);
                    break;

                case 165:
                    TdsValueWriter.writeText(writer, tdsVersion, valueLength, precision, scale, value);
                    break;

                case 167:
                    TdsValueWriter.writeEncodedText(writer, tdsVersion, collation, valueLength, precision, scale, value);
                    break;

                case 173:
                    TdsValueWriter.writeFixedBinary(writer, valueLength, precision, scale, value);
                    break;

                case 175:
                    TdsValueWriter.writeFixedChar(writer, collation, valueLength, precision, scale, value);
                    break;

                case 231:
                    TdsValueWriter.writeNText(writer, tdsVersion, valueLength, precision, scale, value, unknownPlpLength);
                    break;

                case 239:
                    TdsValueWriter.writeNChar(writer, valueLength, precision, scale, value);
                    break;

                case 240:
                    TdsValueWriter.writeUdt(writer, valueLength, precision, scale, value);
                    break;

                case 241:
                    TdsValueWriter.writeXml(writer, valueLength, precision, scale, value);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            throw new TdsException(0, ExceptionMessages.messageOf(e));
        }
    }

    /**
     * Encodes one value to a standalone byte array with no type info in front. Null handling
     * varies by code: most nullable codes give a single 0 byte, 34 gives NULL_INT_LEN, 98 gives
     * four zero bytes, and the 16-bit-length codes give NULL_SHORT_LEN or NULL_LONG_LEN. Codes 48,
     * 50, 52, 56, 58, 59, 61, 62 and 127 have no null test and pass the value straight to
     * conversion. A code with no case returns null. Every exception, including the coded
     * TdsExceptions thrown inside, leaves as TdsException code 0.
     */
    public static byte[] encodeValue(
        long tdsVersion,
        int tdsType,
        Collation collation,
        int valueLength,
        short precision,
        short scale,
        Object value) throws Exception {

        var buffer = (byte[]) null;

        try {
            switch (tdsType) {
                case 34:
                    if (value == null) {
                        buffer = new byte[NULL_INT_LEN.length];
                        System.arraycopy(NULL_INT_LEN, 0, buffer, 0, NULL_INT_LEN.length);
                        break;
                    }
                    throw new TdsException(1, ErrorMessages.notSupported("IMAGETYPE"));

                // Text uses the collation's own encoder when a collation is given, and the
                // single-byte charset otherwise.
                case 35: {
                    if (value == null) {
                        buffer = new byte[] {0};
                        break;
                    }
                    var paramValue = TimeDecoder.asString(value);
                    if (collation != null) {
                        buffer = collation.encode(paramValue);
                    } else {
                        buffer = TdsPacketWriter.encode(paramValue, Charsets.SINGLE_BYTE);
                    }
                }
                break;
                case 36:
                    if (value == null) {
                        buffer = new byte[] {0};
                        break;
                    }
                    buffer = TimeDecoder.asGuidBytes(value);
                    break;

                case 37:
                    if (value == null) {
                        buffer = new byte[] {0};
                        break;
                    }
                    throw new TdsException(20, ErrorMessages.notSupported("VARBINARYTYPE"));

                case 38:
                    if (value == null) {
                        buffer = new byte[] {0};
                        break;
                    }
                    // The width comes from valueLength, not from the value: 1, 2, 4 or 8 bytes,
                    // each returning immediately. For valueLength 2 and value 70000, the mask
                    // keeps 70000 & 0xFFFF = 4464. Any other width throws.
                    buffer = new byte[valueLength];
                    switch (valueLength) {
                        case 1:
                            buffer[0] = (byte) (TimeDecoder.asInt(value) & 0xFF);
                            return buffer;
                        case 2:
                            ByteConverter.putUShort(buffer, 0, TimeDecoder.asInt(value) & 0xFFFF);
                            return buffer;
                        case 4:
                            ByteConverter.putInt(buffer, 0, TimeDecoder.asInt(value));
                            return buffer;
                        case 8:
                            ByteConverter.putLong(buffer, 0, TimeDecoder.asLong(value));
                            return buffer;
                        default:
                            throw new TdsException(16, ErrorMessages.notSupported("int(" + valueLength + ")"));
                    }

                case 39:
                    if (value == null) {
                        buffer = new byte[] {0};
                        break;
                    }
                    throw new TdsException(20, ErrorMessages.notSupported("VARCHARTYPE"));

                case 40: {
                    if (value == null) {
                        buffer = new byte[] {0};
                        break;
                    }
                    var dValue = TimeDecoder.asDate(value);

                    // A date that TimeDecoder.isDateOutOfRange rejects is encoded like null, as a
                    // single 0 byte, and raises no error.
                    if (TimeDecoder.isDateOutOfRange(dValue)) {
                        buffer = new byte[] {0};
                        break;
                    }

                    // Only the first three bytes of toDateBytes are kept.
                    var dateBytes = TimeDecoder.toDateBytes(dValue);
                    buffer = new byte[0x03];
                    System.arraycopy(dateBytes, 0, buffer, 0, 3);
                }
                break;
                case 41: {
                    if (value == null) {
                        buffer = new byte[] {0};
                        break;
                    }
                    // Exactly valueLength bytes of the time encoding are copied. A valueLength
                    // longer than what toTimeBytes returns makes the copy fail, and a shorter one
                    // drops the trailing bytes.
                    var timeBytes = TimeDecoder.toTimeBytes(TimeDecoder.asDate(value), scale);
                    buffer = new byte[valueLength];
                    System.arraycopy(timeBytes, 0, buffer, 0, valueLength);
                }
                break;
                case 42: {
                    if (value == null) {
                        buffer = new byte[] {0};
                        break;
                    }
                    var dValue = TimeDecoder.asDate(value);

                    if (TimeDecoder.isDateOutOfRange(dValue)) {
                        buffer = new byte[] {0};
                        break;
                    }

                    // The time bytes come first and the three date bytes follow. If toTimeBytes
                    // yields the TIME_LENGTH_BY_SCALE length, the total matches
                    // DATETIME2_LENGTH_BY_SCALE, for example 5 + 3 = 8 at scale 7.
                    var timeBytes = TimeDecoder.toTimeBytes(dValue, scale);
                    buffer = new byte[timeBytes.length + 3];
                    System.arraycopy(timeBytes, 0, buffer, 0, timeBytes.length);
                    System.arraycopy(TimeDecoder.toDateBytes(dValue), 0, buffer, timeBytes.length, 3);
                }
                break;
                case 43:
                    if (value == null) {
                        buffer = new byte[] {0};
                        break;
                    }
                    throw new TdsException(20, ErrorMessages.notSupported("DATETIMEOFFSETNTYPE"));

                case 45:
                    if (value == null) {
                        buffer = new byte[] {0};
                        break;
                    }
                    throw new TdsException(20, ErrorMessages.notSupported("BINARYTYPE"));

                case 47:
                    if (value == null) {
                        buffer = new byte[] {0};
                        break;
                    }
                    throw new TdsException(20, ErrorMessages.notSupported("CHARTYPE"));

                case 48:
                    // A single byte through a narrowing cast, so 300 becomes 44.
                    buffer = new byte[]{(byte) TimeDecoder.asInt(value)};
                    break;

                case 50:
                    // true is encoded as 1 and false as 0.
                    buffer = new byte[]{(byte) (TimeDecoder.asBoolean(value) ? 1 : 0)};
                    break;

                case 52:
                    buffer = new byte[2];
                    ByteConverter.putUShort(buffer, 0, TimeDecoder.asInt(value));
                    break;

                case 55:
                case 63:
                    if (value == null) {
                        buffer = new byte[] {0};
                        break;
                    }
                    // Codes 55 and 63 accept only null here.
                    throw new TdsException(20, ErrorMessages.notSupported("DECIMALTYPE and NUMERICTYPE"));

                case 56:
                    buffer = new byte[4];
                    ByteConverter.putInt(buffer, 0, TimeDecoder.asInt(value));
                    break;

                case 58: {
                    var dValue = TimeDecoder.asDate(value);

                    // A value out of range for the 4-byte form is sent as a single 0 byte, the
                    // same as case 111 does for valueLength 4.
                    if (TimeDecoder.isSmallDatetimeOutOfRange(dValue)) {
                        buffer = new byte[] {0};
                        break;
                    }

                    buffer = TimeDecoder.toSmallDatetimeBytes(dValue);
                }
                break;
                case 59:
                    // The double from TimeDecoder.asDouble is narrowed to float before it is
                    // converted to bytes.
                    buffer = ByteConverter.floatToBytes((float) TimeDecoder.asDouble(value));
                    break;

                case 60:
                    throw new TdsException(20, ErrorMessages.notSupported("MONEY"));

                case 61: {
                    var dValue = TimeDecoder.asDate(value);

                    if (TimeDecoder.isDatetimeOutOfRange(dValue)) {
                        buffer = new byte[] {0};
                        break;
                    }

                    buffer = TimeDecoder.toDatetimeBytes(dValue);
                }
                break;
                case 62:
                    buffer = ByteConverter.doubleToBytes(TimeDecoder.asDouble(value));
                    break;

                case 98:
                    if (value == null) {
                        // A null of this code is four zero bytes, rather than the single 0 byte
                        // most codes use.
                        buffer = new byte[4];
                        ByteConverter.putUInt(buffer, 0, 0);
                        break;
                    }
                    throw new TdsException(20, ErrorMessages.notSupported("SSVARIANTTYPE"));

                case 99:
                    if (value == null) {
                        buffer = new byte[] {0};
                        break;
                    }
                    // Code 99 text always uses Charsets.UNICODE and ignores collation, unlike code
                    // 35.
                    buffer = TdsPacketWriter.encode(TimeDecoder.asString(value), Charsets.UNICODE);
                    break;

                case 104:
                    if (value == null) {
                        buffer = new byte[] {0};
                        break;
                    }
                    buffer = new byte[1];
                    buffer[0] = (byte) (TimeDecoder.asBoolean(value) ? 1 : 0);
                    break;

                case 106:
                case 108: {
                    if (value == null) {
                        buffer = new byte[] {0};
                        break;
                    }
                    // Decimal layout: a sign byte comes first (1 for zero or positive, 0 for
                    // negative), then the unscaled magnitude in little-endian order over 4, 8, 12
                    // or 16 bytes, chosen by digit count. For "123.456" at scale 2, the value
                    // rounds to 123.46, which has 5 digits and so takes 4 bytes; the unscaled
                    // 12346 is 0x303A, giving 01 3A 30 00 00.
                    var precisionValue = 16;
                    var length = 0;

                    var theNum = (BigDecimal) null;
                    // A Double goes through BigDecimal.valueOf, which works from its shortest
                    // decimal string, so 0.1 stays 0.1; any other value goes through toString.
                    if (value instanceof Double) {
                        var val = (double) value;
                        theNum = BigDecimal.valueOf(val);
                    } else {
                        theNum = new BigDecimal(value.toString());
                    }

                    // HALF_UP rounding drops extra digits, so 2.345 at scale 2 becomes 2.35. A
                    // scale larger than the value's own adds trailing zeros, which raises the
                    // digit count tested below.
                    theNum = theNum.setScale(scale, RoundingMode.HALF_UP);

                    var aPrecision = theNum.precision();
                    var isNegative = theNum.signum() < 0;

                    // Digit count picks the width: 1 to 9 digits take 4 bytes, 10 to 19 take 8, 20
                    // to 28 take 12, and 29 to 38 take 16. More than 38 digits keeps the default
                    // 16, and a magnitude that needs more bytes than the chosen width overruns the
                    // array and fails.
                    if (aPrecision >= 1 && aPrecision <= 9) {
                        precisionValue = 4;
                    } else if (aPrecision >= 10 && aPrecision <= 19) {
                        precisionValue = 8;
                    } else if (aPrecision >= 20 && aPrecision <= 28) {
                        precisionValue = 12;
                    } else if (aPrecision >= 29 && aPrecision <= 38) {
                        precisionValue = 16;
                    }

                    buffer = new byte[precisionValue + 1];
                    buffer[0] = (byte) (isNegative ? 0 : 1);

                    var bytes = new byte[precisionValue];
                    BigInteger bigInt = theNum.unscaledValue();

                    // The magnitude is always stored positive and the sign lives only in the first
                    // byte. For -1.5 at scale 1, the unscaled value is -15, negated to 15, giving
                    // 00 0F 00 00 00.
                    if (isNegative) {
                        bigInt = bigInt.negate();
                    }

                    // Little-endian magnitude
                    var dataByte = bigInt.toByteArray();
                    var index = 0;

                    // toByteArray is big-endian two's complement and may start with a 0x00 sign
                    // byte. The loop copies from the last byte backwards and stops before that
                    // leading 0x00, so unscaled 200 comes back as 00 C8 and is stored as C8. For
                    // zero the array is just 00, nothing is copied, and the magnitude stays all
                    // zeros.
                    for (var i = dataByte.length - 1; i >= (dataByte[0] == 0 ? 1 : 0); i--) {
                        bytes[index++] = dataByte[i];
                    }
                    System.arraycopy(bytes, 0, buffer, 1, precisionValue);
                }
                break;
                case 109: {
                    if (value == null) {
                        buffer = new byte[] {0};
                        break;
                    }
                    var dblValue = TimeDecoder.asDouble(value);

                    // valueLength 4 sends a float; any other length sends an 8-byte double.
                    if (valueLength == 4) {
                        buffer = new byte[4];
                        System
                            .arraycopy(
                                ByteConverter.floatToBytes((float) dblValue),
                                0,
                                buffer,
                                0,
                                4);
                        break;
                    }
                    buffer = new byte[8];
                    System
                        .arraycopy(
                            ByteConverter.doubleToBytes(dblValue),
                            0,
                            buffer,
                            0,
                            8);
                }
                break;
                case 110:
                    if (value == null) {
                        buffer = new byte[] {0};
                        break;
                    }
                    throw new TdsException(20, ErrorMessages.notSupported("MONEYNTYPE"));

                case 111: {
                    if (value == null) {
                        buffer = new byte[] {0};
                        break;
                    }
                    var dValue = TimeDecoder.asDate(value);
                    var dateBytes = (byte[]) null;
                    var byteCount = 0;

                    // valueLength 4 selects the 4-byte small form with its own range test, and any
                    // other length selects the 8-byte form. In both cases an out-of-range date is
                    // sent as a single 0 byte.
                    if (valueLength == 4) {
                        if (TimeDecoder.isSmallDatetimeOutOfRange(dValue)) {
                            buffer = new byte[] {0};
                            break;
                        }

                        dateBytes = TimeDecoder.toSmallDatetimeBytes(dValue);
                        byteCount = 4;
                    } else {
                        if (TimeDecoder.isDatetimeOutOfRange(dValue)) {
                            buffer = new byte[] {0};
                            break;
                        }

                        dateBytes = TimeDecoder.toDatetimeBytes(dValue);
                        byteCount = 8;
                    }
                    buffer = new byte[byteCount];
                    System.arraycopy(dateBytes, 0, buffer, 0, byteCount);
                }
                break;
                case 122:
                    throw new TdsException(20, ErrorMessages.notSupported("MONEY4"));

                case 127:
                    buffer = new byte[8];
                    ByteConverter.putLong(buffer, 0, TimeDecoder.asLong(value));
                    break;

                case 165: {
                    // isPlp holds only from version 33556850 with valueLength 0xFFFF. It changes
                    // only how null is marked, as 8 bytes of 0xff instead of 2.
                    var isPlp = tdsVersion >= 33556850L && valueLength == 0xFFFF;
                    if (value == null) {
                        if (isPlp) {
                            buffer = new byte[NULL_LONG_LEN.length];
                            System.arraycopy(NULL_LONG_LEN, 0, buffer, 0, NULL_LONG_LEN.length);
                            break;
                        }
                        buffer = new byte[NULL_SHORT_LEN.length];
                        System.arraycopy(NULL_SHORT_LEN, 0, buffer, 0, NULL_SHORT_LEN.length);
                        break;
                    }
                    // Non-null bytes are returned unchanged, with no length prefix and no check
                    // against valueLength.
                    buffer = TimeDecoder.asBytes(value);
                }
                break;
                case 167: {
                    var isPlp = tdsVersion >= 33556850L && valueLength == 0xFFFF;
                    if (value == null) {
                        if (isPlp) {
                            buffer = new byte[NULL_LONG_LEN.length];
                            System.arraycopy(NULL_LONG_LEN, 0, buffer, 0, NULL_LONG_LEN.length);
                            break;
                        }
                        buffer = new byte[NULL_SHORT_LEN.length];
                        System.arraycopy(NULL_SHORT_LEN, 0, buffer, 0, NULL_SHORT_LEN.length);
                        break;
                    }
                    // The same collation rule as code 35 applies: collation.encode when a
                    // collation is given, and the single-byte charset otherwise.
                    var paramValue = TimeDecoder.asString(value);
                    if (collation != null) {
                        buffer = collation.encode(paramValue);
                    } else {
                        buffer = TdsPacketWriter.encode(paramValue, Charsets.SINGLE_BYTE);
                    }
                }
                break;
                case 173: {
                    if (value == null) {
                        buffer = new byte[NULL_SHORT_LEN.length];
                        System.arraycopy(NULL_SHORT_LEN, 0, buffer, 0, NULL_SHORT_LEN.length);
                        break;
                    }
                    // The result is always exactly valueLength bytes: shorter input is zero-padded
                    // and longer input is truncated. Three input bytes with valueLength 5 give
                    // those three bytes plus two zeros; seven input bytes keep the first five.
                    var valueBytes = TimeDecoder.asBytes(value);
                    var padded = new byte[valueLength];

                    for (var i = 0; i < valueBytes.length; i++) {
                        if (i >= valueLength) {
                            break;
                        }
                        padded[i] = valueBytes[i];
                    }

                    buffer = new byte[valueLength];
                    System.arraycopy(padded, 0, buffer, 0, valueLength);
                }
                break;
                case 175: {
                    if (value == null) {
                        buffer = new byte[NULL_SHORT_LEN.length];
                        System.arraycopy(NULL_SHORT_LEN, 0, buffer, 0, NULL_SHORT_LEN.length);
                        break;
                    }
                    var paramValue = TimeDecoder.asString(value);

                    if (collation != null) {
                        buffer = collation.encode(paramValue);
                    } else {
                        buffer = TdsPacketWriter.encode(paramValue, Charsets.SINGLE_BYTE);
                    }
                }
                break;
                case 231: {
                    var isPlp = tdsVersion >= 33556850L && valueLength == 0xFFFF;
                    if (value == null) {
                        if (isPlp) {
                            buffer = new byte[NULL_LONG_LEN.length];
                            System.arraycopy(NULL_LONG_LEN, 0, buffer, 0, NULL_LONG_LEN.length);
                            break;
                        }
                        buffer = new byte[NULL_SHORT_LEN.length];
                        System.arraycopy(NULL_SHORT_LEN, 0, buffer, 0, NULL_SHORT_LEN.length);
                        break;
                    }
                    // Non-null text for codes 231 and 239 is encoded with Charsets.UNICODE,
                    // regardless of the PLP flag.
                    buffer = TdsPacketWriter.encode(TimeDecoder.asString(value), Charsets.UNICODE);
                }
                break;
                case 239:
                    if (value == null) {
                        buffer = new byte[NULL_SHORT_LEN.length];
                        System.arraycopy(NULL_SHORT_LEN, 0, buffer, 0, NULL_SHORT_LEN.length);
                        break;
                    }
                    buffer = TdsPacketWriter.encode(TimeDecoder.asString(value), Charsets.UNICODE);
                    break;

                case 240:
                    throw new TdsException(1, ErrorMessages.notSupported("UDTTYPE"));

                case 241:
                    throw new TdsException(1, ErrorMessages.notSupported("XMLTYPE"));

                default:
                    break;
            }
            return buffer;
        } catch (Exception e) {
            throw new TdsException(0, ExceptionMessages.messageOf(e));
        }
    }

    /**
     * From version 112 the status is read with readInt; before that it is read with readLegacyInt.
     * Any failure becomes TdsException code 1.
     */
    public static TdsToken readReturnStatus(TdsReader reader, long tdsVersion) throws TdsException {

        try {
            var status = 0;
            if (tdsVersion >= 112L) {
                status = reader.readInt();
            } else {
                status = reader.readLegacyInt();
            }
            return new ReturnStatusToken(status);
        } catch (Exception e) {
            throw new TdsException(1, ExceptionMessages.messageOf(e));
        }
    }

    /**
     * Reads a returned parameter in fixed order: 16-bit ordinal, name, status byte, user type,
     * 16-bit flags, type info, optional crypto metadata, and finally the value. readTypeInfo must
     * come before readValue because the TypeInfo it returns decides how the value bytes are read.
     */
    public static TdsToken readReturnValue(TdsReader reader, long tdsVersion) throws TdsException {

        try {
            var paramOrdinal = TdsValueReader.readUint16(reader);
            var paramName = TdsValueReader.readUtf16Text(reader);
            var status = reader.readUnsignedByte();

            var userType = (long) 0;
            // The user type is read with readInt64 from version 33556850 on, and as a 16-bit
            // unsigned value before that.
            if (tdsVersion >= 33556850L) {
                userType = TdsValueReader.readInt64(reader);
            } else {
                userType = TdsValueReader.readUint16(reader);
            }

            var flags = TdsValueReader.readUint16(reader);
            var tdsType = readTypeInfo(reader, tdsVersion);

            var cryptoMeta = (CryptoMetadata) null;
            // Crypto metadata is present only above version 67108980, and it sits between the type
            // info and the value.
            if (tdsVersion > 67108980L) {
                cryptoMeta = readCryptoMetadata(reader);
            }

            var value = readValue(reader, tdsVersion, tdsType);

            return new ReturnValueToken(paramName, paramOrdinal, (byte) status, userType, (short) flags, tdsType, cryptoMeta, value);
        } catch (Exception e) {
            throw new TdsException(1, ExceptionMessages.messageOf(e));
        }
    }

    /**
     * Reads, in order, the cipher table ordinal, the base type info, the algorithm id, its name,
     * the encryption type and the normalization rule version. The base type is always parsed as
     * version 67108980, whatever version the caller uses, so the version-dependent branches of
     * readTypeInfo follow that fixed version.
     */
    private static CryptoMetadata readCryptoMetadata(TdsReader reader) throws TdsException {
        try {
            var cipherTableOrdinal = TdsValueReader.readInt64(reader);
            var baseType = readTypeInfo(reader, 67108980L);
            var cipherAlgorithmId = reader.readUnsignedByte();
            var cipherAlgorithmName = TdsValueReader.readUtf16Text(reader);
            var encryptionType = reader.readUnsignedByte();
            var normalizationRuleVersion = reader.readUnsignedByte();

            return new CryptoMetadata(
                cipherTableOrdinal,
                baseType,
                (byte) cipherAlgorithmId,
                cipherAlgorithmName,
                (byte) encryptionType,
                (byte) normalizationRuleVersion);
        } catch (Exception e) {
            throw new TdsException(1, ExceptionMessages.messageOf(e));
        }
    }

    /**
     * From version 112, the first 16-bit value is a byte count and each column number takes 2
     * bytes, so a count of 6 yields 3 entries. Before that, the count is a short giving the number
     * of entries, and each entry is one unsigned byte. A negative legacy count makes the array
     * allocation fail. Exceptions are not wrapped here; readTokens wraps them.
     */
    public static TdsToken readColumnOrder(TdsReader reader, long tdsVersion) throws Exception {

        var list = (int[]) null;
        if (tdsVersion >= 112L) {
            var len = TdsValueReader.readUint16(reader) / 2;
            list = new int[len];
            for (var i = 0; i < len; i++) {
                list[i] = TdsValueReader.readUint16(reader);
            }
        } else {
            var len = reader.readShort();
            list = new int [len];
            for (var i = 0; i < len; i++) {
                list[i] = reader.readUnsignedByte();
            }
        }

        return new ColumnOrderToken(list);
    }

    /**
     * Parses token 34: a legacy int length is read and discarded, then comes a short count
     * followed by that many short entries.
     */
    public static TdsToken readColumnOrderLegacy(TdsReader reader) throws Exception {
        reader.readLegacyInt(); // length

        var len = reader.readShort() ;
        var list = new int [len];
        for (var i = 0;i < len;i++) {
            list[i] = reader.readShort();
        }

        return new ColumnOrderToken(list);
    }

    /**
     * Reads one type byte and one token at a time until reader.hasMoreTokens() is false, adding
     * every non-null token to the caller's list. On failure, tokens parsed before the error stay
     * in that list, and the cause's message is wrapped into a "Failed to parse token" error thrown
     * through SqlExceptionFactory.
     */
    public static void readTokens(
        TdsReader reader,
        List<TdsToken> tokens,
        long tdsVersion) throws DataException {

        try {
            while (reader.hasMoreTokens()) {
                var token = readToken(reader, reader.readUnsignedByte(), tdsVersion);
                if (token != null) {
                    tokens.add(token);
                }
            }
        } catch (Exception e) {
            throw SqlExceptionFactory.create(ErrorFactory.builder("Failed to parse token {0}, {1}.", "Tokens", ExceptionHelper.messageOf(e)).build());
        }
    }

    /**
     * Maps a token type byte to its parser, consuming exactly what that parser reads. Types 1,
     * 136, 211, 228, 129, 163, 209, 210 and any unlisted type throw a not-supported error, so
     * parsing of the stream stops at that point.
     */
    public static TdsToken readToken(TdsReader reader, int type, long tdsVersion) throws Exception {

        var token = (TdsToken) null;
        switch (type) {
            case 1:
            case 136:
            case 211:
            case 228:
                throw SqlExceptionFactory.create(ErrorFactory.builder("The token type {0} is not supported.", type).build());
            case 34:
                token = readColumnOrderLegacy(reader);
                break;
            case 101:
                token = readMessage(reader);
                break;
            // Type 120 skips a fixed four bytes and leaves token null, which readTokens then
            // drops.
            case 120:
                // Produces no token
                reader.readBytes(4);
                break;
            case 121:
                token = readReturnStatus(reader, tdsVersion);
                break;
            case 129:
            case 163:
            case 209:
            case 210:
                throw SqlExceptionFactory.create(ErrorFactory.builder("The token type {0} is not supported.", type).build());
            case 164:
                token = readColumnNames(reader, tdsVersion);
                break;
            case 165:
                token = readColMetadata(reader, tdsVersion);
                break;
            case 169:
                token = readColumnOrder(reader, tdsVersion);
                break;
            case 170:
                token = readError(reader, tdsVersion);
                break;
            case 171:
                token = readInfo(reader, tdsVersion);
                break;
            case 172:
                token = readReturnValue(reader, tdsVersion);
                break;
            case 173:
                token = readLoginAck(reader, tdsVersion);
                break;
            case 174:
                token = readFedInfoMap(reader, tdsVersion);
                break;
            case 226:
                token = readCapabilities(reader);
                break;
            case 227:
                token = readEnvChange(reader, tdsVersion);
                break;
            case 237:
                token = readSspi(reader);
                break;
            case 238:
                token = readFedInfoData(reader, tdsVersion);
                break;
            case 253:
                token = readDone(reader, tdsVersion);
                break;
            case 254:
                token = readDoneProc(reader, tdsVersion);
                break;
            // Type 255 returns the DoneInProcValues object itself, whereas 254 copies the same
            // fields into a DoneProcToken.
            case 255:
                token = readDoneInProcValues(reader, tdsVersion);
                break;
            default:
                throw SqlExceptionFactory.create(ErrorFactory.builder("The token type {0} is not supported.", type).build());
        }
        return token;
    }

    /**
     * Reads status, curCmd and a row count whose width follows the version. From 33556850 the
     * count is read with readLong; from 112 it is a 32-bit value widened to long; below 112 status
     * and curCmd are read with readShort and the count with readLegacyInt.
     */
    public static TdsToken readDoneInProcValues(
        TdsReader reader,
        long tdsVersion) throws Exception {

        var status = 0;
        var curCmd = 0;
        var longRowCount = (long) 0;
        if (tdsVersion >= 112L) {
            status = TdsValueReader.readUint16(reader);
            curCmd = TdsValueReader.readUint16(reader);

            if (tdsVersion >= 33556850L) {
                longRowCount = TdsValueReader.readLong(reader);
            } else {
                var intRowCount = TdsValueReader.readInt32(reader);
                longRowCount = intRowCount;
            }
        } else {
            status = reader.readShort();
            curCmd = reader.readShort();
            var rowCountInt32 = reader.readLegacyInt();
            longRowCount = rowCountInt32;
        }

        return new DoneInProcValues(status, curCmd, longRowCount);
    }

    /**
     * The leading 16-bit value is a byte budget for the whole token, and entries are read until
     * the budget reaches zero or below. From version 113 each entry starts with a part-count byte,
     * charged 1, followed by that many names; before that each entry is a single name. Each name
     * is charged two bytes per char plus 2. With a budget of 7 at version 113, the count byte
     * leaves 6, the name "ab" costs 6, and the loop ends after one entry.
     */
    public static TdsToken readColumnNames(
        TdsReader reader,
        long tdsVersion) throws Exception {

        var remaining = TdsValueReader.readUint16(reader);
        var list = new ArrayList<ColumnNameEntry>();

        while (remaining > 0) {
            var names = (String[])null;
            if (tdsVersion >= 113L) {
                names = new String[TdsValueReader.readByteLength(reader)];
                remaining--;
            } else {
                names = new String[1];
            }

            for (var i = 0;i < names.length;i++) {
                names[i] = TdsValueReader.readUtf16TextByte(reader);
                remaining -= names[i].length() * 2 + 2;
            }

            var entry = new ColumnNameEntry();
            entry.names = names;

            list.add(entry);
        }

        return new ColumnNamesToken(list.toArray(new ColumnNameEntry[0]));
    }

    /**
     * Uses the same byte-budget loop as readColumnNames. Each entry is charged 1 for the column
     * number, 1 for the table number and 1 for the status. When status bit 0x20 is set, a name
     * follows, charged two bytes per char plus 1. A budget of 3 with status 0 gives one entry with
     * no name.
     */
    public static TdsToken readColMetadata(
        TdsReader reader,
        long tdsVersion) throws Exception {

        var list = new ArrayList<ColumnMetadataEntry>();
        var remaining = TdsValueReader.readUint16(reader);

        while (remaining > 0) {
            var entry = new ColumnMetadataEntry();
            entry.columnNumber = TdsValueReader.readByteLength(reader);
            remaining--;
            entry.tableNumber = TdsValueReader.readByteLength(reader);
            remaining--;
            entry.status = TdsValueReader.readByteLength(reader);
            remaining--;

            if ((entry.status & 0x20) == 0x20) {
                entry.name = TdsValueReader.readUtf16Text(reader);
                remaining -= entry.name.length() * 2  + 1;
            }
            list.add(entry);
        }

        return new ColumnMetadataToken(list.toArray(new ColumnMetadataEntry[0]));
    }

    /**
     * Reuses readDoneInProcValues for the parsing and copies its three fields into a
     * DoneProcToken.
     */
    public static TdsToken readDoneProc(
        TdsReader reader,
        long tdsVersion) throws Exception {

        var values = (DoneInProcValues)readDoneInProcValues(reader, tdsVersion);

        return new DoneProcToken(values.status, values.curCmd, values.rowCount);
    }

    /**
     * The payload is read by readByteArrayShort; on failure, a TdsException code 1 is thrown whose
     * message names "SSpi".
     */
    public static TdsToken readSspi(TdsReader reader) throws TdsException {

        try {
            var data = TdsValueReader.readByteArrayShort(reader);
            return new SspiToken(data);
        } catch (Exception e) {
            throw new TdsException(
                1,
                ErrorFactory.format("Failed to parse token {0}, {1}.", "SSpi", ExceptionMessages.messageOf(e)));
        }
    }

    /**
     * Reads number and state as unsigned bytes, then class as a short, in that order.
     */
    public static TdsToken readMessage(TdsReader reader) throws TdsException {

        try {
            var number = reader.readUnsignedByte();
            var state = reader.readUnsignedByte();
            var class_ = reader.readShort();
            return new MessageToken(number, state, class_);
        } catch (Exception e) {
            throw new TdsException(
                1,
                ErrorFactory.format("Failed to parse token {0}, {1}.", "Msg", ExceptionMessages.messageOf(e)));
        }
    }

    /**
     * The leading short is stored in the token but does not bound the loop: exactly two entries
     * are read, each a type byte, a one-byte length and that many bytes. For the bytes 01 02 AA BB
     * 05 00 after the short, the entries are (1, AA BB) and (5, empty).
     */
    public static TdsToken readCapabilities(TdsReader reader) throws TdsException {

        try {
            var len = reader.readShort();
            var list = new ArrayList<CapabilityEntry>();

            for (var i = 0; i < 2; i++) {
                var type = reader.readUnsignedByte();
                var value = reader.readBytes(reader.readUnsignedByte());
                list.add(new CapabilityEntry(type, value));
            }

            return new CapabilitiesToken(len, list);
        } catch (Exception e) {
            throw new TdsException(
                1,
                ErrorFactory.format("Failed to parse token {0}, {1}.", "Capability", ExceptionMessages.messageOf(e)));
        }
    }

    /**
     * Parses the whole stream first, then sorts the tokens. Every ErrorToken and EnvChangeToken
     * goes into a list in stream order, while for LoginAckToken and FedAuthInfoMapToken the last
     * one seen wins. All other token kinds are left out of the result.
     */
    public static TokenStreamResponse readResponse(
        TdsReader reader,
        long tdsVersion) throws DataException {

        var tokens = new ArrayList<TdsToken>();
        try {
            readTokens(reader, tokens, tdsVersion);

            var errors = new ArrayList<ErrorToken>();
            var envChanges = new ArrayList<EnvChangeToken>();
            var loginAck = (LoginAckToken) null;
            var fedAuth = (FedAuthInfoMapToken) null;

            for (var tok : tokens) {
                if (tok instanceof ErrorToken) {
                    errors.add((ErrorToken) tok);
                } else if (tok instanceof LoginAckToken) {
                    loginAck = (LoginAckToken) tok;
                } else if (tok instanceof EnvChangeToken) {
                    envChanges.add((EnvChangeToken) tok);
                } else if (tok instanceof FedAuthInfoMapToken) {
                    fedAuth = (FedAuthInfoMapToken) tok;
                }
            }
            return new TokenStreamResponse(loginAck, errors, envChanges, fedAuth);
        } catch (Exception e) {
            throw SqlExceptionFactory.create(e);
        }
    }

    /**
     * Uses the same layout as readDoneInProcValues, but returns a DoneTokenFull and wraps any
     * failure as TdsException code 1 naming "DONE".
     */
    public static DoneTokenFull readDone(TdsReader reader, long tdsVersion) throws TdsException {

        try {
            var status = 0;
            var curCmd = 0;
            var longRowCount = (long) 0;
            if (tdsVersion >= 112L) {
                status = TdsValueReader.readUint16(reader);
                curCmd = TdsValueReader.readUint16(reader);

                if (tdsVersion >= 33556850L) {
                    longRowCount = TdsValueReader.readLong(reader);
                } else {
                    longRowCount = TdsValueReader.readInt32(reader);
                }
            } else {
                status = reader.readShort();
                curCmd = reader.readShort();
                longRowCount = reader.readLegacyInt();
            }

            return new DoneTokenFull(status, curCmd, longRowCount);
        } catch (Exception e) {
            throw new TdsException(
                1,
                ErrorFactory.format("Failed to parse token {0}, {1}.", "DONE", ExceptionMessages.messageOf(e)));
        }
    }

    /**
     * Discards the 16-bit length, then reads number, state, class, the message text (with
     * readUtf16TextByte), the server and procedure names (with readUtf16Text), and a line number.
     * The line number is 32-bit from version 33556850 and 16-bit unsigned before that.
     */
    public static ErrorToken readError(TdsReader reader, long tdsVersion) throws TdsException {

        try {
            TdsValueReader.readUint16(reader); // length
            var number = TdsValueReader.readInt32(reader);
            var state = (byte) reader.readUnsignedByte();
            var class_ = (byte) reader.readUnsignedByte();
            var messageText = TdsValueReader.readUtf16TextByte(reader);
            var serverName = TdsValueReader.readUtf16Text(reader);
            var procName = TdsValueReader.readUtf16Text(reader);
            var lineNumber = 0;
            if (tdsVersion >= 33556850L) {
                lineNumber = TdsValueReader.readInt32(reader);
            } else {
                lineNumber = TdsValueReader.readUint16(reader);
            }

            return new ErrorToken(number, state, class_, messageText, serverName, procName, lineNumber);
        } catch (Exception e) {
            throw new TdsException(
                1,
                ErrorFactory.format("Failed to parse token {0}, {1}.", "ERROR", ExceptionMessages.messageOf(e)));
        }
    }

    /**
     * Uses the same layout as readError, except that from version 33556850 the line number is read
     * with readInt64 and held as a long.
     */
    public static InfoToken readInfo(TdsReader reader, long tdsVersion) throws TdsException {

        try {
            TdsValueReader.readUint16(reader); // length
            var number = TdsValueReader.readInt32(reader);
            var state = (byte) reader.readUnsignedByte();
            var class_ = (byte) reader.readUnsignedByte();
            var messageText = TdsValueReader.readUtf16TextByte(reader);
            var serverName = TdsValueReader.readUtf16Text(reader);
            var procName = TdsValueReader.readUtf16Text(reader);
            var lineNumber = (long) 0;
            if (tdsVersion >= 33556850L) {
                lineNumber = TdsValueReader.readInt64(reader);
            } else {
                lineNumber = TdsValueReader.readUint16(reader);
            }

            return new InfoToken(number, state, class_, messageText, serverName, procName, lineNumber);
        } catch (Exception e) {
            throw new TdsException(
                1,
                ErrorFactory.format("Failed to parse token {0}, {1}.", "INFO", ExceptionMessages.messageOf(e)));
        }
    }

    /**
     * Reads the length, the change type byte, and then type-specific fields. The length is stored
     * in the token but is not used to skip bytes, so a type with no branch consumes only the
     * length and the type byte. Types 1, 3 and 4 read new and old text at every version; types 2,
     * 5, 6 and 7 need version 112; 8 to 19 (without 14) need 33556850; and 20 needs 67108980.
     */
    public static EnvChangeToken readEnvChange(
        TdsReader reader,
        long tdsVersion) throws TdsException {

        try {
            var length = 0;
            if (tdsVersion >= 112L) {
                length = TdsValueReader.readUint16(reader);
            } else {
                length = reader.readShort();
            }

            var type = reader.readUnsignedByte();
            var newValue = (Object) null;
            var oldValue = (Object) null;

            if (type == 1) {
                newValue = TdsValueReader.readUtf16Text(reader);
                oldValue = TdsValueReader.readUtf16Text(reader);
            } else if (type == 2) {
                // Below version 112, type 2 reads nothing further and leaves both values null.
                if (tdsVersion >= 112L) {
                    newValue = TdsValueReader.readUtf16Text(reader);
                    oldValue = TdsValueReader.readUtf16Text(reader);
                }
            } else if (type == 3) {
                newValue = TdsValueReader.readUtf16Text(reader);
                oldValue = TdsValueReader.readUtf16Text(reader);
            } else if (type == 4) {
                newValue = TdsValueReader.readUtf16Text(reader);
                oldValue = TdsValueReader.readUtf16Text(reader);
            } else if (type == 5) {
                // Types 5 and 6 keep only the new text; the single byte after it is read and
                // discarded.
                if (tdsVersion >= 112L) {
                    newValue = TdsValueReader.readUtf16Text(reader);
                    reader.readUnsignedByte();
                }
            } else if (type == 6) {
                if (tdsVersion >= 112L) {
                    newValue = TdsValueReader.readUtf16Text(reader);
                    reader.readUnsignedByte();
                }
            } else if (type == 7) {
                if (tdsVersion >= 112L) {
                    newValue = TdsValueReader.readByteArray(reader);
                    oldValue = TdsValueReader.readByteArray(reader);
                }
            }

            // Each of types 8 to 19 reads one byte array or text plus discarded single bytes.
            // Whether the kept value is stored as newValue or oldValue, and whether the discarded
            // byte comes before or after it, differs per type. Type 18 keeps nothing.
            if (tdsVersion >= 112L) {
                if (tdsVersion >= 33556850L) {
                    if (type == 8) {
                        newValue = TdsValueReader.readByteArray(reader);
                        reader.readUnsignedByte();
                    } else if (type == 9) {
                        reader.readUnsignedByte();
                        oldValue = TdsValueReader.readByteArray(reader);
                    } else if (type == 10) {
                        reader.readUnsignedByte();
                        oldValue = TdsValueReader.readByteArray(reader);
                    } else if (type == 11) {
                        reader.readUnsignedByte();
                        oldValue = TdsValueReader.readByteArray(reader);
                    } else if (type == 12) {
                        newValue = TdsValueReader.readByteArray(reader);
                        reader.readUnsignedByte();
                    } else if (type == 13) {
                        newValue = TdsValueReader.readUtf16Text(reader);
                        reader.readUnsignedByte();
                    } else if (type == 15) {
                        newValue = TdsValueReader.readByteArray(reader);
                        reader.readUnsignedByte();
                    } else if (type == 16) {
                        newValue = TdsValueReader.readByteArray(reader);
                        reader.readUnsignedByte();
                    } else if (type == 17) {
                        reader.readUnsignedByte();
                        oldValue = TdsValueReader.readByteArray(reader);
                    } else if (type == 18) {
                        reader.readUnsignedByte();
                        reader.readUnsignedByte();
                    } else if (type == 19) {
                        newValue = TdsValueReader.readUtf16Text(reader);
                        reader.readUnsignedByte();
                    }
                }

                // Type 20 skips a 16-bit value, builds a RoutingInfo from a protocol byte, a
                // 16-bit port and a server name, then discards two more bytes.
                if (tdsVersion >= 67108980L && type == 20) {
                    TdsValueReader.readUint16(reader);
                    var protocol = reader.readUnsignedByte();

                    // New port for connection
                    var newPort = TdsValueReader.readUint16(reader);

                    // New server name
                    var newServer = TdsValueReader.readUtf16TextByte(reader);

                    newValue = new RoutingInfo((byte) protocol, newPort, newServer);

                    reader.readUnsignedByte();
                    reader.readUnsignedByte();
                }
            }

            return new EnvChangeToken(length, type, newValue, oldValue);
        } catch (Exception e) {
            throw new TdsException(
                1,
                ErrorFactory.format("Failed to parse token {0}, {1}.", "ENVCHANGE", ExceptionMessages.messageOf(e)));
        }
    }

    /**
     * Discards the length, then reads the interface byte, the server version through readLongInt,
     * the program name and four version bytes, in that order.
     */
    public static LoginAckToken readLoginAck(
        TdsReader reader,
        long tdsVersion) throws TdsException {

        try {
            var version = new int [4];

            TdsValueReader.readUint16(reader); // length
            var interface_ = reader.readUnsignedByte();
            var serverTdsVersion = TdsValueReader.readLongInt(reader);
            var progName = TdsValueReader.readUtf16Text(reader);
            version[0] = reader.readUnsignedByte();
            version[1] = reader.readUnsignedByte();
            version[2] = reader.readUnsignedByte();
            version[3] = reader.readUnsignedByte();

            return new LoginAckToken(interface_, serverTdsVersion, progName, version);
        } catch (Exception e) {
            throw new TdsException(
                1,
                ErrorFactory.format("Failed to parse token {0}, {1}.", "LOGINACK", ExceptionMessages.messageOf(e)));
        }
    }

    /**
     * Reads a total length and a count. When the length exceeds 4, it reads all count headers
     * first (id byte, data length and an offset that is discarded), then the data strings in
     * header order, whatever the offsets say. Id 1 fills fedAuthStsUrl and id 2 fills fedAuthSpn;
     * other ids are read and dropped, and a repeated id keeps its last string. With a length of 4
     * or less, both stay empty.
     */
    public static FedInfoToken readFedInfoData(
        TdsReader reader,
        long tdsVersion) throws Exception {

        try {
            var dataLen = TdsValueReader.readLongInt(reader);
            var infoCount = reader.readInt();
            var fedAuthSpn = "";
            var fedAuthStsUrl = "";

            if (dataLen > 0x4L) {
                var infoId = new byte[infoCount];
                var infoDataLen = new int[infoCount];

                for (var i = 0; i < infoCount; i++) {
                    infoId[i] = (byte) reader.readUnsignedByte();
                    infoDataLen[i] = reader.readInt();
                    reader.readInt(); // data offset
                }

                for (var i = 0; i < infoCount; i++) {
                    var infoData = reader.readString(infoDataLen[i], Charsets.UNICODE);
                    switch (infoId[i]) {
                        case 0x01:
                            fedAuthStsUrl = infoData;
                            break;

                        case 0x02:
                            fedAuthSpn = infoData;
                            break;

                        default:
                            break;
                    }
                }
            }
            return new FedInfoToken(fedAuthSpn, fedAuthStsUrl);
        } catch (Exception e) {
            throw new TdsException(
                1,
                ErrorFactory.format("Failed to parse token {0}, {1}.", "TDS_FEDINFO", ExceptionMessages.messageOf(e)));
        }
    }

    /**
     * Reads id/length/bytes triples until an id byte of 0xFF, with each length read as an int. A
     * later triple with the same id replaces the earlier one. For 01, a length of 3, three bytes,
     * then FF, the map holds {1: those three bytes}.
     */
    public static FedAuthInfoMapToken readFedInfoMap(
        TdsReader reader,
        long tdsVersion) throws Exception {

        try {
            var map = new HashMap<Integer, byte[]>();
            var strId = 0;

            while ((strId = reader.readUnsignedByte()) != 0xFF) {
                map.put(strId, reader.readBytes(reader.readInt()));
            }

            return new FedAuthInfoMapToken(map);
        } catch (Exception e) {
            throw new TdsException(
                1,
                ErrorFactory.format("Failed to parse token {0}, {1}.", "TDS_FEDINFO", ExceptionMessages.messageOf(e)));
        }
    }

    /**
     * Reads a 16-bit column count and an optional encryption key table, then for each column: the
     * user type, flags, type info, table-name parts for codes 35, 99 and 34, encryption details
     * when flagged, and the name. The key table must be read first, because it appends the entries
     * that each column's 16-bit encryption ordinal indexes in columnEncryptionInfo.
     */
    public static TdsToken readColumns(
        TdsReader reader,
        long tdsVersion,
        int cekTableVersion,
        List<ColumnEncryptionInfo> columnEncryptionInfo,
        boolean isColumnEncryptionSupported,
        String user,
        String password,
        String keyStoreName,
        String keyStoreSource) throws Exception {

        var count = TdsValueReader.readUint16(reader);
        var columns = new ColumnData[count];

        // A cekTableVersion of -1 means no table follows; any other value reads one, and
        // columnEncryptionInfo must then be non-null.
        if (cekTableVersion != -1) {
            readEncryptionTable(
                reader,
                columnEncryptionInfo,
                tdsVersion,
                user,
                password,
                keyStoreName,
                keyStoreSource);
        }

        var is72OrGreater = (tdsVersion >= 33556850L);
        for (var i = 0; i < count; i++) {
            var typeInfo = (TypeInfo) null;
            var userType = (long) 0;

            if (is72OrGreater) {
                userType = TdsValueReader.readInt64(reader);
            } else {
                userType = TdsValueReader.readUint16(reader);
            }
            var flags = TdsValueReader.readUint16(reader);
            typeInfo = readTypeInfo(reader, tdsVersion);
            var tdsType = typeInfo.typeCode;
            var tableNames = (String[]) null;
            // This test uses the type read first. For an encrypted column the type info is
            // replaced below, after the table names have already been read.
            if (tdsType == 35 || tdsType == 99 || tdsType == 34) {
                var numParts = reader.readUnsignedByte();
                tableNames = new String[numParts];
                for (var namePartIndex = 0; namePartIndex < numParts; namePartIndex++) {
                    tableNames[namePartIndex] = TdsValueReader.readUtf16TextByte(reader);
                }
            }

            // Flags bit 0x800 marks an encrypted column, so flags 0x0801 is encrypted and 0x0001
            // is not.
            var isEncrypted = ((flags & 0x800) == 2048);
            var columnEncrytionInfoId = -1;
            // For an encrypted column, the ordinal, a second user type and a second type info
            // follow and replace the values read above, and three bytes are skipped.
            if (isEncrypted) {
                columnEncrytionInfoId = TdsValueReader.readUint16(reader);
                userType = TdsValueReader.readInt64(reader);
                typeInfo = readTypeInfo(reader, tdsVersion);
                reader.readUnsignedByte();
                reader.readUnsignedByte();
                reader.readUnsignedByte();
            }

            var columnName = TdsValueReader.readUtf16Text(reader);
            columns[i] = new ColumnData(userType, flags, typeInfo, tableNames, columnName);
            // The column is marked encrypted only when the flag is set and
            // isColumnEncryptionSupported is true, but encryptionInfo is still looked up from the
            // ordinal in either case.
            columns[i].encrypted = isEncrypted && isColumnEncryptionSupported;

            // Unencrypted columns keep the ordinal -1, for which findColumnEncryptionInfo returns
            // null.
            var entry = findColumnEncryptionInfo(columnEncryptionInfo, columnEncrytionInfoId);
            if (entry != null) {
                columns[i].encryptionInfo = entry.entry;
            } else {
                columns[i].encryptionInfo = null;
            }
        }

        return new ColumnsToken(columns);
    }

    /**
     * Reads sensitivity labels and information types as name/id pairs, then rows of entries that
     * refer to them by 16-bit index. The index 0xFFFF means no label or no type, and any other
     * index at or past the array length throws a parse error. When token is 2 or more, a rank is
     * read once for the whole result and once per entry; otherwise all ranks stay -1.
     */
    public static TdsToken readDataClassification(
        TdsReader reader,
        long tdsVersion,
        int token) throws Exception {

        var labelCount = TdsValueReader.readUint16(reader);
        var sensitivityLabels = new SensitivityLabel[labelCount];
        for (var i = 0; i < labelCount; i++) {
            var name = TdsValueReader.readUtf16Text(reader);
            var id = TdsValueReader.readUtf16Text(reader);
            sensitivityLabels[i] = new SensitivityLabel(name, id);
        }

        var typeCount = TdsValueReader.readUint16(reader);
        var informationtypes = new InformationType[typeCount];
        for (var i = 0; i < typeCount; i++) {
            var name = TdsValueReader.readUtf16Text(reader);
            var id = TdsValueReader.readUtf16Text(reader);
            informationtypes[i] = new InformationType(name, id);
        }

        var isColumnRankSupported = (token >= 0x02);
        var columnRank = -1;
        if (isColumnRankSupported) {
            // TdsValueReader.readInt returns an Object, which is cast to Integer here and in the
            // entry loop.
            columnRank = (Integer) TdsValueReader.readInt(reader, tdsVersion);
        }

        var rowCount = TdsValueReader.readUint16(reader);
        var sensitivityRows = new SensitivityRow[rowCount];
        for (var i = 0; i < rowCount; i++) {
            var entryCount = TdsValueReader.readUint16(reader);
            var sensitivityEntries = new SensitivityEntry[entryCount];
            for (var j = 0; j < entryCount; j++) {
                var sensitivityIndex = TdsValueReader.readUint16(reader);
                var sensitivityLabel = (SensitivityLabel) null;
                if (sensitivityIndex != 0xFFFF) {
                    if (sensitivityIndex >= sensitivityLabels.length) {
                        throw ErrorFactory.createException( "Failed to parse DataClassification response, invalid index '{0}' at {1}", sensitivityIndex, "SensitivityLabel");
                    }
                    sensitivityLabel = sensitivityLabels[sensitivityIndex];
                }

                var informationTypeIndex = TdsValueReader.readUint16(reader);
                var informationType = (InformationType) null;
                if (informationTypeIndex != 0xFFFF) {
                    if (informationTypeIndex >= informationtypes.length) {
                        throw ErrorFactory.createException("Failed to parse DataClassification response, invalid index '{0}' at {1}", informationTypeIndex, "InformationType");
                    }
                    informationType = informationtypes[informationTypeIndex];
                }

                var entryRank = -1;
                if (isColumnRankSupported) {
                    entryRank = (Integer) TdsValueReader.readInt(reader, tdsVersion);
                }
                sensitivityEntries[j] = new SensitivityEntry(sensitivityLabel, informationType, entryRank);
            }
            sensitivityRows[i] = new SensitivityRow(sensitivityEntries);
        }

        return new DataClassificationToken(sensitivityLabels, informationtypes, sensitivityRows, columnRank);
    }

    /**
     * Returns the element at position ordinal, or null for a null list or a negative ordinal. An
     * ordinal past the end makes List.get throw IndexOutOfBoundsException, which is not caught
     * here.
     */
    public static ColumnEncryptionInfo findColumnEncryptionInfo(
        List<ColumnEncryptionInfo> columnEncryptionInfo,
        int ordinal) {
        if (columnEncryptionInfo == null || ordinal < 0) {
            return null;
        }

        ColumnEncryptionInfo columnEncryptionData = columnEncryptionInfo.get(ordinal);
        if (columnEncryptionData != null) {
            return columnEncryptionData;
        }
        return null;
    }

    /**
     * Scans linearly and ignores case, returning the first entry whose name matches value. A null
     * table, or a value that ExceptionHelper.isNullOrEmpty accepts, returns null without scanning.
     */
    public static ColumnEncryptionKeyEntry findEntryByName(
        List<ColumnEncryptionKeyEntry> cekLookupTable,
        String value) {
        if (cekLookupTable == null || ExceptionHelper.isNullOrEmpty(value)) {
            return null;
        }

        for (ColumnEncryptionKeyEntry entry : cekLookupTable) {
            if (ExceptionHelper.equalsIgnoreCase(entry.name, value)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Reads a 16-bit entry count. Each entry holds a database id, a key id and a key version (each
     * read with readInt64 and cast to int), a metadata version turned into 8 bytes, and a one-byte
     * count of key values. Each key value is built with the caller's credentials and key store
     * settings against the shared cekTable and appended to columnEncryptionInfo. List positions
     * therefore follow the order in which values appear across all entries.
     */
    private static void readEncryptionTable(
        TdsReader reader,
        List<ColumnEncryptionInfo> columnEncryptionInfo,
        long tdsVersion,
        String user,
        String password,
        String keyStoreName,
        String keyStoreSource) throws Exception {

        var cekTable = new CekTable();

        var cekTableSize = TdsValueReader.readUint16(reader);

        for (var i = 0; i < cekTableSize; i++) {
            var databaseId = (int) TdsValueReader.readInt64(reader);
            var keyId = (int) TdsValueReader.readInt64(reader);
            var keyVersion = (int) TdsValueReader.readInt64(reader);
            var metadataVersion = ExceptionHelper.toBytes(TdsValueReader.readLong(reader), 8);
            var valueCount = reader.readUnsignedByte();
            for (var j = 0; j < valueCount; j++) {
                var encryptedKey = (byte[]) TdsValueReader.readUint16Value(reader, tdsVersion);
                // Ignored
                reader.readString(reader.readUnsignedByte() << 1, Charsets.UNICODE);
                // The shift turns char counts into byte counts, so a length byte of 5 reads 10
                // bytes. The key path has a 16-bit length, while the strings on either side of it
                // use one-byte lengths.
                var keyPath = reader.readString(reader.readUShort() << 1, Charsets.UNICODE);
                // Ignored
                reader.readString(reader.readUnsignedByte() << 1, Charsets.UNICODE);

                var entry = CekTableBuilder
                    .build(
                        cekTable,
                        databaseId,
                        keyId,
                        keyVersion,
                        metadataVersion,
                        encryptedKey,
                        keyPath,
                        user,
                        password,
                        keyStoreName,
                        keyStoreSource);
                columnEncryptionInfo.add(entry);
            }
        }
    }

    /**
     * Reads one type code and its descriptor fields, mirroring writeTypeInfo. Fixed-size codes
     * read nothing more. Others read a one-byte, 16-bit or 4-byte length, precision and scale, a
     * scale, or a collation. Codes 41, 42 and 43 carry only a scale, and the length is looked up
     * from it: the bytes 2A 07 give code 42, scale 7 and length 8. Unsupported or unknown codes
     * throw, and every failure leaves as TdsException code 1.
     */
    public static TypeInfo readTypeInfo(TdsReader reader, long tdsVersion) throws TdsException {

        try {
            var ti = new TypeInfo();
            var tdsType = reader.readUnsignedByte();
            ti.typeCode = tdsType;

            switch (tdsType) {
                case 31:
                case 48:
                case 50:
                case 52:
                case 56:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 122:
                case 127:
                    break;

                case 34:
                    ti.length = reader.readInt();
                    break;

                case 35:
                    ti.length = reader.readInt();
                    ti.collation = readCollation(reader, tdsVersion);
                    break;

                case 36:
                    ti.length = reader.readUnsignedByte();
                    break;

                case 37:
                    throw new TdsException(0, ErrorMessages.notSupported("VARBINARYTYPE"));

                case 38:
                    ti.length = reader.readUnsignedByte();
                    break;

                case 39:
                    // Code 39 is accepted only below version 112, where it carries a one-byte
                    // length.
                    if (tdsVersion >= 112L) {
                        throw new TdsException(0, ErrorMessages.notSupported("VARCHARTYPE"));
                    }
                    ti.length = (short) reader.readUnsignedByte();
                    break;

                case 40:
                    // Code 40 has no length field on the wire, so its length is fixed at 3.
                    ti.length = 3L;
                    break;

                case 41:
                    ti.scale = (short) reader.readUnsignedByte();
                    ti.length = getScaledLength(tdsType, (byte) ti.scale);
                    break;

                case 42:
                    ti.scale = (short) reader.readUnsignedByte();
                    ti.length = getScaledLength(tdsType, (byte) ti.scale);
                    break;

                case 43:
                    ti.scale = (short) reader.readUnsignedByte();
                    ti.length = getScaledLength(tdsType, (byte) ti.scale);
                    break;

                case 45:
                    throw new TdsException(0, ErrorMessages.notSupported("BINARYTYPE"));

                case 47:
                    throw new TdsException(0, ErrorMessages.notSupported("CHARTYPE"));

                case 55:
                    throw new TdsException(0, ErrorMessages.notSupported("DECIMALTYPE"));

                case 63:
                    throw new TdsException(0, ErrorMessages.notSupported("NUMERICTYPE"));

                case 98:
                    ti.length = reader.readInt();
                    break;

                case 99:
                    ti.length = reader.readInt();
                    ti.collation = readCollation(reader, tdsVersion);
                    break;

                case 104:
                    ti.length = reader.readUnsignedByte();
                    break;

                case 106:
                    ti.length = reader.readUnsignedByte();
                    ti.precision = (short) reader.readUnsignedByte();
                    ti.scale = (short) reader.readUnsignedByte();
                    break;

                case 108:
                    ti.length = reader.readUnsignedByte();
                    ti.precision = (short) reader.readUnsignedByte();
                    ti.scale = (short) reader.readUnsignedByte();
                    break;

                case 109:
                    ti.length = reader.readUnsignedByte();
                    break;

                case 110:
                    ti.length = reader.readUnsignedByte();
                    break;

                case 111:
                    ti.length = reader.readUnsignedByte();
                    break;

                case 165:
                    ti.length = reader.readUShort();
                    break;

                case 167:
                    ti.length = reader.readUShort();
                    ti.collation = readCollation(reader, tdsVersion);
                    break;

                case 173:
                    ti.length = reader.readUShort();
                    break;

                case 175:
                    // From version 112, code 175 has a 16-bit length and a collation; before that
                    // it has a legacy int length and no collation.
                    if (tdsVersion >= 112L) {
                        ti.length = reader.readUShort();
                        ti.collation = readCollation(reader, tdsVersion);
                        break;
                    }
                    ti.length = reader.readLegacyInt();
                    break;

                case 225:
                    ti.length = reader.readLegacyInt();
                    break;

                case 231:
                    ti.length = reader.readUShort();
                    ti.collation = readCollation(reader, tdsVersion);
                    break;

                case 239:
                    ti.length = reader.readUShort();
                    ti.collation = readCollation(reader, tdsVersion);
                    break;

                case 240:
                    // UDT and XML descriptors are read only from version 33556850; below it, the
                    // type code alone is taken.
                    if (tdsVersion >= 33556850L) {
                        ti.udtInfo = readUdtInfo(reader, tdsVersion);
                    }
                    break;

                case 241:
                    if (tdsVersion >= 33556850L) {
                        ti.xmlInfo = readXmlInfo(reader, tdsVersion);
                    }
                    break;

                default:
                    throw new TdsException(0, ErrorMessages.unknownType(tdsType));
            }
            return ti;
        } catch (Exception e) {
            throw new TdsException(1, ExceptionMessages.messageOf(e));
        }
    }

    public static Object readValue(
        TdsReader reader,
        long tdsVersion,
        TypeInfo typeInfo) throws Exception {

        return readValueByType(
            reader,
            tdsVersion,
            typeInfo.typeCode,
            typeInfo.collation,
            (int) typeInfo.length,
            typeInfo.precision,
            typeInfo.scale);
    }

    /**
     * Reads one value for a type code, using the length, precision, scale and collation that
     * readTypeInfo produced. Codes 165, 167 and 231 with valueLength 0xFFFF at version 33556850 or
     * later are read through readPlpBytes; otherwise the length-prefixed readers are used. Codes
     * with no case return null without reading anything, and exceptions are not wrapped here.
     */
    public static Object readValueByType(
        TdsReader reader,
        long tdsVersion,
        int tdsType,
        Collation collation,
        int valueLength,
        short precision,
        short scale) throws Exception {

        switch (tdsType) {
            case 31:
                return TdsValueReader.readNull(reader, tdsVersion);

            case 34:
                return TdsValueReader.readLobBytes(reader, tdsVersion);

            case 35:
                return TdsValueReader.readTextWithCollation(reader, tdsVersion, collation);

            case 36:
                // From version 112 the GUID reader is used; before that, a legacy int length is
                // read and that many raw bytes follow.
                if (tdsVersion >= 112L) {
                    return TdsValueReader.readGuid(reader);
                }
                return reader.readBytes(reader.readLegacyInt());

            case 37:
                return TdsValueReader.readVarBinary(reader, tdsVersion);

            case 38:
                return TdsValueReader.readIntN(reader, tdsVersion);

            case 39:
                return TdsValueReader.readVarChar(reader, tdsVersion);

            case 40:
                return TdsValueReader.readDateN(reader);

            case 41:
                return TdsValueReader.readTimeN(reader, scale);

            case 42:
                return TdsValueReader.readDateTime2N(reader, scale);

            case 43:
                return TdsValueReader.readDateTimeOffsetN(reader, scale);

            case 45:
                return TdsValueReader.readBinary(reader, tdsVersion);

            case 47:
                return TdsValueReader.readChar(reader, tdsVersion);

            case 48:
                return TdsValueReader.readTinyInt(reader, tdsVersion);

            case 50:
                return TdsValueReader.readBit(reader, tdsVersion);

            case 52:
                return TdsValueReader.readSmallInt(reader, tdsVersion);

            case 55:
            case 63:
                return TdsValueReader.readDecimalTypeError(reader);

            case 56:
                return TdsValueReader.readInt(reader, tdsVersion);

            case 58:
                return TdsValueReader.readSmallDateTime(reader, tdsVersion);

            case 59:
                return TdsValueReader.readReal(reader, tdsVersion);

            case 60:
                return TdsValueReader.readMoney(reader, tdsVersion);

            case 61:
                return TdsValueReader.readDateTime(reader, tdsVersion);

            case 62:
                return TdsValueReader.readFloat(reader, tdsVersion);

            // Codes 64 to 68 reuse the readers for 48, 52, 56, 127 and 38, in that order.
            case 64:
                return TdsValueReader.readTinyInt(reader, tdsVersion);

            case 65:
                return TdsValueReader.readSmallInt(reader, tdsVersion);

            case 66:
                return TdsValueReader.readInt(reader, tdsVersion);

            case 67:
                return TdsValueReader.readBigInt(reader, tdsVersion);

            case 68:
                return TdsValueReader.readIntN(reader, tdsVersion);

            case 98:
                return TdsValueReader.readVariant(reader, tdsVersion);

            case 99:
                return TdsValueReader.readNTextN(reader);

            case 103:
                throw SqlExceptionFactory.create(new UnsupportedException(ErrorMessages.notSupported("SENSITIVITY")));

            case 104:
                if (tdsVersion >= 112L) {
                    return TdsValueReader.readBitN(reader);
                }
                throw SqlExceptionFactory.create(new UnsupportedException(ErrorMessages.notSupported("BOUNDARY")));

            case 106:
            case 108:
                return TdsValueReader.readDecimalWithScale(reader, tdsVersion, precision, scale);

            case 109:
                return TdsValueReader.readFloatN(reader, tdsVersion);

            case 110:
                return TdsValueReader.readMoneyN(reader, tdsVersion);

            case 111:
                return TdsValueReader.readDateTimeN(reader, tdsVersion);

            case 122:
                return TdsValueReader.readSmallMoney(reader, tdsVersion);

            case 127:
            case 191:
                return TdsValueReader.readBigInt(reader, tdsVersion);

            case 165:
                if (valueLength == 0xFFFF && tdsVersion >= 33556850L) {
                    return TdsValueReader.readPlpBytes(reader);
                }
                return TdsValueReader.readVarLenValue(reader, tdsVersion, valueLength);

            case 167:
                if (valueLength == 0xFFFF && tdsVersion >= 33556850L) {
                    // PLP bytes are decoded with the column's collation, and a null result from
                    // readPlpBytes is passed on with length 0.
                    var bytes = TdsValueReader.readPlpBytes(reader);
                    return collation.decode(bytes, 0, bytes != null ? bytes.length : 0);
                }
                return TdsValueReader.readVarCharWithCollation(reader, collation);

            case 173:
            case 225:
                return TdsValueReader.readUint16Value(reader, tdsVersion);

            case 175:
                return TdsValueReader.readTextWithCollation(reader, tdsVersion, collation);

            case 231:
                if (valueLength == 0xFFFF && tdsVersion >= 33556850L) {
                    var bytes = TdsValueReader.readPlpBytes(reader);
                    // A null PLP result is returned as null before any decoding.
                    if (bytes == null) {
                        return null;
                    }
                    return ByteCodec.decode(bytes, 0, bytes.length, Charsets.UNICODE);
                }
                return TdsValueReader.readNVarChar(reader);

            case 239:
                return TdsValueReader.readNVarChar(reader);

            // From version 33556850, codes 240 and 241 are read through readPlpBytes, and only
            // 241's bytes are turned into text; below that version, each code has its own reader.
            case 240:
                if (tdsVersion >= 33556850L) {
                    return TdsValueReader.readPlpBytes(reader);
                }
                return TdsValueReader.readUdtUnsupported(reader);

            case 241:
                if (tdsVersion >= 33556850L) {
                    var buffer = TdsValueReader.readPlpBytes(reader);
                    return buffer == null ? null : ByteCodec.decode(buffer, 0, buffer.length, Charsets.UNICODE);
                }
                return TdsValueReader.readXmlUnsupported(reader);

            default:
                return null;
        }
    }

    public static Collation readCollation(TdsReader reader, long tdsVersion) throws TdsException {
        try {
            // Delegates to TdsMetadataReader and turns any failure into TdsException code 1.
            return TdsMetadataReader.readCollation(reader, tdsVersion);
        } catch (Exception e) {
            throw new TdsException(1, ExceptionMessages.messageOf(e));
        }
    }

    public static UdtInfo readUdtInfo(TdsReader reader, long tdsVersion) throws TdsException {

        try {
            // Reads a 16-bit max byte size and then the database, schema and type names, then the
            // assembly-qualified name with readUtf16TextByte instead of readUtf16Text.
            var maxByteSize = TdsValueReader.readUint16(reader);
            var databaseName = TdsValueReader.readUtf16Text(reader);
            var schemaName = TdsValueReader.readUtf16Text(reader);
            var typeName = TdsValueReader.readUtf16Text(reader);
            var assemblyQualifiedName = TdsValueReader.readUtf16TextByte(reader);
            return new UdtInfo(maxByteSize, databaseName, schemaName, typeName, assemblyQualifiedName);
        } catch (Exception e) {
            throw new TdsException(1, ExceptionMessages.messageOf(e));
        }
    }

    public static XmlInfo readXmlInfo(
        TdsReader reader,
        long tdsVersion) throws TdsException {

        try {
            var schemaPresent = reader.readUnsignedByte();
            // A value of 1 is followed by the database, owning schema and collection names. Any
            // other value, not only 0, gives an XmlInfo with null names and reads nothing more.
            if (schemaPresent == 1) {
                var databaseName = TdsValueReader.readUtf16Text(reader);
                var owningSchema = TdsValueReader.readUtf16Text(reader);
                var schemaCollection = TdsValueReader.readUtf16TextByte(reader);
                return new XmlInfo(schemaPresent, databaseName, owningSchema, schemaCollection);
            }
            return new XmlInfo(schemaPresent, null, null, null);
        } catch (Exception e) {
            throw new TdsException(1, ExceptionMessages.messageOf(e));
        }
    }

    /**
     * Returns the value length of a time, datetime2 or datetimeoffset type for the given scale.
     *
     * @param tdsType the TDS type code
     * @param scale the fractional seconds scale
     * @return the length in bytes
     */
    public static byte getScaledLength(int tdsType, byte scale) throws TdsException {
        // Scale indexes the tables directly, so only scales 0 to 7 work; scale 4 gives 4, 7 and 9
        // bytes for codes 41, 42 and 43. An out-of-range scale and an unknown type code are both
        // caught and reported with the same unknown-type message naming the three types.
        try {
            switch (tdsType) {
                case 41:
                    return TIME_LENGTH_BY_SCALE[scale];

                case 42:
                    return DATETIME2_LENGTH_BY_SCALE[scale];

                case 43:
                    return DATETIMEOFFSET_LENGTH_BY_SCALE[scale];

                default:
                    throw new TdsException(1, ErrorMessages.unknownType(tdsType));
            }
        } catch (Exception e) {
            throw new TdsException(
                1,
                ErrorMessages.unknownType("TIMENTYPE/DATETIME2NTYPE/DATETIMEOFFSETNTYPE"));
        }
    }

    /**
     * Scrambles a password one char at a time: each char is XORed with 23130, then the two 4-bit
     * halves within each of its two bytes are swapped. For 'a' (0x61), 0x61 ^ 0x5A5A = 0x5A3B, and
     * swapping the halves gives 0xA5B3. A null input returns an empty string, so the caller
     * records a length of 0.
     */
    private static String transformChars(String str) {
        if (str == null) {
            return "";
        }

        var mask = 23130;
        var length = str.length();
        var scrambled = new char[length];
        for (var i = 0; i < length; i++) {
            var c = (int) str.charAt(i);
            c ^= mask;
            // c << 4 & 61680 moves each byte's low half up, and c >>> 4 & 3855 moves each high
            // half down; the masks keep the result within 16 bits.
            c = (c << 4 & 61680 | (c >>> 4 & 3855));
            scrambled[i] = (char) c;
        }
        return new String(scrambled);
    }
}
