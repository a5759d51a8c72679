package PrisaVan;

import java.util.LinkedHashMap;

/**
 * The value constraints of a condition, by lower-case column name.
 */
public class ConstraintSet extends LinkedHashMap<String, ConstraintItem> {
    public ConstraintSet() {
    }

    /**
     * The constraint of one column.
     *
     * @param context the expression's context (not needed to hold the constraint)
     */
    public ConstraintSet(String column, ConstraintItem item, ExpressionContext context) {
        put(column.toLowerCase(), item);
    }
}
