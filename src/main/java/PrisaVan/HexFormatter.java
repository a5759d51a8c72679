/*
 * Static, stateless helpers for OpenPGP packet handling. The links between them: getPacketTag
 * tests bit 6 through isBitSet, errorMessage forwards to getErrorMessage, appendHex renders each
 * byte through formatByte, and createAeadCipher gets its engines from blockCipher, which also
 * rejects unknown cipher ids.
 */
package PrisaVan;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.CamelliaEngine;
import org.bouncycastle.crypto.engines.TwofishEngine;
import org.bouncycastle.crypto.modes.OCBBlockCipher;

/**
 * OpenPGP helpers: header bits, error texts, algorithm names, hex text and the AEAD cipher factory.
 */
public class HexFormatter {
    public static boolean isBitSet(byte b, int bit) {
        return ((b >> bit) & 1) != 0;
    }

    /**
     * The packet tag of a header byte: six bits in the new format, four in the old.
     */
    public static int getPacketTag(byte header) {
        // Bit 6 marks the new format. Example: 0xC2 has it set, giving 0xC2 & 0x3F = 2; 0x99 has
        // it clear, giving (0x99 >> 2) & 0x0F = 6, the same result despite the byte's sign
        // extension.
        return isBitSet(header, 6) ? header & 0x3F : (header >> 2) & 0x0F;
    }

    public static int length(byte[] data) {
        return data.length;
    }

    public static String getErrorMessage(int code) {
        switch (code) {
        case 105:
            return "Cannot decode PGP Packet: invalid or truncated packet header.";
        case 107:
            return "Cannot decode PGP Packet: unknown packet tag.";
        case 112:
            return "The operation is not supported for this packet.";
        case 113:
            return "The packet is missing required data.";
        case 130:
            return "AEAD decryption failed.";
        default:
            // Codes without a text still get one that names the number, e.g. "PGP error 200.".
            return "PGP error " + code + ".";
        }
    }

    public static String errorMessage(int code) {
        return getErrorMessage(code);
    }

    /**
     * Writes the low nBytes bytes, most significant first; for 0x01020304 and nBytes 3 it appends
     * 02 03 04 and drops the top byte.
     */
    public static void writeBigEndian(ByteBuffer output, int value, int nBytes) {
        for (int i = nBytes - 1; i >= 0; i--) {
            output.appendByte((byte) (value >>> (8 * i)));
        }
    }

    /**
     * Tag length in bytes of an AEAD algorithm (EAX and OCB both use 16).
     */
    public static int authTagLength(int aeadAlgorithm) {
        // The argument is not consulted; every id yields 16.
        return 16;
    }

    public static String cipherAlgorithmName(byte id) {
        String[] names = {"Plaintext", "IDEA", "TripleDES", "CAST5", "Blowfish", "Reserved", "Reserved", "AES-128",
                "AES-192", "AES-256", "Twofish", "Camellia-128", "Camellia-192", "Camellia-256"};
        // The byte is signed, so ids from 128 up arrive negative and fall to the Unknown text,
        // e.g. "Unknown (-128)".
        return id >= 0 && id < names.length ? names[id] : "Unknown (" + id + ")";
    }

    public static String aeadAlgorithmName(byte id) {
        return id == 1 ? "EAX" : id == 2 ? "OCB" : "Unknown (" + id + ")";
    }

    public static void appendHex(byte[] data, int length, TextBuffer text) {
        for (int i = 0; i < length; i++) {
            text.append(formatByte(data[i]));
        }
    }

    public static void copyBytes(byte[] source, int sourceOffset, byte[] target, int targetOffset, int count) {
        System.arraycopy(source, sourceOffset, target, targetOffset, count);
    }

    public static String formatByte(byte b) {
        // Masking with 0xFF keeps negative bytes at two digits, so -1 gives "FF".
        return String.format("%02X", b & 0xFF);
    }

    /**
     * An AEAD cipher over the OpenPGP symmetric algorithm; only OCB (2) is supported.
     */
    public static AeadCipher createAeadCipher(byte cipherAlgorithm, byte aeadAlgorithm, byte[] key, byte[] nonce,
            byte[] associatedData, int tagLength, boolean decrypt) {
        // Any other id, EAX (1) included, fails with code 108.
        if (aeadAlgorithm != 2)
            throw new DriverException(108, "Do not support AEAD Algorithm ID " + aeadAlgorithm);
        // blockCipher is called twice because Bouncy Castle's OCB mode needs two separate engine
        // instances of one algorithm, one for hashing and one for the main cipher.
        OCBBlockCipher ocb = new OCBBlockCipher(blockCipher(cipherAlgorithm), blockCipher(cipherAlgorithm));
        return new AeadCipher(ocb, decrypt, key, nonce, associatedData, tagLength);
    }

    private static BlockCipher blockCipher(byte id) {
        // Ids 7 to 9 share one engine type; AESEngine picks the AES-128, 192 or 256 variant from
        // the key length when it is initialised.
        if (id >= 7 && id <= 9)
            return AESEngine.newInstance();
        if (id == 10)
            return new TwofishEngine();
        if (id >= 11 && id <= 13)
            return new CamelliaEngine();
        throw new DriverException(108, "Do not support Cipher Algorithm ID " + id);
    }
}
