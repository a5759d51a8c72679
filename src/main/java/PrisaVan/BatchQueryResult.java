package PrisaVan;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a batch: one row per parameter set, holding its values.
 */
public class BatchQueryResult extends QueryResult {
    private final Object context;
    private final ParameterSet[] parameterSets;

    /**
     * @param context what the batch ran in
     * @param statement the batch's statement (null: the sets alone)
     */
    public BatchQueryResult(Object context, Object statement, ParameterSet[] parameterSets) {
        this.context = context;
        this.parameterSets = parameterSets;
    }

    @Override
    public List<Row> getRows() throws SqlException {
        List<Row> rows = new ArrayList<Row>();
        for (ParameterSet set : this.parameterSets == null ? new ParameterSet[0] : this.parameterSets) {
            Row row = Rows.create();
            for (String name : set.getNames()) {
                row.set(name, set.getValue(name, false));
            }
            rows.add(row);
        }
        return rows;
    }
}
