/*
 * Holds the fields of one decoded RETURNVALUE token, fixed once built, so a result reader can take
 * an output parameter's name, ordinal, type and value.
 */
package PrisaVan;

/**
 * RETURNVALUE (0xAC): an output parameter or UDF return value with its type and value.
 */
public class ReturnValueToken extends TdsToken {
    public final String name;
    public final int ordinal;
    public final byte status;
    public final long userType;
    public final short flags;
    public final TypeInfo typeInfo;
    public final CryptoMetadata cryptoMetadata;
    public final Object value;

    public ReturnValueToken(String name, int ordinal, byte status, long userType, short flags, TypeInfo typeInfo,
        CryptoMetadata cryptoMetadata, Object value) {
        // 172 is 0xAC, the token type this class stands for.
        super(172);
        this.name = name;
        this.ordinal = ordinal;
        this.status = status;
        this.userType = userType;
        this.flags = flags;
        this.typeInfo = typeInfo;
        this.cryptoMetadata = cryptoMetadata;
        this.value = value;
    }
}
