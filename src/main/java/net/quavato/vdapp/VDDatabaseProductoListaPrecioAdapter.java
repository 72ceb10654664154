/*
 * Wraps the ProductoListaPrecio table behind insert, update, upsert, delete and query calls; each
 * row holds a PrecioID key with Desde, Hasta and Descripcion text. open builds a VDDatabase helper
 * and stores its writable database in a field that every other method reads, so open must run
 * first, and close releases the helper afterwards. Every write packs its four arguments through
 * createContentValues, and every keyed lookup matches PrecioID with a bound parameter.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class VDDatabaseProductoListaPrecioAdapter {
	/**
	 * Used only to build the VDDatabase helper in open.
	 */
	private Context context = null;
	private SQLiteDatabase database;
	private VDDatabase dbHelper;

	public VDDatabaseProductoListaPrecioAdapter(Context context) {
		this.context = context;
	}

	private static final String DATABASE_TABLE = "ProductoListaPrecio";
	// Nivel de Acceso: Publico
	public static final String KEY_PRECIOID = "PrecioID";
	// Nivel de Acceso: Publico
	public static final String KEY_DESDE = "Desde";
	// Nivel de Acceso: Publico
	public static final String KEY_HASTA = "Hasta";
	// Nivel de Acceso: Publico
	public static final String KEY_DESCRIPCION = "Descripcion";

	/**
	 * Creates a fresh helper on each call and returns this, so calls can be chained, as in new
	 * VDDatabaseProductoListaPrecioAdapter(ctx).open().selectAll().
	 */
	public VDDatabaseProductoListaPrecioAdapter open() throws SQLException {
		dbHelper = new VDDatabase(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	public long insert(String precioid, String desde, String hasta,
			String descripcion) throws SQLException {
		ContentValues initialValues = createContentValues(precioid, desde,
				hasta, descripcion);
		return database.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean update(String precioid, String desde, String hasta,
			String descripcion) {
		ContentValues updateValues = createContentValues(precioid, desde,
				hasta, descripcion);
		return database.update(DATABASE_TABLE, updateValues, KEY_PRECIOID + "=?",
				new String[] { String.valueOf(precioid) }) > 0;
	}

	/**
	 * Works as an upsert: it tries the keyed update first and, when no row matched, inserts the
	 * same values, so a missing row is created instead of being reported as false.
	 */
	public boolean updateSync(String precioid, String desde, String hasta,
			String descripcion) {
		ContentValues updateValues = createContentValues(precioid, desde,
				hasta, descripcion);

		Boolean resp = database.update(DATABASE_TABLE, updateValues,
				KEY_PRECIOID + "=?", new String[] { String.valueOf(precioid) }) > 0;
		if (!(resp)) {
			database.insert(DATABASE_TABLE, null, updateValues);
			resp = true;
		}
		return resp;
	}

	public boolean delete(String precioid) {
		return database.delete(DATABASE_TABLE, KEY_PRECIOID + "=?",
				new String[] { String.valueOf(precioid) }) > 0;
	}

	public Cursor selectAll() {
		return database.query(DATABASE_TABLE, new String[] { KEY_PRECIOID,
				KEY_DESDE, KEY_HASTA, KEY_DESCRIPCION }, null, null, null,
				null, KEY_PRECIOID);
	}

	/**
	 * The cursor is moved to its first row before it is returned; with no matching PrecioID it is
	 * empty, so callers need to check its count before reading.
	 */
	public Cursor select(String precioid) throws SQLException {
		Cursor mCursor = database.query(true, DATABASE_TABLE, new String[] {
				KEY_PRECIOID, KEY_DESDE, KEY_HASTA, KEY_DESCRIPCION },
				KEY_PRECIOID + "=?", new String[] { String.valueOf(precioid) },
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	private ContentValues createContentValues(String precioid, String desde,
			String hasta, String descripcion) {
		ContentValues values = new ContentValues();
		values.put(KEY_PRECIOID, precioid);
		values.put(KEY_DESDE, desde);
		values.put(KEY_HASTA, hasta);
		values.put(KEY_DESCRIPCION, descripcion);
		return values;
	}
}
