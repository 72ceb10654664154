/*
 * Handles the Secuencias table, where each sequence has an IdSecuencia, a Descripcion and ten
 * price list references, IDLista1 to IDLista10. It uses the same open, write and query pattern as
 * the other table adapters. Beyond plain reads and writes, selectPrecioSecuenciado resolves a
 * product's price for a sequence: it asks getConsultaPreciosSecuenciados for one SQL text per list
 * slot, runs them in slot order against ProductoListaPrecioItem, and stops at the first nonzero
 * PrecioFinal. open must be called first because every method reads the database field it sets.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class VDDatabaseSecuenciasAdapter {
	private Context context = null;
	private SQLiteDatabase database;
	private VDDatabase dbHelper;

	public VDDatabaseSecuenciasAdapter(Context context) {
		this.context = context;
	}

	private static final String DATABASE_TABLE = "Secuencias";
	// Nivel de Acceso: Publico
	public static final String KEY_IDSECUENCIA = "IdSecuencia";
	// Nivel de Acceso: Publico
	public static final String KEY_DESCRIPCION = "Descripcion";
	// Nivel de Acceso: Publico
	public static final String KEY_IDLISTA1 = "IDLista1";
	// Nivel de Acceso: Publico
	public static final String KEY_IDLISTA2 = "IDLista2";
	// Nivel de Acceso: Publico
	public static final String KEY_IDLISTA3 = "IDLista3";
	// Nivel de Acceso: Publico
	public static final String KEY_IDLISTA4 = "IDLista4";
	// Nivel de Acceso: Publico
	public static final String KEY_IDLISTA5 = "IDLista5";
	// Nivel de Acceso: Publico
	public static final String KEY_IDLISTA6 = "IDLista6";
	// Nivel de Acceso: Publico
	public static final String KEY_IDLISTA7 = "IDLista7";
	// Nivel de Acceso: Publico
	public static final String KEY_IDLISTA8 = "IDLista8";
	// Nivel de Acceso: Publico
	public static final String KEY_IDLISTA9 = "IDLista9";
	// Nivel de Acceso: Publico
	public static final String KEY_IDLISTA10 = "IDLista10";

	public VDDatabaseSecuenciasAdapter open() throws SQLException {
		dbHelper = new VDDatabase(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Takes the twelve column values in the same order as the table columns and
	 * createContentValues.
	 */
	public long insert(String idsecuencia, String descripcion, String idlista1,String idlista2,String idlista3,String idlista4,
	                    String idlista5,String idlista6,String idlista7,String idlista8,String idlista9,String idlista10) throws SQLException {
		ContentValues initialValues = createContentValues(idsecuencia, descripcion, idlista1, idlista2, idlista3, 
				idlista4,idlista5,idlista6,idlista7,idlista8,idlista9,idlista10);
		return database.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean update(String idsecuencia, String descripcion, String idlista1,String idlista2,String idlista3,String idlista4,
			String idlista5,String idlista6,String idlista7,String idlista8,String idlista9,String idlista10) {
		ContentValues updateValues = createContentValues(idsecuencia, descripcion, idlista1, idlista2, idlista3, 
				idlista4,idlista5,idlista6,idlista7,idlista8,idlista9,idlista10);
		return database.update(DATABASE_TABLE, updateValues, "IdSecuencia"	+ "=?", new String[] { String.valueOf(idsecuencia) }) > 0;
	}

	/**
	 * Upserts by IdSecuencia: a sequence not yet stored is inserted with the same twelve values
	 * when the update changes no row.
	 */
	public boolean updateSync(String idsecuencia, String descripcion, String idlista1,String idlista2,String idlista3,String idlista4,
			String idlista5,String idlista6,String idlista7,String idlista8,String idlista9,String idlista10) {
		ContentValues updateValues = createContentValues(idsecuencia, descripcion, idlista1, idlista2, idlista3, 
				idlista4,idlista5,idlista6,idlista7,idlista8,idlista9,idlista10);
		Boolean resp =  database.update(DATABASE_TABLE, updateValues, "IdSecuencia"	+ "=?", new String[] { String.valueOf(idsecuencia) }) > 0;
		if(!(resp)){
			database.insert(DATABASE_TABLE, null, updateValues);
			resp = true;
		}
		return resp;
	}
	
	
	public boolean delete(String idsecuencia) {
		return database.delete(DATABASE_TABLE, "IdSecuencia" + "=?", new String[] { String.valueOf(idsecuencia) }) > 0;
	}

	/**
	 * Clears rows whose IdSecuencia is not equal to 0, returning true only if something was
	 * deleted.
	 */
	public boolean deleteAll() {
		return database.delete(DATABASE_TABLE, "IdSecuencia" + "!= 0",	null) > 0;
	}

	public Cursor selectAll() {
		String[] MySelect = {KEY_IDSECUENCIA,KEY_DESCRIPCION, KEY_IDLISTA1,KEY_IDLISTA2,KEY_IDLISTA3,KEY_IDLISTA4,KEY_IDLISTA5,
				KEY_IDLISTA6,KEY_IDLISTA7,KEY_IDLISTA8,KEY_IDLISTA9,KEY_IDLISTA10};
	
		return database.query(DATABASE_TABLE,MySelect, null, null, null, null, null);
	}

	public Cursor select(String idsecuencia) throws SQLException {
		String[] MySelect = {KEY_IDSECUENCIA,KEY_DESCRIPCION, KEY_IDLISTA1,KEY_IDLISTA2,KEY_IDLISTA3,KEY_IDLISTA4,KEY_IDLISTA5,
				KEY_IDLISTA6,KEY_IDLISTA7,KEY_IDLISTA8,KEY_IDLISTA9,KEY_IDLISTA10};
		
		Cursor mCursor = database.query(true, DATABASE_TABLE,MySelect,  KEY_IDSECUENCIA + "=?",
				new String[] { String.valueOf(idsecuencia) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Returns only the description, or an empty string when the sequence is not found; index 1 is
	 * Descripcion because MySelect lists IdSecuencia first.
	 */
	public String selectDescripcion(String idsecuencia) throws SQLException {
		String[] MySelect = {KEY_IDSECUENCIA,KEY_DESCRIPCION};

		Cursor mCursor = database.query(true, DATABASE_TABLE,MySelect,  KEY_IDSECUENCIA + "=?",
				new String[] { String.valueOf(idsecuencia) }, null, null, null, null);
		String resp = "";
		if (mCursor != null && mCursor.moveToFirst()) {
			resp = mCursor.getString(1);
		}
		return resp;
	}
	private ContentValues createContentValues(String idsecuencia, String descripcion,String idlista1,String idlista2,String idlista3,String idlista4,
            String idlista5,String idlista6,String idlista7,String idlista8,String idlista9,String idlista10) {
		ContentValues values = new ContentValues();
		values.put(KEY_IDSECUENCIA, idsecuencia);
		values.put(KEY_DESCRIPCION, descripcion);
		values.put(KEY_IDLISTA1, idlista1);
		values.put(KEY_IDLISTA2, idlista2);
		values.put(KEY_IDLISTA3, idlista3);
		values.put(KEY_IDLISTA4, idlista4);
		values.put(KEY_IDLISTA5, idlista5);
		values.put(KEY_IDLISTA6, idlista6);
		values.put(KEY_IDLISTA7, idlista7);
		values.put(KEY_IDLISTA8, idlista8);
		values.put(KEY_IDLISTA9, idlista9);
		values.put(KEY_IDLISTA10, idlista10);
		return values;
	}

	// Recorre las listas 1..10 de la secuencia y devuelve el primer precio distinto de cero
	public double selectPrecioSecuenciado(String ProductoID,String secID) throws SQLException {
		String sql = "";
		Cursor mCursor;
		// Remains 0 when no list yields a price. Any exception is caught below and also ends with
		// 0 returned, because a nonzero value breaks the loop at once.
		double resp = 0;
		int i = 0;
		
		try {
			while(i<10){
				i=i +1;
				sql = this.getConsultaPreciosSecuenciados(i);
				// Both placeholders become ? and are bound by position. The query text names the
				// product before the sequence, which is why the arguments are ProductoID and then
				// secID.
				sql = sql.replace("<PID/>", "?").replace("<SEC/>", "?");
				mCursor = database.rawQuery(sql, new String[] { ProductoID.trim(), secID.trim() });
				// Only a single-row result is read; a list that matches the product more than once
				// is skipped, just like one with no match.
				if ((mCursor != null) && (mCursor.getCount()==1)) {
					mCursor.moveToFirst();
					resp = mCursor.isNull(0) ? 0.00 : mCursor.getDouble(0);
					// Example: list 1 has no item for the product and list 2 gives 12.5. The loop
					// runs two queries, closes the second cursor here and returns 12.5 without
					// trying lists 3 to 10.
					if(!(resp==0))
					{
						mCursor.close();
						break;
					}
				}
				mCursor.close();
			}
		} catch (Exception ex) {
			ex.getMessage();  
		}
		return resp;
	}

	/**
	 * Builds the query for one list slot by splicing nroLista into the column name, so it must be
	 * 1 to 10 to reach IDLista1 to IDLista10; the caller's loop supplies exactly those values.
	 */
	private String getConsultaPreciosSecuenciados(int nroLista) {
		String resp = "";
		String nro;
		nro = String.valueOf(nroLista).trim();
		// The WHERE conditions on plpi columns drop the null rows the LEFT OUTER JOIN would add,
		// so only priced items from that list for the given product and sequence come back.
		resp = "SELECT plpi.PrecioFinal FROM Secuencias AS s LEFT OUTER JOIN ProductoListaPrecioItem AS plpi ON s.IDLista"+ nro +" = plpi.PrecioID WHERE (plpi.PrecioFinal IS NOT NULL) AND (plpi.PrecioFinal != 0) AND (plpi.ProductoID = <PID/>) AND (s.IdSecuencia = <SEC/>)";
		return resp;
	}
	
	
}
