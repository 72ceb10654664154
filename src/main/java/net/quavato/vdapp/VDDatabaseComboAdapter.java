/*
 * Wraps the SQLite table Combo, its date range and its quantity limits. open() must run before any
 * query, and updateSync lets a sync loop upsert rows by trying an update first and inserting when
 * nothing matched. Read methods join Combo with ComboItem, and some also join Producto or
 * ComboGrupo, to count products or find which combos have group items. Most read methods catch
 * every exception and fall back to a null cursor, 0, false, an empty string or an empty list.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class VDDatabaseComboAdapter {

	public static final String KEY_COMBOID = "ComboID";
	public static final String KEY_DESCRIPCION = "Descripcion";
	public static final String KEY_DESDE = "Desde";
	public static final String KEY_HASTA = "Hasta";
	public static final String KEY_MAXIMACANTIDAD = "MaximaCantidad";
	public static final String KEY_MAXIMOPORVENDEDOR = "MaximoPorVendedor";
	public static final String KEY_MAXIMOPORCLIENTE = "MaximoPorCliente";
	
	private static final String DATABASE_TABLE = "Combo";
	
	private Context context;
    private SQLiteDatabase database;
    private VDDatabase dbHelper;
	
	public VDDatabaseComboAdapter(Context context) {
		this.context = context;
    }
	
	/**
	 * Each call creates a new helper and database handle, and returns this so calls can be
	 * chained.
	 */
	public VDDatabaseComboAdapter open() throws SQLException {
        dbHelper = new VDDatabase(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public long insert(String comboid, String descripcion, String desde, String hasta, String maximaCantidad, String maximoPorVendedor, String maximoPorCliente)  throws SQLException {
    	ContentValues initialValues = createContentValues(comboid, descripcion, desde, hasta, maximaCantidad, maximoPorVendedor, maximoPorCliente);
        return database.insert(DATABASE_TABLE, null, initialValues);
    }
    
	public boolean update(String comboid, String descripcion, String desde, String hasta, String maximaCantidad, String maximoPorVendedor, String maximoPorCliente) {
		ContentValues updateValues = createContentValues(comboid, descripcion, desde, hasta, maximaCantidad, maximoPorVendedor, maximoPorCliente);
        return database.update(DATABASE_TABLE, updateValues, KEY_COMBOID + "=?", new String[] { comboid }) > 0;
    }
	
	/**
	 * Acts as an upsert. When the update touches no row, the same values are inserted, and true is
	 * returned in both branches.
	 */
	public boolean updateSync(String comboid, String descripcion, String desde, String hasta, String maximaCantidad, String maximoPorVendedor, String maximoPorCliente) {
        ContentValues updateValues = createContentValues(comboid, descripcion, desde, hasta, maximaCantidad, maximoPorVendedor, maximoPorCliente);
        Boolean resp = database.update(DATABASE_TABLE, updateValues, KEY_COMBOID + "=?", new String[] { comboid }) > 0;
        if (resp == false){
        	database.insert(DATABASE_TABLE, null, updateValues);
        	resp=true;
        }
        return resp;
    }
	
	public boolean delete(String comboid) {
        return database.delete(DATABASE_TABLE, KEY_COMBOID + "=?", new String[] { comboid }) > 0;
    }

    /**
     * Keeps any row whose ComboID is 0, and returns true only when at least one row was removed.
     */
    public boolean deleteAll() {
        return database.delete(DATABASE_TABLE, KEY_COMBOID + "!= 0", null) > 0;
    }

    public Cursor selectAll() {
        return database.query(DATABASE_TABLE, new String[] { KEY_COMBOID, KEY_DESCRIPCION, KEY_DESDE, KEY_HASTA, KEY_MAXIMACANTIDAD, KEY_MAXIMOPORVENDEDOR, KEY_MAXIMOPORCLIENTE}, null, null, null, null, null);
    }
	
    /**
     * The inner join limits the result to combos that have at least one ComboItem, and DISTINCT
     * folds the repeated join rows back to one row per combo.
     */
    public Cursor selectAllConItems() {
        Cursor mCursor = null;
        try {
            String sql = "SELECT DISTINCT Combo.ComboID, Combo.Descripcion, Combo.Desde, Combo.hasta FROM (Combo INNER JOIN ComboItem ON Combo.ComboID = ComboItem.ComboID) ";
            mCursor = database.rawQuery(sql, null);
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
        }catch (Exception ex){}
        return mCursor;
    }
    
    /**
     * Returns true when the combo has at least one ComboItem with ComboGrupoID above 0. DISTINCT
     * on ComboID keeps the result to one row at most. A non-numeric cboid makes Integer.valueOf
     * throw, which is caught and gives false.
     */
    public Boolean esParaArmar(String cboid) {
	    Boolean resp=false;
	    try {
            String sql = "SELECT DISTINCT Combo.ComboID FROM (Combo INNER JOIN ComboItem ON Combo.ComboID = ComboItem.ComboID) WHERE (Combo.ComboID = " + Integer.valueOf(cboid) + ") AND (ComboItem.ComboGrupoID > 0)";
            Cursor mCursor = database.rawQuery(sql, null);
            if ((mCursor != null) && (mCursor.getCount() == 1)) {
                mCursor.moveToFirst();
                resp=true;
            }
            if (mCursor != null) mCursor.close();
        }catch(Exception e){}
	    return resp;
    }

	public Cursor select(String comboid) throws SQLException {
	    Cursor mCursor = database.query(true, DATABASE_TABLE, new String[] { KEY_COMBOID, KEY_DESCRIPCION, KEY_DESDE, KEY_HASTA, KEY_MAXIMACANTIDAD, KEY_MAXIMOPORVENDEDOR, KEY_MAXIMOPORCLIENTE}, KEY_COMBOID + "=?", new String[] { comboid }, null, null, null, null);
	    if (mCursor != null) {
	        mCursor.moveToFirst();
	    }
	    return mCursor;
    }

    /**
     * PrecioFinal and PrecioReal are constant zero columns in each returned row, and Combo does
     * not supply them.
     */
    public Cursor selectComboConPrecios(String comboid) throws SQLException {
        Cursor mCursor = null;
        try {
            String sql = "SELECT Combo.ComboID, Combo.Descripcion, Combo.Hasta, 000000000.0000 as PrecioFinal,000000.0000 as PrecioReal FROM Combo WHERE (Combo.ComboID = ?)";
            mCursor = database.rawQuery(sql, new String[] { comboid });
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
        }catch (Exception ex){}
        return mCursor;
    }

    /**
     * Adds up Cantidad only for items whose ProductoID matches an existing Producto, so ProductoID
     * 0 is excluded. For example, items with Cantidad 2 and 3 give 5.
     */
    public int selectComboCantidadProductos(String comboid) throws SQLException {
        int resp=0;
        try {
            String sql = "SELECT SUM(ComboItem.Cantidad) AS cantidad FROM ((Combo INNER JOIN ComboItem ON Combo.ComboID = ComboItem.ComboID) INNER JOIN Producto ON ComboItem.ProductoID = Producto.ProductoID) WHERE Combo.ComboID = ? AND ComboItem.ProductoID != 0 ";
            Cursor mCursor = database.rawQuery(sql, new String[] { comboid });
            if (mCursor != null) {
                mCursor.moveToFirst();
                resp = mCursor.getInt(0);
                mCursor.close();
            }
        }catch (Exception ex){
        }
        return resp;
    }

	/**
	 * This is the group version of the count above. Only items whose ComboGrupoID is non-zero and
	 * matches a ComboGrupo row are summed.
	 */
	public int selectComboCantidadProductosGrupos(String comboid) throws SQLException {
        int resp=0;
        try {
            String sql = "SELECT SUM(ComboItem.Cantidad) AS cantidad FROM ((Combo INNER JOIN ComboItem ON Combo.ComboID = ComboItem.ComboID) INNER JOIN ComboGrupo ON ComboItem.ComboGrupoID = ComboGrupo.ComboGrupoID) WHERE Combo.ComboID = ? AND ComboItem.ComboGrupoID != 0 ";
            Cursor mCursor = database.rawQuery(sql, new String[] { comboid });
            if (mCursor != null) {
                mCursor.moveToFirst();
                resp = mCursor.getInt(0);
                mCursor.close();
            }
        }catch (Exception ex){
        }
        return resp;
    }

    /**
     * Returns an empty string on any exception, including reading from an empty cursor when no
     * combo matches.
     */
    public String selectDescripcion(String comboid) throws SQLException{
        String resp="";
        try {
            String sql = "SELECT Combo.Descripcion FROM Combo WHERE (Combo.ComboID = ?) ";
            Cursor mCursor = database.rawQuery(sql, new String[] { comboid });
            if (mCursor != null) {
                mCursor.moveToFirst();
                resp = mCursor.getString(0);
            }
        }catch (Exception ex){
        }
        return resp;
    }

    /**
     * Lists the distinct first word of each combo description, limited to combos whose Desde to
     * Hasta range contains date('now'). That is a text comparison, so the stored dates need the
     * YYYY-MM-DD form. The appended space makes instr find an end even for one word: "Pack"
     * becomes "Pack " with the space at 5, and substr then takes 4 characters, giving "Pack".
     * "Promo Verano" gives "Promo".
     */
    public ArrayList<String> selectComboPrimeraPalabra() throws SQLException{
        ArrayList<String> resp = new ArrayList<String>();
        try {
            String sql = "SELECT DISTINCT substr(trim(Combo.Descripcion),1,instr(trim(Combo.Descripcion)||' ',' ')-1) as Descripcion FROM Combo WHERE (date('now') Between Combo.Desde AND Combo.Hasta) order by Combo.descripcion";
            Cursor mCursor = database.rawQuery(sql,null);
            if (mCursor.moveToFirst()) {
                do {
                    String desc = mCursor.getString(0).trim();
                    resp.add(desc);
                } while (mCursor.moveToNext());
            }
        }catch (Exception ex){

        }
        return resp;
    }

	/**
	 * Shared by insert, update and updateSync, so the same column set is written on every path.
	 */
	private ContentValues createContentValues(String comboid, String descripcion, String desde, String hasta, String maximaCantidad, String maximoPorVendedor, String maximoPorCliente) {
        ContentValues values = new ContentValues();
        values.put(KEY_COMBOID, comboid);
        values.put(KEY_DESCRIPCION, descripcion);
        values.put(KEY_DESDE, desde);
        values.put(KEY_HASTA, hasta);
        values.put(KEY_MAXIMACANTIDAD, maximaCantidad);
        values.put(KEY_MAXIMOPORVENDEDOR, maximoPorVendedor);
        values.put(KEY_MAXIMOPORCLIENTE, maximoPorCliente);
        return values;
    }
}
