package PrisaVan;

/**
 * A parameter as an RPC request sends it: name, TDS type, value, status flags (1: output) and user type.
 */
public class ParameterDescriptor {
    public TypeInfo typeInfo;
    public String name;
    public Object value;
    public int flags;
    public String userTypeName;
}
