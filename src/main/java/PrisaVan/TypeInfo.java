package PrisaVan;

/**
 * The TYPE_INFO of a TDS column or parameter: type code, maximum length, precision, scale and collation.
 */
public class TypeInfo {
    public int typeCode;
    public long length;
    public short precision;
    public short scale;
    public Collation collation;
    public UdtInfo udtInfo;
    public XmlInfo xmlInfo;
}
