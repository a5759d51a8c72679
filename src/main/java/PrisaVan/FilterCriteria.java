/*
 * Models one WHERE-clause chunk as SQL text, a three-valued truth (true, false, or null for
 * unknown), a completeness flag, an aggregation flag and an optional constraint set. addAndTo ANDs
 * two chunks and appends the outcome to a caller's list of disjuncts, because constraint
 * propagation can split one conjunction into several alternatives; intersect and toCriteria
 * support that split and call back into addAndTo. orWith ORs two chunks into a new one, and negate
 * rewrites a chunk in place. When chunks are joined as text, an incomplete side contributes "1=1",
 * so its own clause never narrows the result.
 */
package PrisaVan;

import java.util.ArrayList;
import java.util.List;

class FilterCriteria {
    private String whereClause;
    private Boolean boolValue;
    private boolean complete;
    private boolean aggregated;
    private ConstraintSet expressions;

    /**
     * When ClauseUtils.isBlank reports the clause blank it is replaced by "1=1", so joinClauses
     * always has text to embed; the other arguments are stored as given.
     */
    public FilterCriteria(boolean completeArg, String whereClauseArg, Boolean boolValue, boolean aggregated, ConstraintSet expressions) {
        this.complete = completeArg;

        this.whereClause = whereClauseArg;
        if ( ClauseUtils.isBlank(this.whereClause) ) {
            this.whereClause = "1=1";
        }

        this.boolValue = boolValue;
        this.aggregated = aggregated;
        this.expressions = expressions;
    }

    /**
     * Substitutes "1=1" for any side that is not complete; for example, complete "a=1" ANDed with
     * incomplete "b=2" gives "(a=1 AND 1=1)".
     */
    private static String joinClauses(FilterCriteria left, FilterCriteria right, String operator) {
        String leftClause = (left.isComplete() ? left.getClause() : "1=1");
        String rightClause = (right.isComplete() ? right.getClause() : "1=1");

        return "(" + leftClause + operator + rightClause + ")";
    }

    public Boolean getBoolValue() {
        return this.boolValue;
    }

    public String getClause() {
        return this.whereClause;
    }

    public boolean isComplete() {
        return this.complete;
    }

    /**
     * A null boolValue means the chunk's truth is not known in advance and depends on the rows.
     */
    public boolean isUnknown() {
        return this.boolValue == null;
    }

    public boolean isFalse() {
        return this.boolValue != null && this.boolValue.equals(Boolean.FALSE);
    }

    public boolean isTrue() {
        return this.boolValue != null && this.boolValue.equals(Boolean.TRUE);
    }

    /**
     * A known-true side returns the other side unchanged when that side is unknown, and otherwise
     * takes that side's truth; a false side makes the result false. Remaining cases may run
     * constraint propagation, which can rewrite the clause or expand it into several disjuncts, so
     * the result is always appended to disjuncts rather than returned.
     */
    @SuppressWarnings ("boxing")
    public void addAndTo(FilterCriteria right, List<FilterCriteria> disjuncts, ExpressionContext ctx) throws Exception {
        boolean bothComplete = this.complete && right.complete;
        // The result counts as aggregated when either side is.
        boolean bothAggregates = this.aggregated || right.aggregated;
        Boolean bothBools = null;

        if ( this.isTrue() ) {
            if ( right.isUnknown() ) {
                disjuncts.add(right);
                return;
            }

            bothBools = right.boolValue;
        } else if ( right.isTrue() ) {
            if ( this.isUnknown() ) {
                disjuncts.add(this);
                return;
            }

            bothBools = this.boolValue;
        } else if ( this.isFalse() || right.isFalse() ) {
            bothBools = Boolean.FALSE;
        }

        StringBuilder where = null;

        ConstraintSet cons = null;
        // Propagation runs only while the truth is still unknown, both sides are complete and both
        // carry constraints; otherwise cons stays null and the plain joined clause is used.
        if ( bothBools == null && bothComplete && this.expressions != null && right.expressions != null ) {
            cons = ConstraintOps.propagate(this.expressions, right.expressions, PropagationType.ValuePropagation, ctx.getSettings());
        }

        if ( cons != null ) {
            List<List<ConstraintItem>> ranges = null;
            List<ConstraintItem> wheres = null;

            Logger logger = LoggerFactory.getLogger(ctx.getSession());
            for (ConstraintItem item : cons.values()) {
                // An empty item means no row can satisfy the conjunction, so the result becomes
                // known false and the rearranged clause and constraints are discarded before
                // leaving the loop.
                if ( item.isEmpty() ) {
                    bothBools = Boolean.FALSE;
                    where = null;
                    cons = null;
                    ranges = null;

                    logger.log("WHERE optimization resulted to the empty filter", LogLevel.WARNING);
                    break;
                }

                List<ConstraintItem> refs = item.getDependencies(ctx);
                // Items with more than one dependency are kept apart as ranges to be expanded
                // later; every other item is ANDed into one parenthesised clause, so items "a>1"
                // and "a<5" give "(a>1) AND (a<5)".
                if ( refs != null && refs.size() > 1 ) {
                    if ( ranges == null ) {
                        ranges = new ArrayList<List<ConstraintItem>>();
                    }

                    ranges.add(refs);
                } else {
                    if ( wheres == null ) {
                        wheres = new ArrayList<ConstraintItem>();
                    }

                    String clause = item.getSql();

                    if ( where == null ) {
                        where = new StringBuilder().append("(").append(clause).append(")");
                    } else {
                        where.append(" AND ").append("(").append(clause).append(")");
                    }

                    wheres.add(item);
                }
            }

            // Ranges produce a cross product: each range becomes one criterion per item, intersect
            // ANDs them pairwise with the combinations built so far, the plain items are folded in
            // the same way, and each final combination becomes its own disjunct.
            if ( ranges != null && disjuncts != null ) {
                List<FilterCriteria> criteria = new ArrayList<FilterCriteria>();
                for (List<ConstraintItem> list : ranges) {
                    List<FilterCriteria> curs = this.toCriteria(list, ctx);
                    criteria = this.intersect(curs, criteria, ctx);
                }

                if ( wheres != null ) {
                    List<FilterCriteria> set = this.toCriteria(wheres, ctx);
                    criteria = this.intersect(set, criteria, ctx);
                }

                disjuncts.addAll(criteria);
                return;
            } else if ( !(logger instanceof NoOpLogger) && where != null ) {
                String leftClause = this.getClause();
                String rightClause = right.getClause();
                String clause = "(" + leftClause + ") AND (" + rightClause + ")";

                if ( !ClauseUtils.sameClause(where.toString(), clause) ) {
                    logger.log("WHERE optimization rearranged the criteria chunk as: '" + where.toString() + "' [the old was '" + clause + "']", LogLevel.WARNING);
                }
            }
        }

        String singleClause = null;
        // where is still null when propagation did not run, met an empty item or produced only
        // range items; the clause then falls back to joinClauses.
        if ( where == null ) {
            singleClause = joinClauses(this, right, " AND ");
        } else {
            singleClause = where.toString();
        }

        FilterCriteria condition = new FilterCriteria(bothComplete, singleClause, bothBools, bothAggregates, cons);
        disjuncts.add(condition);
    }

    /**
     * Each item becomes its own complete, aggregated criterion of unknown truth whose constraint
     * set holds just that item under its column.
     */
    private List<FilterCriteria> toCriteria(List<ConstraintItem> items, ExpressionContext ctx) throws Exception {
        List<FilterCriteria> criteria = new ArrayList<FilterCriteria>();
        for (ConstraintItem item : items) {
            String expr = item.getSql();
            ConstraintSet cons = new ConstraintSet(item.getColumn(), item, ctx);

            FilterCriteria where = new FilterCriteria(true, expr, null, true, cons);
            criteria.add(where);
        }

        return criteria;
    }

    /**
     * An empty right list means no combinations yet, so left's items are copied into it and that
     * same list is returned. Otherwise each of the left-by-right pairs, for example 2 × 3 = 6
     * pairs, is passed to addAndTo, which appends its one or more results to a new list.
     */
    private List<FilterCriteria> intersect(List<FilterCriteria> left, List<FilterCriteria> right, ExpressionContext ctx) throws Exception {
        if ( right.isEmpty() ) {
            right.addAll(left);
            return right;
        }

        List<FilterCriteria> outs = new ArrayList<FilterCriteria>();
        for (FilterCriteria lc : left) {
            for (FilterCriteria rc : right) {
                rc.addAndTo(lc, outs, ctx);
            }
        }

        return outs;
    }

    /**
     * Returns null, meaning no combined chunk, when the call is not deterministic and either side
     * is aggregated. A false side yields the other side itself if its truth is unknown, or else
     * that side's truth; a true side makes the result true. The result is never aggregated and
     * carries no constraints.
     */
    @SuppressWarnings ("boxing")
    public FilterCriteria orWith(FilterCriteria right, boolean deterministic) {
        if ( !deterministic && (this.aggregated || right.aggregated) ) {
            return null;
        }

        Boolean resultBool = null;
        if ( this.isFalse() ) {
            if ( right.isUnknown() ) {
                return right;
            }

            resultBool = right.getBoolValue();
        } else if ( right.isFalse() ) {
            if ( this.isUnknown() ) {
                return this;
            }

            resultBool = this.getBoolValue();
        } else if ( this.isTrue() || right.isTrue() ) {
            resultBool = true;
        }

        boolean bothComplete = this.isComplete() && right.isComplete();

        String whereClause = joinClauses(this, right, " OR ");
        return new FilterCriteria(bothComplete, whereClause, resultBool, false, null);
    }

    /**
     * Changes this object and returns it rather than a copy. The clause is wrapped as "NOT (...)".
     * An incomplete chunk is then marked true, so addAndTo passes the other side through
     * unchanged; a complete one has a known truth flipped, keeps an unknown truth unknown, and
     * loses its constraints, which described the condition before negation.
     */
    @SuppressWarnings ("boxing")
    public FilterCriteria negate() {
        this.whereClause = (this.whereClause == null ? null : "NOT (" + this.whereClause + ")");

        if ( !this.isComplete() ) {
            this.boolValue = true;
            return this;
        }

        if ( this.isTrue() ) {
            this.boolValue = false;
        } else if ( this.isFalse() ) {
            this.boolValue = true;
        }

        this.expressions = null;
        return this;
    }
}
