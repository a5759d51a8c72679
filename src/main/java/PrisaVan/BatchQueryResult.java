package PrisaVan;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a batch: one row per parameter set, holding its values.
 */
public class BatchQueryResult extends QueryResult {
    private final ParameterSet[] parameterSets;

    /**
     * @param context what the batch ran in (not needed by the rows)
     * @param statement the batch's statement (not needed by the rows)
     */
    public BatchQueryResult(Object context, Object statement, ParameterSet[] parameterSets) {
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
