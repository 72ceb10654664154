/*
 * Wraps the ComboGrupoItem table, which links a ComboGrupoID to a ProductoID under its own
 * ComboGrupoItemID, with the same open, close, insert, update, upsert and delete calls as the
 * ComboGrupo adapter. open() must run before any data method, because each one uses the database
 * it sets. Single-row and per-group lookups return cursors already moved to their first row, while
 * selectAll leaves its cursor unmoved. selectProductosParaSpinner joins the Producto table to pair
 * each product id of a group with its long description, sorted by that description.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class VDDatabaseComboGrupoItemAdapter {

	  private static final String DATABASE_TABLE = "ComboGrupoItem";
	  
	  public static final String KEY_COMBOGRUPOITEMID = "ComboGrupoItemID";
	  public static final String KEY_COMBOGRUPOID = "ComboGrupoID";
	  public static final String KEY_PRODUCTOID = "ProductoID";
	  
	  private Context context;
	  /**
	   * Set by open(); before that every data method fails with a NullPointerException.
	   */
	  private SQLiteDatabase database;
	  private VDDatabase dbHelper;

	  public VDDatabaseComboGrupoItemAdapter(Context context) {
		    this.context = context;
	  }

	  public VDDatabaseComboGrupoItemAdapter open() throws SQLException {
		    dbHelper = new VDDatabase(context);
		    database = dbHelper.getWritableDatabase();
		    return this;
	  }

	  public void close() {
	    dbHelper.close();
	  }

	  
	  /**
	   * Create a new entry. If the entry is successfully created return the new
	   * rowId for that node, otherwise return a -1 to indicate failure.
	  */
	  public long insert(String combogrupoitemid, String combogrupoid, String productoid) throws SQLException {
		  
		  ContentValues initialValues = createContentValues(combogrupoitemid, combogrupoid, productoid);
		  // Returns the new rowid, or -1 when SQLiteDatabase.insert fails, for example on a
		  // constraint conflict.
		  return database.insert(DATABASE_TABLE, null, initialValues);
	  }

	  /**
	   * Update the entry.
	  */
	  public boolean update(String combogrupoitemid, String combogrupoid, String productoid) {
	    ContentValues updateValues = createContentValues(combogrupoitemid, combogrupoid, productoid);
	    // Matches on ComboGrupoItemID and rewrites the group and product of that row; false when
	    // no row has that id.
	    return database.update(DATABASE_TABLE, updateValues, KEY_COMBOGRUPOITEMID + "=?", new String[] { combogrupoitemid }) > 0;
	  }
	  
	  /**
	   * Update the entry, inserting it when no row was updated.
	  */
	  public boolean updateSync(String combogrupoitemid, String combogrupoid, String productoid) {

		    ContentValues updateValues = createContentValues(combogrupoitemid, combogrupoid, productoid);
		    
		    // An id with no row gives a zero count, which the next branch turns into an insert of
		    // the same values.
		    Boolean resp = (database.update(DATABASE_TABLE, updateValues, KEY_COMBOGRUPOITEMID + "=?", new String[] { combogrupoitemid }) > 0);
			if (resp == false)
			{
				 database.insert(DATABASE_TABLE, null, updateValues);
				 // The insert result is not checked, so true is returned on both branches.
				 resp = true;
			}
		    return resp;  
	  }  
	  
	  
	  /**
	   * Delete the entry.
	  */ 
	  
	  public boolean delete(String combogrupoitemid) {
	    return database.delete(DATABASE_TABLE, KEY_COMBOGRUPOITEMID + "=?", new String[] { combogrupoitemid }) > 0;
	  }
	  
	  public boolean deleteAll() {
		  // Deletes every row whose ComboGrupoItemID is not 0; rows with id 0 or NULL stay.
		  // Returns false when no row was removed.
		  return database.delete(DATABASE_TABLE, KEY_COMBOGRUPOITEMID + "!= 0" , null) > 0;
	  }  

	  
	  /**
	   * Return a Cursor positioned at the entry that matches the given id.
	   */
	  public Cursor select(String combogrupoitemid) throws SQLException {
		  
	    Cursor mCursor =

	    	      database.query(true, DATABASE_TABLE, new String[] { KEY_COMBOGRUPOITEMID,
	    															  KEY_COMBOGRUPOID,
	    															  KEY_PRODUCTOID
	    	                                                        }, 
	    	                                                        KEY_COMBOGRUPOITEMID + "=?", 
	                                                                new String[] { combogrupoitemid },
	                                                                null, 
	                                                                null, 
	                                                                null, 
	                                                                null);
	    if (mCursor != null) {
	      mCursor.moveToFirst();
	    }
	    return mCursor;

	  }
	  
	  /**
	   * Return a Cursor over all rows in the table.
	   */
	  public Cursor selectAll() {

	    // Unfiltered and unordered; the cursor stays before the first row.
	    return database.query(DATABASE_TABLE, new String[] { KEY_COMBOGRUPOITEMID,
															 KEY_COMBOGRUPOID,
															 KEY_PRODUCTOID
														   	 },  
	    		                                            null, 
	                                                        null, 
	                                                        null, 
	                                                        null, 
	                                                        null);
	  }
	  
	  /**
	   * Return a Cursor over all items of a particular combo group.
	   */

	  public Cursor selectAllComboGrupo(String combogrupoid) throws SQLException {
		  
		    // Filters on ComboGrupoID rather than the item id, so the cursor may hold many rows,
		    // one per product linked to the group.
		    Cursor mCursor =

		    	      database.query(true, DATABASE_TABLE, new String[] { KEY_COMBOGRUPOITEMID, 
		    															  KEY_COMBOGRUPOID,
		                            								      	  KEY_PRODUCTOID
		    	                                                        }, 
		    	                                                        KEY_COMBOGRUPOID + "=?", 
		                                                                new String[] { combogrupoid },
		                                                                null, 
		                                                                null, 
		                                                                null,
		                                                                null);
		    if (mCursor != null) {
		      // For a group with no items the cursor is empty and this move returns false.
		      mCursor.moveToFirst();
		    }
		    return mCursor;

		  }
	  
	  public Cursor selectProductosParaSpinner(String comboGrupoID) throws SQLException {
		  
		    Cursor mCursor = null;
		    
		    try 
		      {
		    	 
		    	  // Column 0 is ProductoID and column 1 is DescripcionLarga; the inner join drops
		    	  // items whose ProductoID has no Producto row.
		    	  String sql = "SELECT ComboGrupoItem.ProductoID, Producto.DescripcionLarga " +
	            			   "FROM ComboGrupoItem INNER JOIN Producto ON ComboGrupoItem.ProductoID = Producto.ProductoID " +
	            			   "WHERE (ComboGrupoItem.ComboGrupoID = ?) " +
	            			   "ORDER BY Producto.DescripcionLarga";
		    	 
		    	 // The group id is bound to the single placeholder rather than joined into the
		    	 // text.
		    	 mCursor = database.rawQuery(sql, new String[] { comboGrupoID });

		    	 if (mCursor != null) 
		    	          mCursor.moveToFirst();
		    	        
		    	}catch (Exception e){
		    		    	  
		    	             // SQL Error
		    	  } 

		    // Any exception in the query is caught and ignored, so the result is null on failure
		    // and must be null-checked before use.
		    return mCursor;

		  }
	  
	  
	  /**
	   * Create a ContentValues Object
	  */
	  private ContentValues createContentValues(String combogrupoitemid,String combogrupoid, String productoid) {
	    ContentValues values = new ContentValues();
	    values.put(KEY_COMBOGRUPOITEMID, combogrupoitemid);
	    values.put(KEY_COMBOGRUPOID, combogrupoid);
	    values.put(KEY_PRODUCTOID, productoid);
	    
	    return values;
	  }
	  
}
