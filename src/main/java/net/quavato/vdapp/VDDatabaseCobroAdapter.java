/*
 * Wraps the SQLite table Cobro and the CobroItem rows that belong to each cobro. open() must run
 * before any other method, because it creates the helper and the writable database that every
 * query and write uses, and close() releases that helper. Writes build ContentValues through the
 * private helpers and match rows by CobroID. Both deletes remove the cobro's CobroItem rows too,
 * and selectAllForListView relies on the ClienteID 0 marker that deleteMarkOnly writes. Single-row
 * and list queries return cursors already moved to the first row, while aggregate queries read one
 * value and close their cursor.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class VDDatabaseCobroAdapter {

	public static final String KEY_COBROID = "CobroID";
	public static final String KEY_CLIENTEID = "ClienteID";
	public static final String KEY_FECHA = "Fecha";
    public static final String KEY_PREFIJO = "Prefijo";
    public static final String KEY_NUMERO = "Numero";
    public static final String KEY_RECIBOPREFIJO = "ReciboPrefijo";
    public static final String KEY_RECIBONUMERO = "ReciboNumero";
	public static final String KEY_TOTAL = "Total";
    public static final String KEY_OBSERVACIONES = "Observaciones";
	
	private static final String DATABASE_TABLE = "Cobro";
	
	/**
	 * Kept only so open() can build the helper; database and dbHelper stay null until open() runs.
	 */
	private Context context;
    private SQLiteDatabase database;
    private VDDatabase dbHelper;
	
	public VDDatabaseCobroAdapter(Context context) {
		this.context = context;
    }
	
	public SQLiteDatabase getDatabase() {
        return database;
    }
	
	/**
	 * Each call creates a new helper and database handle. It returns this so a caller can chain,
	 * e.g. new VDDatabaseCobroAdapter(ctx).open().select(id).
	 */
	public VDDatabaseCobroAdapter open() throws SQLException {
        dbHelper = new VDDatabase(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Requires a prior open(), since dbHelper is only assigned there.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * All values go in as strings and SQLite column affinity converts them. The result is the new
     * row ID, or -1 when SQLiteDatabase.insert reports a failure.
     */
    public long insert(String cobroid, String clienteid, String fecha, String prefijo, String numero, String reciboprefijo, String recibonumero, String total, String observaciones)  throws SQLException {
    	ContentValues initialValues = createContentValues(cobroid, clienteid, fecha, prefijo, numero, reciboprefijo, recibonumero, total, observaciones);
        return database.insert(DATABASE_TABLE, null, initialValues);
    }
    
	/**
	 * Overwrites all nine columns of the row whose CobroID equals cobroid, and returns true when
	 * at least one row changed.
	 */
	public boolean update(String cobroid, String clienteid, String fecha, String prefijo, String numero, String reciboprefijo, String recibonumero, String total, String observaciones) {
		ContentValues updateValues = createContentValues(cobroid, clienteid, fecha, prefijo, numero, reciboprefijo, recibonumero, total, observaciones);
        return database.update(DATABASE_TABLE, updateValues, KEY_COBROID + "=?", new String[] { cobroid }) > 0;
    }
	
	public boolean updateCliente(String cobroid, String clienteid) {
		ContentValues updateValues = createContentValuesUpdateCliente(cobroid, clienteid);
        return database.update(DATABASE_TABLE, updateValues, KEY_COBROID + "=?", new String[] { cobroid }) > 0;
    }

    /**
     * The caller passes observaciones before total, but the helper takes total first, so the
     * arguments are swapped on the way in.
     */
    public boolean updateObservaciones(String cobroid, String observaciones, String total) {
        ContentValues updateValues = createContentValuesUpdateObsTotal(cobroid, total, observaciones);
        return database.update(DATABASE_TABLE, updateValues, KEY_COBROID + "=?", new String[] { cobroid }) > 0;
    }

    /**
     * Despite the parameter names, this writes the ReciboPrefijo and ReciboNumero columns and
     * leaves Prefijo and Numero as they are.
     */
    public boolean updatePrefijoNumero(String cobroid, String prefijo, String numero) {
        ContentValues updateValues = createContentValuesUpdatePrefijoNumero(cobroid, prefijo, numero);
        return database.update(DATABASE_TABLE, updateValues, KEY_COBROID + "=?", new String[] { cobroid }) > 0;
    }
	
	/**
	 * The Cobro row is deleted only if at least one CobroItem row for it was deleted first. A
	 * cobro with no items is left in place and false is returned.
	 */
	public boolean delete(String cobroid) {
        boolean resp=false;
        if (database.delete("CobroItem", VDDatabaseCobroItemAdapter.KEY_COBROID + "=?", new String[] { cobroid })>0){
            resp= database.delete(DATABASE_TABLE, KEY_COBROID + "=?", new String[] { cobroid }) > 0;
        }
        return resp;
    }

    /**
     * Deletes the items but keeps the Cobro row, setting ClienteID and Total to "0" and
     * Observaciones to "Eliminado! " plus the current date-time. Because ClienteID becomes 0,
     * selectAllForListView then shows that text in place of a client name.
     */
    public boolean deleteMarkOnly(String cobroid){
        database.delete("CobroItem", VDDatabaseCobroItemAdapter.KEY_COBROID + "=?", new String[] { cobroid });
        String obs = "Eliminado! " + functions.getDateTime();
        ContentValues updateValues = createContentValuesForDeleteMarkOnly(cobroid, "0", "0", obs);
        boolean resp = database.update(DATABASE_TABLE, updateValues, KEY_COBROID + "=?", new String[] { cobroid }) > 0;
        return resp;
    }

    /**
     * The cursor is returned before its first row, so the caller must move it and close it.
     */
    public Cursor selectAll() {
        return database.query(DATABASE_TABLE, new String[] { KEY_COBROID, KEY_CLIENTEID, KEY_FECHA, KEY_PREFIJO, KEY_NUMERO, KEY_RECIBOPREFIJO, KEY_RECIBONUMERO, KEY_TOTAL, KEY_OBSERVACIONES}, null, null, null, null, null);
    }
	
	/**
	 * The cursor is left on the first matching row. When nothing matches, moveToFirst fails and
	 * the cursor is empty.
	 */
	public Cursor select(String cobroid) throws SQLException {
	    Cursor mCursor = database.query(true, DATABASE_TABLE, new String[] { KEY_COBROID, KEY_CLIENTEID, KEY_FECHA, KEY_PREFIJO, KEY_NUMERO, KEY_RECIBOPREFIJO, KEY_RECIBONUMERO, KEY_TOTAL, KEY_OBSERVACIONES}, KEY_COBROID + "=?", new String[] { cobroid }, null, null, null, null);
	    if (mCursor != null) {
	        mCursor.moveToFirst();
	    }
	    return mCursor;
    }

    public Cursor selectAllForListView() throws SQLException {
        // LEFT JOIN keeps cobros that have no matching Cliente. RazonSocial comes from
        // Observaciones when ClienteID is 0 (a new or deleted cobro); otherwise it is the client
        // name, or null when there is no match.
        Cursor mCursor = database.rawQuery("SELECT Cobro.CobroID, Cobro.ClienteID, Cobro.Numero, Cobro.Prefijo, Cobro.Total, Cobro.Fecha, CASE Cobro.ClienteID WHEN 0 THEN Cobro.Observaciones ELSE Cliente.RazonSocial END AS RazonSocial FROM Cobro LEFT JOIN Cliente ON Cobro.ClienteID = Cliente.ClienteID",null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns the highest Numero plus one, so a maximum of 41 gives 42. When the maximum is not
     * positive, resp stays 0, which leaves choosing a starting number to the caller.
     */
    public int selectNewCobroNumero() throws SQLException {
        int resp=0;
        Cursor mCursor = database.rawQuery("SELECT MAX(Numero) AS Numero FROM Cobro", null);
        if ((mCursor != null) && (mCursor.getCount()==1)){
            mCursor.moveToFirst();
            int newID = mCursor.getInt(0);
            if (newID > 0) {
                resp = newID;
                resp++;
            }
        }
        mCursor.close();
        return resp;
    }

    /**
     * Sums Total over every cobro in the table, including ones marked deleted, which carry Total
     * 0.
     */
    public float selectTotalCobrado() throws SQLException {
        float resp=0;
        Cursor mCursor = database.rawQuery("SELECT SUM(Total) AS Total FROM Cobro", null);
        if ((mCursor != null) && (mCursor.getCount()==1)){
            mCursor.moveToFirst();
            resp = mCursor.getFloat(0);
        }
        mCursor.close();
        return resp;
    }

    /**
     * Returns true when at least one cobro has one or more CobroItem rows, because the inner join
     * yields no rows otherwise.
     */
    public boolean getExistenCobroItems() throws SQLException {
        boolean resp=false;
        Cursor mCursor = database.rawQuery("SELECT Cobro.CobroID FROM Cobro INNER JOIN CobroItem ON Cobro.CobroID = CobroItem.CobroID", null);
        if ((mCursor != null) && (mCursor.getCount() >= 1)){
            resp = true;
        }
        mCursor.close();
        return resp;
    }

    /**
     * Items are removed before cobros, and rows whose ID is 0 are kept. The method returns true
     * whatever the delete counts are.
     */
    public boolean deleteAll() throws SQLException {
        boolean resp=true;
        database.delete("CobroItem", VDDatabaseCobroItemAdapter.KEY_COBROITEMID + " != 0", null);
        database.delete(VDDatabaseCobroAdapter.DATABASE_TABLE, VDDatabaseCobroAdapter.KEY_COBROID + " != 0", null);
        return resp;
    }

    /**
     * Yields one row per CobroItem of the cobro, with its Venta columns, or NULLs when no Venta
     * matches. Cobrado is the item's Importe, or 0.00 when Importe is NULL. If the query throws,
     * the error is swallowed and null is returned.
     */
    public Cursor selectCobroItems(String cobroid) throws SQLException {
        Cursor mCursor=null;
        try {
            String sql="SELECT Venta.VentaID, Venta.ClienteID, Venta.Fecha, Venta.TipoComprobante, Venta.Prefijo, Venta.Numero, Venta.Total, " +
                    "CASE WHEN CobroItem.Importe IS NULL THEN 0.00 ELSE CobroItem.Importe END AS Cobrado, Venta.Saldo, Venta.CobranzaID, " +
                    "Venta.VendedorID, Venta.CobradorID, CobroItem.CobroItemID " +
                    "FROM CobroItem left outer join Venta ON CobroItem.VentaID = Venta.VentaID " +
                    "WHERE (CobroItem.CobroID = ?) ";
            mCursor = database.rawQuery(sql, new String[] { cobroid });
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
        }catch (Exception ex){
            String errordesc = ex.getMessage();

        }
        return mCursor;
    }


    /**
     * Sums Importe over one cobro's items and parses the text result. Any exception, including a
     * NULL sum when the cobro has no items, is caught and leaves the result at 0.
     */
    public float selectTotalCobrado(int cobroID) throws SQLException {
        float resp=0;
        try {
            String sql = "SELECT SUM(CobroItem.Importe) AS cobrado FROM CobroItem WHERE (CobroItem.CobroID = " + cobroID + ")";
            Cursor mCursor = database.rawQuery(sql,null);
            if (mCursor != null){
                mCursor.moveToFirst();
                String cobrado = mCursor.getString(0);
                mCursor.close();
                resp = Float.valueOf(cobrado);
            }
        }catch (Exception ex){
            String msg=ex.getMessage();
        }
        return resp;
    }

    /**
     * Writes only the four columns that deleteMarkOnly resets, so Fecha and the number columns
     * keep their values.
     */
    private ContentValues createContentValuesForDeleteMarkOnly(String cobroid, String clienteid, String total, String observaciones) {
        ContentValues values = new ContentValues();
        values.put(KEY_COBROID, cobroid);
        values.put(KEY_CLIENTEID, clienteid);
        values.put(KEY_TOTAL, total);
        values.put(KEY_OBSERVACIONES, observaciones);
        return values;
    }

	private ContentValues createContentValuesUpdateCliente(String cobroid, String clienteid) {
        ContentValues values = new ContentValues();
        values.put(KEY_COBROID, cobroid);
        values.put(KEY_CLIENTEID, clienteid);
        return values;
    }

	private ContentValues createContentValuesUpdateObsTotal(String cobroid, String total, String observaciones) {
		ContentValues values = new ContentValues();
        values.put(KEY_COBROID, cobroid);
        values.put(KEY_OBSERVACIONES, observaciones);
        values.put(KEY_TOTAL, total);
        return values;
    }

    private ContentValues createContentValuesUpdatePrefijoNumero(String cobroid, String prefijo, String numero) {
        ContentValues values = new ContentValues();
        values.put(KEY_COBROID, cobroid);
        values.put(KEY_RECIBOPREFIJO, prefijo);
        values.put(KEY_RECIBONUMERO, numero);
        return values;
    }

    /**
     * Shared by insert and update. Each argument maps to the column of the same name, so a caller
     * must keep the parameter order exactly.
     */
    private ContentValues createContentValues(String cobroid, String clienteid, String fecha, String prefijo, String numero, String reciboprefijo, String recibonumero, String total, String observaciones) {
        ContentValues values = new ContentValues();
        values.put(KEY_COBROID, cobroid);
        values.put(KEY_CLIENTEID, clienteid);
        values.put(KEY_FECHA, fecha);
        values.put(KEY_PREFIJO, prefijo);
        values.put(KEY_NUMERO, numero);
        values.put(KEY_RECIBOPREFIJO, reciboprefijo);
        values.put(KEY_RECIBONUMERO, recibonumero);
        values.put(KEY_TOTAL, total);
        values.put(KEY_OBSERVACIONES, observaciones);
        return values;
    }
}
