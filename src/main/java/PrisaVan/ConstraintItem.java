package PrisaVan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The values a condition lets one column take: a union of ranges (a single value is a range of one
 * point). With no range left, no row can match. It writes itself back as SQL.
 */
public class ConstraintItem {
    private final String column;
    private final List<Object[]> ranges;

    /**
     * The values between two bounds (a null bound is open): column >[=] low AND column <[=] high.
     */
    public ConstraintItem(String column, Object low, boolean lowInclusive, Object high, boolean highInclusive) {
        this(column, new ArrayList<Object[]>());
        Object[] range = {value(low), lowInclusive, value(high), highInclusive};
        if (!isEmpty(range)) {
            this.ranges.add(range);
        }
    }

    private ConstraintItem(String column, List<Object[]> ranges) {
        this.column = column;
        this.ranges = ranges;
    }

    /**
     * column IN (values).
     */
    public static ConstraintItem in(String column, Object... values) {
        List<Object[]> ranges = new ArrayList<Object[]>();
        for (Object v : values) {
            ranges.add(new Object[] {value(v), true, value(v), true});
        }
        return new ConstraintItem(column, ranges);
    }

    public String getColumn() {
        return this.column;
    }

    public boolean isEmpty() {
        return this.ranges.isEmpty();
    }

    /**
     * The item's ranges one by one (one item when it has a single range).
     */
    public List<ConstraintItem> getDependencies(ExpressionContext context) {
        List<ConstraintItem> items = new ArrayList<ConstraintItem>();
        for (Object[] range : this.ranges) {
            List<Object[]> one = new ArrayList<Object[]>();
            one.add(range);
            items.add(new ConstraintItem(this.column, one));
        }
        return items;
    }

    public String getSql() {
        List<String> parts = new ArrayList<String>();
        for (Object[] r : this.ranges) {
            if (r[0] != null && r[0].equals(r[2]) && (Boolean) r[1]) {
                parts.add(this.column + " = " + literal(r[0]));
            } else {
                String low = r[0] == null ? null : this.column + ((Boolean) r[1] ? " >= " : " > ") + literal(r[0]);
                String high = r[2] == null ? null : this.column + ((Boolean) r[3] ? " <= " : " < ") + literal(r[2]);
                parts.add(low == null && high == null ? this.column + " IS NOT NULL" : low == null ? high : high == null ? low : low + " AND " + high);
            }
        }
        return parts.isEmpty() ? "1=0" : parts.size() == 1 ? parts.get(0) : "(" + String.join(") OR (", parts) + ")";
    }

    /**
     * The values both items allow, or null when their values cannot be compared (a number and a text).
     */
    ConstraintItem intersect(ConstraintItem other) {
        List<Object[]> both = new ArrayList<Object[]>();
        for (Object[] a : this.ranges) {
            for (Object[] b : other.ranges) {
                Integer low = compare(a[0], b[0], -1);
                Integer high = compare(a[2], b[2], 1);
                if (low == null || high == null) {
                    return null;
                }
                Object[] r = {low > 0 ? a[0] : b[0], low > 0 ? a[1] : low < 0 ? b[1] : (Boolean) a[1] && (Boolean) b[1],
                    high < 0 ? a[2] : b[2], high < 0 ? a[3] : high > 0 ? b[3] : (Boolean) a[3] && (Boolean) b[3]};
                if (!isEmpty(r)) {
                    both.add(r);
                }
            }
        }
        return new ConstraintItem(this.column, both);
    }

    /**
     * Compares two bounds; an open bound (null) ranks as the given side (-1 lowest, 1 highest).
     */
    private static Integer compare(Object a, Object b, int open) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? open : -open;
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b);
        }
        return a instanceof String && b instanceof String ? Integer.valueOf(((String) a).compareTo((String) b)) : null;
    }

    private static boolean isEmpty(Object[] r) {
        Integer c = compare(r[0], r[2], 0);
        return r[0] != null && r[2] != null && c != null && (c > 0 || c == 0 && !((Boolean) r[1] && (Boolean) r[3]));
    }

    private static Object value(Object v) {
        return v instanceof Number ? new BigDecimal(v.toString()) : v;
    }

    private static String literal(Object v) {
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : "'" + String.valueOf(v).replace("'", "''") + "'";
    }
}
