package PrisaVan;

/**
 * The TYPE_INFO of a CLR user-defined type: maximum size and where the type is defined.
 */
public class UdtInfo {
    public final int maxByteSize;
    public final String databaseName;
    public final String schemaName;
    public final String typeName;
    public final String assemblyQualifiedName;

    public UdtInfo(int maxByteSize, String databaseName, String schemaName, String typeName, String assemblyQualifiedName) {
        this.maxByteSize = maxByteSize;
        this.databaseName = databaseName;
        this.schemaName = schemaName;
        this.typeName = typeName;
        this.assemblyQualifiedName = assemblyQualifiedName;
    }
}
