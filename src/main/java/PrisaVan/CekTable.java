package PrisaVan;

import java.util.HashMap;
import java.util.Map;

/**
 * The column encryption keys of a CEK table decrypted so far, by database id, key id and key version.
 */
public class CekTable {
    final Map<String, ColumnEncryptionKeyEntry> keys = new HashMap<String, ColumnEncryptionKeyEntry>();
}
