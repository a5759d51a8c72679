package PrisaVan;

/**
 * The Always Encrypted metadata of a value: CEK table ordinal, plain base type and the algorithm.
 */
public class CryptoMetadata {
    public final long ordinal;
    public final TypeInfo baseType;
    public final byte algorithmId;
    public final String algorithmName;
    public final byte encryptionType;
    public final byte normalizationVersion;

    public CryptoMetadata(long ordinal, TypeInfo baseType, byte algorithmId, String algorithmName, byte encryptionType,
        byte normalizationVersion) {
        this.ordinal = ordinal;
        this.baseType = baseType;
        this.algorithmId = algorithmId;
        this.algorithmName = algorithmName;
        this.encryptionType = encryptionType;
        this.normalizationVersion = normalizationVersion;
    }
}
