package PrisaVan;

/**
 * What the optimizer decided for a query: here, the join to work on (a JoinTables).
 */
public class OptimizerPlan {
    private final Object joinInfo;

    public OptimizerPlan(Object joinInfo) {
        this.joinInfo = joinInfo;
    }

    public Object getJoinInfo() {
        return this.joinInfo;
    }
}
