/*
 * Keeps per-product stock figures in the ProductoStock table, keyed by ProductoID: current Stock,
 * StockMinimo, StockSugerido and StockEntrante. Every figure is passed in as a String through
 * createContentValues, so any numeric parsing is left to callers. open must run first to set the
 * shared database field from a new VDDatabase helper, and close releases it. Keyed update, upsert,
 * delete and select all match on ProductoID.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class VDDatabaseProductoStockAdapter {
	private Context context = null;
	private SQLiteDatabase database;
	private VDDatabase dbHelper;

	public VDDatabaseProductoStockAdapter(Context context) {
		this.context = context;
	}

	private static final String DATABASE_TABLE = "ProductoStock";
	// Nivel de Acceso: Publico
	public static final String KEY_PRODUCTOID = "ProductoID";
	// Nivel de Acceso: Publico
	public static final String KEY_STOCK = "Stock";
	// Nivel de Acceso: Publico
	public static final String KEY_STOCKMINIMO = "StockMinimo";
	// Nivel de Acceso: Publico
	public static final String KEY_STOCKSUGERIDO = "StockSugerido";
	// Nivel de Acceso: Publico
	public static final String KEY_STOCKENTRANTE = "StockEntrante";

	public VDDatabaseProductoStockAdapter open() throws SQLException {
		dbHelper = new VDDatabase(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert failed, for example
	 * on a constraint conflict.
	 */
	public long insert(String productoid, String stock, String stockminimo,
			String stocksugerido, String stockentrante) throws SQLException {
		ContentValues initialValues = createContentValues(productoid, stock,
				stockminimo, stocksugerido, stockentrante);
		return database.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Rewrites all five columns, so updating only Stock still requires passing the other current
	 * values, or they are overwritten.
	 */
	public boolean update(String productoid, String stock, String stockminimo,
			String stocksugerido, String stockentrante) {
		ContentValues updateValues = createContentValues(productoid, stock,
				stockminimo, stocksugerido, stockentrante);
		return database.update(DATABASE_TABLE, updateValues, KEY_PRODUCTOID
				+ "=?", new String[] { String.valueOf(productoid) }) > 0;
	}

	/**
	 * Acts as an upsert: a ProductoID with no row is inserted with the same five values instead of
	 * returning false.
	 */
	public boolean updateSync(String productoid, String stock, String stockminimo,
			String stocksugerido, String stockentrante) {
		ContentValues updateValues = createContentValues(productoid, stock,
				stockminimo, stocksugerido, stockentrante);

		Boolean resp =  database.update(DATABASE_TABLE, updateValues,
				KEY_PRODUCTOID + "=?", new String[] { String.valueOf(productoid) }) > 0;
		if(!(resp)){
			database.insert(DATABASE_TABLE, null, updateValues);
			resp = true;
		}
		return resp;
	}

	public boolean delete(String productoid) {
		return database.delete(DATABASE_TABLE, KEY_PRODUCTOID + "=?",
				new String[] { String.valueOf(productoid) }) > 0;
	}

	/**
	 * Returns every row ordered by ProductoID, with the columns in projection order, so column
	 * index 1 is Stock.
	 */
	public Cursor selectAll() {
		return database.query(DATABASE_TABLE, new String[] { KEY_PRODUCTOID,
				KEY_STOCK, KEY_STOCKMINIMO, KEY_STOCKSUGERIDO, KEY_STOCKENTRANTE }, null, null,
				null, null, KEY_PRODUCTOID);
	}

	/**
	 * The cursor is positioned on the first matching row; an unknown product yields no rows, so
	 * check getCount before reading.
	 */
	public Cursor select(String productoid) throws SQLException {
		Cursor mCursor = database.query(true, DATABASE_TABLE, new String[] {
				KEY_PRODUCTOID, KEY_STOCK, KEY_STOCKMINIMO, KEY_STOCKSUGERIDO, KEY_STOCKENTRANTE },
				KEY_PRODUCTOID + "=?", new String[] { String.valueOf(productoid) },
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	private ContentValues createContentValues(String productoid, String stock,
			String stockminimo, String stocksugerido, String stockentrante) {
		ContentValues values = new ContentValues();
		values.put(KEY_PRODUCTOID, productoid);
		values.put(KEY_STOCK, stock);
		values.put(KEY_STOCKMINIMO, stockminimo);
		values.put(KEY_STOCKSUGERIDO, stocksugerido);
		values.put(KEY_STOCKENTRANTE, stockentrante);
		
		return values;
	}
}
