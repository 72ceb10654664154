/*
 * Stores promotions as IdPromocion and Descripcion pairs in the Promociones table and exposes
 * insert, update, upsert, single delete, bulk delete and queries over it. open sets the database
 * field from a new VDDatabase helper and must come before any other call, and close releases the
 * helper.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class VDDatabasePromocionesAdapter {
	private Context context = null;
	private SQLiteDatabase database;
	private VDDatabase dbHelper;

	public VDDatabasePromocionesAdapter(Context context) {
		this.context = context;
	}

	private static final String DATABASE_TABLE = "Promociones";
	// Nivel de Acceso: Publico
	public static final String KEY_IDPROMOCION = "IdPromocion";
	// Nivel de Acceso: Publico
	public static final String KEY_DESCRIPCION = "Descripcion";

	public VDDatabasePromocionesAdapter open() throws SQLException {
		dbHelper = new VDDatabase(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	public long insert(String idpromocion, String descripcion) throws SQLException {
		ContentValues initialValues = createContentValues(idpromocion, descripcion);
		return database.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean update(String idpromocion, String descripcion) {
		ContentValues updateValues = createContentValues(idpromocion, descripcion);
		return database.update(DATABASE_TABLE, updateValues, KEY_IDPROMOCION + "=?",
				new String[] { String.valueOf(idpromocion) }) > 0;
	}

	/**
	 * Tries the keyed update and inserts the pair when no row had that IdPromocion, returning true
	 * in that case.
	 */
	public boolean updateSync(String idpromocion, String descripcion) {
		ContentValues updateValues = createContentValues(idpromocion, descripcion);
		Boolean resp = database.update(DATABASE_TABLE, updateValues, KEY_IDPROMOCION + "=?",
				new String[] { String.valueOf(idpromocion) }) > 0;
		if(!(resp)){
			database.insert(DATABASE_TABLE, null, updateValues);
			resp = true;
		}
		return resp;
	}	
	
	public boolean delete(String idpromocion) {
		return database.delete(DATABASE_TABLE, KEY_IDPROMOCION + "=?",
				new String[] { String.valueOf(idpromocion) }) > 0;
	}

	/**
	 * Removes rows whose IdPromocion compares unequal to 0, with no bound arguments. It returns
	 * true when at least one row was deleted, so an already empty table gives false.
	 */
	public boolean deleteAll() {
		return database.delete(DATABASE_TABLE, KEY_IDPROMOCION + "!= 0",	null) > 0;
	}


	/**
	 * No sort order is given, so callers get rows in SQLite's default order.
	 */
	public Cursor selectAll() {
		return database.query(DATABASE_TABLE, new String[] { KEY_IDPROMOCION,
				KEY_DESCRIPCION }, null, null, null, null, null);
	}

	/**
	 * The returned cursor sits on the first match, or is empty when the id is unknown.
	 */
	public Cursor select(String idpromocion) throws SQLException {
		Cursor mCursor = database.query(true, DATABASE_TABLE, new String[] {
				KEY_IDPROMOCION, KEY_DESCRIPCION }, KEY_IDPROMOCION + "=?",
				new String[] { String.valueOf(idpromocion) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	

	/**
	 * Column map used by insert, update and updateSync.
	 */
	private ContentValues createContentValues(String idpromocion, String descripcion) {
		ContentValues values = new ContentValues();
		values.put(KEY_IDPROMOCION, idpromocion);
		values.put(KEY_DESCRIPCION, descripcion);
		return values;
	}
}
