/*
 * Reads and writes the ClienteListaPrecio table of price lists, keyed by ListaID, with a
 * description and a surcharge. As with the client adapter, open() must be called first to set the
 * database, and close() releases the helper. Writes build their values with one shared helper.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class VDDatabaseClienteListaPrecioAdapter {
	
    public static final String KEY_LISTAID = "ListaID";
    public static final String KEY_DESCRIPCION = "Descripcion";
    public static final String KEY_RECARGO = "Recargo";

    private static final String DATABASE_TABLE = "ClienteListaPrecio";

    private Context context;
    
    private VDDatabase dbHelper;

    private SQLiteDatabase database;

    public VDDatabaseClienteListaPrecioAdapter(Context context) {
        this.context = context;
    }

      /**
       * Creates a new helper on each call; the database field stays null until this runs.
       */
      public VDDatabaseClienteListaPrecioAdapter open() throws SQLException {
       dbHelper = new VDDatabase(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
       dbHelper.close();
    }
  
    /**
     * Returns the raw row id from SQLiteDatabase.insert, which is -1 on failure, instead of a
     * boolean.
     */
    public long insert(String listaid, String descripcion, String recargo) throws SQLException {
        ContentValues initialValues = createContentValues(listaid, descripcion, recargo);
        return database.insert(DATABASE_TABLE, null, initialValues);
    }  
    
    public boolean update(String listaid, String descripcion, String recargo) {
        ContentValues updateValues = createContentValues(listaid, descripcion, recargo);
        return database.update(DATABASE_TABLE, updateValues, KEY_LISTAID + "=?", new String[] {listaid}) > 0;
    }
    
    /**
     * Update-or-insert keyed on ListaID. When no row matches, the values are inserted and the
     * method returns true without checking the insert's row id.
     */
    public boolean updateSync(String listaid, String descripcion, String recargo) {
        ContentValues updateValues = createContentValues(listaid, descripcion, recargo);
        Boolean resp = database.update(DATABASE_TABLE, updateValues, KEY_LISTAID + "=?", new String[] {listaid}) > 0;
        if(!resp){
        	database.insert(DATABASE_TABLE, null, updateValues);
        	resp = true;
        }
        return resp;
    }

    public boolean delete(String listaid) {
        return database.delete(DATABASE_TABLE, KEY_LISTAID + "=?", new String[] {listaid}) > 0;
    }

    /**
     * Returns every list, ordered by ListaID, with the cursor before the first row.
     */
    public Cursor selectAll() {
        return database.query(DATABASE_TABLE, new String[] {KEY_LISTAID, KEY_DESCRIPCION, KEY_RECARGO}, null, null, null, null, KEY_LISTAID);
    }

    /**
     * Returns the cursor moved to its first row; an unknown ListaID gives an empty cursor.
     */
    public Cursor select(String listaid) throws SQLException {

        Cursor mCursor =database.query(true, DATABASE_TABLE, new String[] {KEY_LISTAID, KEY_DESCRIPCION, KEY_RECARGO}, KEY_LISTAID + "=?", new String[] {listaid}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * All three columns are always written, including the key.
     */
    private ContentValues createContentValues(String listaid, String descripcion, String recargo) {
        ContentValues values = new ContentValues();
        values.put(KEY_LISTAID, listaid);
        values.put(KEY_DESCRIPCION, descripcion);
        values.put(KEY_RECARGO, recargo);
        return values;
    }
   
}
