/*
 * Maps the ProductoMarca table, a MarcaID key with a Descripcion, to simple insert, update,
 * upsert, delete and query methods. The database field is set only by open, from a new VDDatabase
 * helper, so open has to come before the other calls, and close hands cleanup to the helper.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class VDDatabaseProductoMarcaAdapter {
	private Context context = null;
	private SQLiteDatabase database;
	private VDDatabase dbHelper;

	public VDDatabaseProductoMarcaAdapter(Context context) {
		this.context = context;
	}

	private static final String DATABASE_TABLE = "ProductoMarca";
	// Nivel de Acceso: Publico
	public static final String KEY_MARCAID = "MarcaID";
	// Nivel de Acceso: Publico
	public static final String KEY_DESCRIPCION = "Descripcion";

	public VDDatabaseProductoMarcaAdapter open() throws SQLException {
		dbHelper = new VDDatabase(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	public long insert(String marcaid, String descripcion) throws SQLException {
		ContentValues initialValues = createContentValues(marcaid, descripcion);
		return database.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean update(String marcaid, String descripcion) {
		ContentValues updateValues = createContentValues(marcaid, descripcion);
		return database.update(DATABASE_TABLE, updateValues, KEY_MARCAID + "=?",
				new String[] { String.valueOf(marcaid) }) > 0;
	}

	/**
	 * Falls back to an insert when the update touched no row. For example, an unknown MarcaID
	 * gives an update count of 0, so the pair is inserted and true is returned.
	 */
	public boolean updateSync(String marcaid, String descripcion) {
		ContentValues updateValues = createContentValues(marcaid, descripcion);

		Boolean resp =  database.update(DATABASE_TABLE, updateValues,
				KEY_MARCAID + "=?", new String[] { String.valueOf(marcaid) }) > 0;
		if(!(resp)){
			database.insert(DATABASE_TABLE, null,
					updateValues);
			resp = true;
		}
		return resp;
	}

	public boolean delete(String marcaid) {
		return database.delete(DATABASE_TABLE, KEY_MARCAID + "=?",
				new String[] { String.valueOf(marcaid) }) > 0;
	}

	/**
	 * No orderBy is passed, so rows come back in whatever order SQLite yields.
	 */
	public Cursor selectAll() {
		return database.query(DATABASE_TABLE, new String[] { KEY_MARCAID,
				KEY_DESCRIPCION }, null, null, null, null, null);
	}

	/**
	 * Returns the cursor already on its first row; an unknown MarcaID gives an empty cursor rather
	 * than an error.
	 */
	public Cursor select(String marcaid) throws SQLException {
		Cursor mCursor = database.query(true, DATABASE_TABLE, new String[] {
				KEY_MARCAID, KEY_DESCRIPCION }, KEY_MARCAID + "=?",
				new String[] { String.valueOf(marcaid) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Builds the column map shared by insert, update and updateSync, with both columns set.
	 */
	private ContentValues createContentValues(String marcaID, String descripcion) {
		ContentValues values = new ContentValues();
		values.put(KEY_MARCAID, marcaID);
		values.put(KEY_DESCRIPCION, descripcion);
		return values;
	}
}
