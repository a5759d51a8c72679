package PrisaVan;

import java.sql.Types;

/**
 * The default length, precision and scale of SQL Server types by their java.sql.Types code.
 */
public final class TypeSizes {
    /** java.sql.Types code, byte length, precision, scale. */
    private static final int[][] SIZES = {
        {Types.BIT, 1, 1, 0}, {Types.TINYINT, 1, 3, 0}, {Types.SMALLINT, 2, 5, 0}, {Types.INTEGER, 4, 10, 0},
        {Types.BIGINT, 8, 19, 0}, {Types.REAL, 4, 24, 0}, {Types.FLOAT, 8, 53, 0},
        {Types.DECIMAL, 17, 18, 0}, {Types.NUMERIC, 17, 18, 0}, {Types.DATE, 3, 10, 0}, {Types.TIME, 5, 16, 7},
        {Types.TIMESTAMP, 8, 27, 7}, {Types.CHAR, 36, 36, 0}};

    private TypeSizes() {
    }

    private static int[] sizes(int typeId) {
        for (int[] sizes : SIZES) {
            if (sizes[0] == typeId) {
                return sizes;
            }
        }
        return null;
    }

    public static int defaultLength(int typeId) {
        int[] sizes = sizes(typeId);
        return sizes == null ? 0 : sizes[1];
    }

    public static int defaultScale(int typeId) {
        int[] sizes = sizes(typeId);
        return sizes == null ? 0 : sizes[3];
    }

    /** [length, precision, scale] from the length and scale text; a type without a fixed precision takes its length. */
    public static int[] resolveSizes(int typeId, String length, String scale) {
        int len = StringUtils.parseInt(length, defaultLength(typeId));
        int[] sizes = sizes(typeId);
        return new int[] {len, sizes == null ? len : sizes[2], StringUtils.parseInt(scale, defaultScale(typeId))};
    }
}
