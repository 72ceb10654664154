/*
 * Gives access to the ProductoListaPrecioItem table, where each row links a PrecioItemID to a
 * price list (PrecioID), a product (ProductoID) and a PrecioFinal value. open must be called
 * before any query or write because it sets the database field from a new VDDatabase helper, and
 * close releases that helper. Writes go through createContentValues, which fills all four columns,
 * and keyed operations match on PrecioItemID alone. VDDatabaseSecuenciasAdapter joins this table
 * on PrecioID to find product prices.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class VDDatabaseProductoListaPrecioItemAdapter {
	private Context context = null;
	private SQLiteDatabase database;
	private VDDatabase dbHelper;

	public VDDatabaseProductoListaPrecioItemAdapter(Context context) {
		this.context = context;
	}

	private static final String DATABASE_TABLE = "ProductoListaPrecioItem";
	// Nivel de Acceso: Publico
	public static final String KEY_PRECIOITEMID = "PrecioItemID";
	// Nivel de Acceso: Publico
	public static final String KEY_PRECIOID = "PrecioID";
	// Nivel de Acceso: Publico
	public static final String KEY_PRODUCTOID = "ProductoID";
	// Nivel de Acceso: Publico
	public static final String KEY_PRECIOFINAL = "PrecioFinal";

	public VDDatabaseProductoListaPrecioItemAdapter open() throws SQLException {
		dbHelper = new VDDatabase(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	public long insert(String precioitemid, String precioid, String productoid,
			String preciofinal) throws SQLException {
		ContentValues initialValues = createContentValues(precioitemid,
				precioid, productoid, preciofinal);
		return database.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Overwrites every column of the row whose PrecioItemID matches, including any column passed
	 * as null, and returns true when at least one row changed.
	 */
	public boolean update(String precioitemid, String precioid,
			String productoid, String preciofinal) {
		ContentValues updateValues = createContentValues(precioitemid,
				precioid, productoid, preciofinal);
		// String.valueOf on a null id yields the text "null", so a null key matches no ordinary
		// row.
		return database.update(DATABASE_TABLE, updateValues, KEY_PRECIOITEMID
				+ "=?", new String[] { String.valueOf(precioitemid) }) > 0;
	}

	/**
	 * When the update changes no row, the same values are inserted, so a row that is absent
	 * locally is created rather than reported as missing.
	 */
	public boolean updateSync(String precioitemid, String precioid,
			String productoid, String preciofinal) {
		ContentValues updateValues = createContentValues(precioitemid,
				precioid, productoid, preciofinal);
		
		Boolean resp =  database.update(DATABASE_TABLE, updateValues,
				KEY_PRECIOITEMID + "=?", new String[] { String.valueOf(precioitemid) }) > 0;
		if(!(resp)){
			database.insert(DATABASE_TABLE, null,
					updateValues);
			resp = true;
		}
		return resp;
	}

	public boolean delete(String precioitemid) {
		return database.delete(DATABASE_TABLE, KEY_PRECIOITEMID + "=?",
				new String[] { String.valueOf(precioitemid) }) > 0;
	}

	/**
	 * Returns every row with all four columns, ordered by PrecioItemID.
	 */
	public Cursor selectAll() {
		return database.query(DATABASE_TABLE, new String[] { KEY_PRECIOITEMID,
				KEY_PRECIOID, KEY_PRODUCTOID, KEY_PRECIOFINAL }, null, null,
				null, null, KEY_PRECIOITEMID);
	}

	public Cursor select(String precioitemid) throws SQLException {
		Cursor mCursor = database.query(true, DATABASE_TABLE, new String[] {
				KEY_PRECIOITEMID, KEY_PRECIOID, KEY_PRODUCTOID, KEY_PRECIOFINAL },
				KEY_PRECIOITEMID + "=?", new String[] { String.valueOf(precioitemid) },
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	private ContentValues createContentValues(String precioitemid,
			String precioid, String productoid, String preciofinal) {
		ContentValues values = new ContentValues();
		values.put(KEY_PRECIOITEMID, precioitemid);
		values.put(KEY_PRECIOID, precioid);
		values.put(KEY_PRODUCTOID, productoid);
		values.put(KEY_PRECIOFINAL, preciofinal);
		return values;
	}
}
