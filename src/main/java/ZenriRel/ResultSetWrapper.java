/*
 * Wraps a JDBC ResultSet, optionally with the Statement that produced it, and reads column values
 * by label or 1-based index with caller-supplied defaults. Column labels are cached once at
 * construction, and name lookups try an exact label match before Strings.matchesName. Values come
 * from the current row, so next must be called before any getter, and close releases the result
 * set before the statement.
 */
package ZenriRel;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ResultSetWrapper
{
   private ResultSet resultSet               = null;

   private List<String> columnNames          = null;

   /**
    * Starts at -1 and rises on every next call, including the one that finds no more rows.
    */
   private int rowIndex                      = -1;

   private Statement statement               = null;

   public ResultSetWrapper(ResultSet rs) throws Exception
   {
      this(null, rs);
   }

   public ResultSetWrapper(Statement stmt, ResultSet rs) throws Exception
   {
      resultSet = rs;
      statement = stmt;

      // Labels are read from metadata once here, so later name lookups need no metadata call.
      loadColumnNames();
   }

   private void loadColumnNames() throws Exception
   {
      columnNames = new ArrayList<String>();

      ResultSetMetaData rsMeta = resultSet.getMetaData();
      int colCount = rsMeta.getColumnCount();

      for (int i = 1; i <= colCount; i++)
      {
          // getColumnLabel honors SQL aliases, so a column selected AS x is found under x.
          columnNames.add(rsMeta.getColumnLabel(i));
      }
   }

   public boolean next() throws Exception
   {
      rowIndex++;

      return resultSet.next();
   }

   public void close() throws Exception
   {
      resultSet.close();
      if (statement != null)
      {
         try
         {
            // Failures closing the statement are ignored, but a failure closing the result set
            // propagates and leaves the statement open.
            statement.close();
         }
         catch (Exception e)
         {
            //ok
         }
      }
   }

   public String getString(String colName) throws Exception
   {
      return getString(colName, null);
   }

   public String getString(String colName, String defValue) throws Exception
   {
      String colExpr = resolveColumn(colName);

      // An unknown or blank name returns defValue without touching the result set.
      if (Strings.isBlank(colExpr))
      {
         return defValue;
      }

      return Strings.defaultIfNull(resultSet.getString(colExpr), defValue);
   }

   public boolean getBoolean(String colName) throws Exception
   {
      return getBoolean(colName, false);
   }

   public boolean getBoolean(String colName, boolean defValue) throws Exception
   {
      String colExpr = resolveColumn(colName);

      if (Strings.isBlank(colExpr))
      {
         return defValue;
      }

      // There is no NULL check here: JDBC getBoolean reads SQL NULL as false, so defValue applies
      // only to unresolved columns.
      return resultSet.getBoolean(colExpr);
   }

   public int getInt(String colName) throws Exception
   {
      return getInt(colName, -1);
   }

   public int getInt(String colName, int defValue) throws Exception
   {
      String colExpr = resolveColumn(colName);

      if (Strings.isBlank(colExpr))
      {
         return defValue;
      }

      // getInt alone would turn SQL NULL into 0, so the object is checked first to return defValue
      // instead.
      if (resultSet.getObject(colExpr) == null)
      {
         return defValue;
      }

      return resultSet.getInt(colExpr);
   }

   public short getShort(String colName) throws Exception
   {
      return getShort(colName, (short)-1);
   }

   public short getShort(String colName, short defValue) throws Exception
   {
      String colExpr = resolveColumn(colName);

      if (Strings.isBlank(colExpr))
      {
         return defValue;
      }

      if (resultSet.getObject(colExpr) == null)
      {
         return defValue;
      }

      return resultSet.getShort(colExpr);
   }

   public String getString(int colInd) throws Exception
   {
      return getString(colInd, null);
   }

   public String getString(int colInd, String defValue) throws Exception
   {
      if (isInvalidColumn(colInd))
      {
         return defValue;
      }

      return Strings.defaultIfNull(resultSet.getString(colInd), defValue);
   }

   public boolean getBoolean(int colInd) throws Exception
   {
      return getBoolean(colInd, false);
   }

   public boolean getBoolean(int colInd, boolean defValue) throws Exception
   {
      if (isInvalidColumn(colInd))
      {
         return defValue;
      }

      return resultSet.getBoolean(colInd);
   }

   public int getInt(int colInd) throws Exception
   {
      return getInt(colInd, -1);
   }

   public int getInt(int colInd, int defValue) throws Exception
   {
      if (isInvalidColumn(colInd))
      {
         return defValue;
      }

      if (resultSet.getObject(colInd) == null)
      {
         return defValue;
      }

      return resultSet.getInt(colInd);
   }

   public List<String> getColumnNames()
   {
      return columnNames;
   }

   private String resolveColumn(String colName) throws Exception
   {
      if (columnNames == null || Strings.isBlank(colName))
      {
         return null;
      }

      // An exact label match wins; otherwise the first label that Strings.matchesName accepts is
      // returned, or null when none does.
      if (columnNames.contains(colName))
      {
         return colName;
      }

      for (int i=0;i<columnNames.size();i++)
      {
         if (Strings.matchesName(columnNames.get(i), colName))
         {
            return columnNames.get(i);
         }
      }

      return null;
   }

   private boolean isInvalidColumn(int colInd)
   {
      // JDBC indexes are 1-based, so with 3 columns only 1 to 3 are valid and 0 or 4 returns the
      // default.
      return colInd <=0 || colInd > columnNames.size();
   }
}
