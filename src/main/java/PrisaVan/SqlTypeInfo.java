package PrisaVan;

/**
 * A column's java.sql.Types code with its length, precision and scale.
 */
public class SqlTypeInfo {
    public final int dataType;
    public final int length;
    public final int precision;
    public final int scale;

    public SqlTypeInfo(int dataType, int length, int precision, int scale) {
        this.dataType = dataType;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
    }
}
