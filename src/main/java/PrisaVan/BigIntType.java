/*
 * Maps the BIGINT SQL type name to java.sql.Types.BIGINT.
 */
package PrisaVan;

import java.sql.Types;

class BigIntType extends SqlTypeMapping {
    public BigIntType() {
        super(BIGINT_TYPE, Types.BIGINT);
    }
}
