package PrisaVan;

/**
 * Gives a column's type in the form the driver reports it: its java.sql.Types code with the length,
 * precision and scale worked out for it.
 */
public class TypeMapper {
    public SqlTypeInfo mapType(int dataType, int length, int precision, int scale) {
        return new SqlTypeInfo(dataType, length, precision, scale);
    }
}
