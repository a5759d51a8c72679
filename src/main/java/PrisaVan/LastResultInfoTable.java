package PrisaVan;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of the sys_lastresultinfo table
**/
class LastResultInfoTable extends SystemTable
   { 
      public LastResultInfoTable () throws Exception
         { super ("sys_lastresultinfo"); }


      /**
       * Used to reset the table.
       */
      @Override
      public void reset() throws Exception
         {
         }

      /**
       * Returns the list of columns in this table.
       */


      @Override
      public TableColumn[] getColumns (ExecutionContext context)
         {
           // The context must be a SessionContext, or the cast throws.
           ConnectionSettings settings = ((SessionContext) context).getSettings ();
		   List cols = settings.getResultColumnInfo ().getColumns();
           TableColumn[] columns = new TableColumn [cols.size()];
           cols.toArray (columns);
           return columns;
         }


      /**
       * Returns a list of column values for each row. This calculates the actual rows in the table.
       * It is up to the caller to assign column values.
       */


      @Override
      public List<TableRow> getRows (ExecutionContext context, ExpressionNode condition, SelectContext select) throws Exception
         {

		// Neither the condition nor the select is applied here. Every stored row is returned.
		LastResultInfo lastResult = ((SessionContext) context).getSettings().getLastResult();

                List<TableRow> rows;
		
		if(lastResult.isQueryResult()) {
			rows = lastResult.getQueryRows();
		}
		else {
			rows = lastResult.getRows();
		}
                // A null row list becomes a fresh empty list. Otherwise the stored list itself is
                // handed back.
                if (rows == null)
			return new ArrayList<TableRow>();
                else
			return rows;
		 }
   }
