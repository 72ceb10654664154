/*
 * Wraps the ComboGrupo table, whose rows pair a ComboGrupoID with a Descripcion, in insert,
 * update, upsert, delete and query calls on an SQLite database obtained from VDDatabase. A caller
 * must call open() first, because every data method uses the database field that open() sets, and
 * should call close() when finished. Writes build their values through createContentValues, and
 * the id-based methods match rows by binding the id to a "?" placeholder rather than joining it
 * into the SQL text.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class VDDatabaseComboGrupoAdapter {

	  private static final String DATABASE_TABLE = "ComboGrupo";
	  
	  public static final String KEY_COMBOGRUPOID = "ComboGrupoID";
	  public static final String KEY_DESCRIPCION = "Descripcion";	 

	  private Context context;
	  /**
	   * Null until open() runs; each data method reads it without a check.
	   */
	  private SQLiteDatabase database;
	  private VDDatabase dbHelper;

	  public VDDatabaseComboGrupoAdapter(Context context) {
		    this.context = context;
	  }

	  public VDDatabaseComboGrupoAdapter open() throws SQLException {
		    dbHelper = new VDDatabase(context);
		    database = dbHelper.getWritableDatabase();
		    return this;
	  }

	  public void close() {
	    // Throws NullPointerException if open() was never called, since dbHelper is still null.
	    dbHelper.close();
	  }

	  
	  /**
	   * Create a new entry. If the entry is successfully created return the new
	   * rowId for that node, otherwise return a -1 to indicate failure.
	  */
	  public long insert(String combogrupoid, String descripcion) throws SQLException {
		  
		  ContentValues initialValues = createContentValues(combogrupoid, descripcion);
		  // SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails, for example
		  // on a constraint conflict, instead of throwing.
		  return database.insert(DATABASE_TABLE, null, initialValues);
	  }

	  /**
	   * Update the entry.
	  */
	  public boolean update(String combogrupoid, String descripcion) {
	    ContentValues updateValues = createContentValues(combogrupoid, descripcion); 
	    // The id is both the value written to ComboGrupoID and the row selector, so in effect only
	    // Descripcion changes; true when at least one row matched.
	    return database.update(DATABASE_TABLE, updateValues, KEY_COMBOGRUPOID + "=?", new String[] { combogrupoid }) > 0;
	  }

	  /**
	   * Update the entry, inserting it when no row was updated.
	  */
	  public boolean updateSync(String combogrupoid, String descripcion) {

		    ContentValues updateValues = createContentValues(combogrupoid, descripcion);
		    
		    // A zero count means no row has this id, so the next branch inserts the same values as
		    // a new row.
		    Boolean resp = (database.update(DATABASE_TABLE, updateValues, KEY_COMBOGRUPOID + "=?", new String[] { combogrupoid }) > 0);
			if (resp == false)
			{
				 database.insert(DATABASE_TABLE, null, updateValues);
				 // The insert's return value is not read, so the method returns true on both
				 // paths.
				 resp = true;
			}
		    return resp;  
	  }
	  
	  
	  /**
	   * Delete the entry.
	  */ 
	  
	  public boolean delete(String combogrupoid) {
	    return database.delete(DATABASE_TABLE, KEY_COMBOGRUPOID + "=?", new String[] { combogrupoid }) > 0;
	  }
	  
	  public boolean deleteAll() {
		  // Removes every row whose ComboGrupoID is not 0; a row with id 0 or a NULL id stays,
		  // because NULL != 0 is not true in SQL. Returns false when nothing was deleted,
		  // including on an empty table.
		  return database.delete(DATABASE_TABLE, KEY_COMBOGRUPOID + "!= 0" , null) > 0;
	  }

	  /**
	   * Return a Cursor over all rows in the table.
	   */
	  public Cursor selectAll() {

	    // Unfiltered and unordered; unlike select(), the cursor is left before the first row, so
	    // callers must move it themselves.
	    return database.query(DATABASE_TABLE, new String[] { KEY_COMBOGRUPOID, 
	    													 KEY_DESCRIPCION
	    													 }, 
	                                                        null, 
	                                                        null, 
	                                                        null, 
	                                                        null, 
	                                                        null);
	  }

	  /**
	   * Return a Cursor positioned at the entry that matches the given id.
	  */
	  
	  public Cursor select(String combogrupoid) throws SQLException {
		  
	    // Distinct query on the id; column 0 is ComboGrupoID and column 1 is Descripcion.
	    Cursor mCursor =

	    	      database.query(true, DATABASE_TABLE, new String[] { KEY_COMBOGRUPOID, 
						    	                                      KEY_DESCRIPCION
	    	                                                      }, 
	    	                                                      KEY_COMBOGRUPOID + "=?", 
	                                                              new String[] { combogrupoid },
	                                                              null, 
	                                                              null, 
	                                                              null, 
	                                                              null);
	    if (mCursor != null) {
	      // With no match the cursor is empty and this move returns false, so callers should check
	      // getCount() before reading.
	      mCursor.moveToFirst();
	    }
	    return mCursor;

	  }
	  
	  
	  /**
	   * Create a ContentValues Object
	  */
	  
	  private ContentValues createContentValues(String combogrupoid, String descripcion) {
	    ContentValues values = new ContentValues();
	    // The keys are the KEY constants, so they must match the column names of the table created
	    // by VDDatabase.
	    values.put(KEY_COMBOGRUPOID, combogrupoid);
	    values.put(KEY_DESCRIPCION, descripcion);
	    
	    return values;
	  }
	  
}
