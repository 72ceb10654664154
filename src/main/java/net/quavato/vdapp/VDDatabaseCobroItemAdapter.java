/*
 * Wraps the SQLite table CobroItem, whose rows link a cobro to a venta with an Importe and a
 * CobranzaID. As with the other adapters, open() must run first to set up the database handle.
 * addNew works out the next CobroItemID for a cobro and then goes through insert. Several methods
 * catch every exception and report failure as 0, false or a null cursor instead of throwing.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class VDDatabaseCobroItemAdapter {

	public static final String KEY_COBROITEMID = "CobroItemID";
    public static final String KEY_COBROID = "CobroID";
	public static final String KEY_VENTAID = "VentaID";
	public static final String KEY_IMPORTE = "Importe";
    public static final String KEY_COBRANZAID = "CobranzaID";

	private static final String DATABASE_TABLE = "CobroItem";
	
	private Context context;
    private SQLiteDatabase database;
    private VDDatabase dbHelper;
	
	public VDDatabaseCobroItemAdapter(Context context) {
		this.context = context;
    }
	
	public VDDatabaseCobroItemAdapter open() throws SQLException {
        dbHelper = new VDDatabase(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Any exception is swallowed and leaves the result at 0. When SQLiteDatabase.insert fails
     * without throwing, -1 is returned instead.
     */
    public long insert(String cobroitemid, String cobroid, String ventaid, String importe, String cobranzaid)  throws SQLException {
        ContentValues initialValues = createContentValues(cobroitemid, cobroid, ventaid, importe, cobranzaid);
        long inserted = 0;
        try {
            inserted = database.insert(DATABASE_TABLE, null, initialValues);
        }catch (Exception ex){
        }
        return inserted;
    }
    
	/**
	 * Matches the row by CobroItemID and overwrites all five columns with the given strings.
	 */
	public boolean update(String cobroitemid, String cobroid, String ventaid, String importe, String cobranzaid) {
		ContentValues updateValues = createContentValues(cobroitemid, cobroid, ventaid, importe, cobranzaid);
        return database.update(DATABASE_TABLE, updateValues, KEY_COBROITEMID + "= ?", new String[] { cobroitemid }) > 0;
    }
	
	public boolean delete(String cobroitemid) {
        return database.delete(DATABASE_TABLE, KEY_COBROITEMID + "= ?", new String[] { cobroitemid }) > 0;
    }

    public Cursor selectAll() {
        return database.query(DATABASE_TABLE, new String[] { KEY_COBROITEMID, KEY_COBROID, KEY_VENTAID, KEY_IMPORTE, KEY_COBRANZAID}, null, null, null, null, null);
    }
	
	public Cursor select(String cobroitemid) throws SQLException {
	    Cursor mCursor = database.query(true, DATABASE_TABLE, new String[] { KEY_COBROITEMID, KEY_COBROID, KEY_VENTAID, KEY_IMPORTE, KEY_COBRANZAID}, KEY_COBROITEMID + "=?", new String[] { cobroitemid }, null, null, null, null);
	    if (mCursor != null) {
	        mCursor.moveToFirst();
	    }
	    return mCursor;
    }
	
	/**
	 * The cursor is moved to the first row only when it has rows. Any exception is swallowed, and
	 * mCursor may then be null.
	 */
	public Cursor selectItems(int cobroid) throws SQLException {
		Cursor mCursor=null;
		try {
		    mCursor = database.query(true, DATABASE_TABLE, new String[] { KEY_COBROITEMID, KEY_COBROID, KEY_VENTAID, KEY_IMPORTE, KEY_COBRANZAID}, KEY_COBROID + "=" + String.valueOf( cobroid ), null, null, null, null, null);
		    if ((mCursor != null) && mCursor.getCount() > 0) {
		        mCursor.moveToFirst();
		    }
		}catch (Exception ex){
		}
	    return mCursor;
    }

    /**
     * Returns the CobroItemID, as a double, when exactly one item of this cobro points at this
     * venta with ComboID 0. When no row or more than one row matches, it returns 0.
     */
    public double getExisteVentaEnCobroItem(int cobroid, int ventaid) throws SQLException {
        double resp=0;
        String sql="SELECT CobroItemID FROM CobroItem WHERE (CobroID = " + cobroid + ") AND (VentaID = " + ventaid + ") AND (ComboID = 0) ";
        Cursor mCursor = database.rawQuery(sql,null);
        if ((mCursor != null) && ( mCursor.getCount()==1)){
            mCursor.moveToFirst();
            resp = Double.valueOf(mCursor.getString(0));
        }
        mCursor.close();
        return resp;
    }

    /**
     * The next ID is the cobro's highest CobroItemID plus one, so a maximum of 5007 gives 5008.
     * When there is no positive maximum, the ID comes from functions.cobroItemIDBuilder. The new
     * row gets Importe "0" and CobranzaID "0", and 0 is returned if the insert yields 0 or less or
     * throws.
     */
    public long addNew( int vendedorID, int cobroID, int ventaID ) throws SQLException {
        long resp=0;
        try {
            Cursor curKnowID = database.rawQuery("SELECT MAX(CobroItemID) AS maxID FROM CobroItem WHERE (CobroID =" + String.valueOf( cobroID ) + ")",null);
            if ((curKnowID != null) && (curKnowID.getCount()==1)){
                curKnowID.moveToFirst();
                long newid = curKnowID.getLong(0);
                if (newid>0){
                    newid++;
                    resp=newid;
                }else{
                    resp = functions.cobroItemIDBuilder(vendedorID,cobroID,0);
                }
            }else{
                resp = functions.cobroItemIDBuilder(vendedorID,cobroID,0);
            }
            if (resp>0) {
                try {
                    long inserted = this.insert(  String.valueOf( resp ) , String.valueOf( cobroID ) , String.valueOf( ventaID ) ,"0" ,"0" );
                    if (inserted <= 0) {
                        resp = 0;
                    }
                }catch (Exception e){
                    resp=0;
                }
            }
            curKnowID.close();
        }catch (Exception e){
        }
        return resp;
    }

    /**
     * Returns true when at least one item of the cobro was removed, and false on an exception.
     */
    public boolean deleteItems(int cobroid) throws SQLException {
        boolean resp=false;
        try {
            resp = database.delete(DATABASE_TABLE, KEY_COBROID + "= " + String.valueOf(cobroid), null) > 0;
        }catch (Exception ex){
        }
        return resp;
    }

    /**
     * The argument order matches the column order used by insert and update.
     */
    private ContentValues createContentValues(String cobroitemid, String cobroid, String ventaid, String importe, String cobranzaid) {
        ContentValues values = new ContentValues();
        values.put(KEY_COBROITEMID, cobroitemid);
        values.put(KEY_COBROID, cobroid);
        values.put(KEY_VENTAID, ventaid);
        values.put(KEY_IMPORTE, importe);
        values.put(KEY_COBRANZAID, cobranzaid);
        return values;
    }
}
