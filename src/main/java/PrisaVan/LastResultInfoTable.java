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
      public TableColumn[] getColumns (ExecutionContext cnt)
         {
           ConnectionSettings p = ((SessionContext) cnt).getSettings ();
		   List cols = p.getResultColumnInfo ().getColumns();
           TableColumn[] columns = new TableColumn [cols.size()];
           cols.toArray (columns);
           return columns;
         }


      /**
       * Returns a list of column values for each row. This calculates the actual rows in the table.
       * It is up to the caller to assign column values.
       */


      @Override
      public List<TableRow> getRows (ExecutionContext cnt, ExpressionNode se, SelectContext sc) throws Exception
         {

		LastResultInfo p = ((SessionContext) cnt).getSettings().getLastResult();

                List<TableRow> rows;
		
		if(p.isQueryResult()) {
			rows = p.getQueryRows();
		}
		else {
			rows = p.getRows();
		}
                if (rows == null)
			return new ArrayList<TableRow>();
                else
			return rows;
		 }
   }
