package PrisaVan;

import java.util.Map;

/**
 * Works on the constraint sets of conditions.
 */
public final class ConstraintOps {
    private ConstraintOps() {
    }

    /**
     * The constraints of both conditions together (AND): a column constrained by both gets the values
     * both allow (no range left when none). Null when the values of a column cannot be compared.
     *
     * @param settings the connection's settings (not needed to intersect)
     */
    public static ConstraintSet propagate(ConstraintSet left, ConstraintSet right, PropagationType type, Object settings) {
        ConstraintSet result = new ConstraintSet();
        result.putAll(left);
        for (Map.Entry<String, ConstraintItem> entry : right.entrySet()) {
            ConstraintItem mine = result.get(entry.getKey());
            ConstraintItem both = mine == null ? entry.getValue() : mine.intersect(entry.getValue());
            if (both == null) {
                return null;
            }
            result.put(entry.getKey(), both);
        }
        return result;
    }
}
