/*
 * Manages ProductoFamilia, a tree of product families whose place in the tree is encoded in the
 * Orden text. A root family has a trimmed Orden of six characters, and each level down adds five
 * more. The queries read a root's id from characters 2 to 5 of Orden, and getFamilyFullName splits
 * Orden on underscores to rebuild the path. The adapter follows the same open, use and close
 * pattern as the other table adapters, and exposes plain CRUD, an update-or-insert used for
 * syncing, and queries that walk the tree by matching Orden text.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class VDDatabaseProductoFamiliaAdapter {
	
	public static final String KEY_FAMILIAID = "FamiliaID";
	public static final String KEY_ORDEN = "Orden";
	public static final String KEY_DESCRIPCION = "Descripcion";
	
	private static final String DATABASE_TABLE = "ProductoFamilia";
	private Context context;
	private SQLiteDatabase database;
	private VDDatabase dbHelper;
	
	public VDDatabaseProductoFamiliaAdapter(Context context) {
		this.context = context;
	}

	public VDDatabaseProductoFamiliaAdapter open() throws SQLException {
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
	 * Returns the raw result of SQLiteDatabase.insert, which is -1 when the row is rejected;
	 * exceptions are not caught here.
	 */
	public long insert(String familiaid, String orden, String descripcion) 
			throws SQLException {
		ContentValues initialValues = createContentValues(familiaid, orden, descripcion);

		return database.insert(DATABASE_TABLE, null, initialValues);
	}
		
	public boolean update(String familiaid, String orden, String descripcion) {
		ContentValues updateValues = createContentValues(familiaid, orden, descripcion);
		return database.update(DATABASE_TABLE, updateValues, KEY_FAMILIAID + "=?", new String[] { familiaid }) > 0;
	}

	/**
	 * Updates the family by id and inserts it when no row changed, so it works as an upsert; the
	 * insert's return value is not checked, so the method returns true whenever that branch runs.
	 */
	public boolean updateSync(String familiaid, String orden, String descripcion) {
		ContentValues updateValues = createContentValues(familiaid, orden, descripcion);
		Boolean resp = database.update(DATABASE_TABLE, updateValues, KEY_FAMILIAID + "=?", new String[] { familiaid }) > 0;
		if (!resp) {
			database.insert(DATABASE_TABLE, null, updateValues);
			resp = true;
		}
		return resp;
	}
	
	public boolean delete(String familiaid) {
		return database.delete(DATABASE_TABLE, KEY_FAMILIAID + "=?", new String[] { familiaid }) > 0;
	}
	
	/**
	 * Sorted by Orden as text.
	 */
	public Cursor selectAll() {
		
		return database.query(DATABASE_TABLE, 
				new String[] { KEY_FAMILIAID, KEY_ORDEN, KEY_DESCRIPCION },
				null, null, null, null, KEY_ORDEN);
	}
	
	// Familias raiz que tienen subfamilias o productos habilitados
	public Cursor selectOnlyRoots() throws SQLException {
		Cursor mCursor = null;

		try {
			String sql;
			// Both queries keep a root (Orden length 6) when some deeper family's Orden carries
			// the root's id in characters 2 to 5, or when a family with a product not marked
			// Inhabilitado carries it there. The flag only adds ordering by description. Returns
			// null if the query throws; the cursor is not moved.
			if (functions.getIspricesequenced()) {
			
			sql = "SELECT pf1.familiaid, pf1.descripcion, pf1.orden " +
					"FROM productofamilia AS pf1 " +
					"WHERE LENGTH(TRIM(pf1.Orden)) = 6 AND " +
					"((pf1.familiaid in " +
						"(SELECT CAST(SUBSTR(TRIM(pf2.orden),2,4) AS integer) AS ParentID " +
					    "FROM productofamilia AS pf2 " +
					    "WHERE LENGTH(TRIM(pf2.Orden)) > 6)) " +
					    "OR (pf1.familiaid IN " +
					    		"(SELECT DISTINCT CAST(SUBSTR(TRIM(pf3.orden),2,4) AS integer) AS ParentID " +
					    		 "FROM productofamilia AS pf3 " +
					    		 	"INNER JOIN producto AS pr ON pf3.familiaid = pr.familiaid " +
					    		 "WHERE  (NOT pr.Inhabilitado))))" + 
			" ORDER BY pf1.descripcion";
			
			} else {
				sql = "SELECT pf1.familiaid, pf1.descripcion, pf1.orden " +
						"FROM productofamilia AS pf1 " +
						"WHERE LENGTH(TRIM(pf1.Orden)) = 6 AND " +
						"((pf1.familiaid in " +
							"(SELECT CAST(SUBSTR(TRIM(pf2.orden),2,4) AS integer) AS ParentID " +
						    "FROM productofamilia AS pf2 " +
						    "WHERE LENGTH(TRIM(pf2.Orden)) > 6)) " +
						    "OR (pf1.familiaid IN " +
						    		"(SELECT DISTINCT CAST(SUBSTR(TRIM(pf3.orden),2,4) AS integer) AS ParentID " +
						    		 "FROM productofamilia AS pf3 " +
						    		 	"INNER JOIN producto AS pr ON pf3.familiaid = pr.familiaid " +
						    		 "WHERE  (NOT pr.Inhabilitado))))";
			}	

			Cursor curFam = database.rawQuery(sql, null);
			
			if (curFam != null) {
				mCursor = curFam;
			}	
		} catch (Exception e) { 
		
		}
		return mCursor;
	} 

	public Cursor select(String familiaid) throws SQLException {
		
		Cursor mCursor = database.query(true, DATABASE_TABLE, 
				new String[] { KEY_FAMILIAID, KEY_ORDEN, KEY_DESCRIPCION }, 
				KEY_FAMILIAID + "=?", new String[] { familiaid }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}
	
	/**
	 * Returns the families exactly one level below fid: their Orden is five characters longer than
	 * fid's own, contains the text from functions.familiaIDToOrder(fid), and excludes fid itself.
	 * For a root with Orden length 6, children have length 11. If fid is not found, its order is
	 * empty and only families of length 5 are matched.
	 */
	public Cursor selectFamiliesOfRoot(int fid) throws SQLException {
		Cursor mCursor = null;
		try {
			String orden = functions.familiaIDToOrder(fid);
			String ordenOfFamily = selectOrderOfFamily(fid);
			int largoestafamilia = ordenOfFamily.trim().length();
			String xcomp = String.valueOf(largoestafamilia + 5);
			mCursor = database.query(true, DATABASE_TABLE, 
					new String[] { KEY_FAMILIAID, KEY_DESCRIPCION, KEY_ORDEN }, 
					"(length(trim(Orden)) == " +  xcomp + ") " + 
					"AND (" + KEY_ORDEN + " like '%" + orden + "%') " +
					"AND (" + KEY_FAMILIAID + " != " + String.valueOf(fid) + ")", null, null, null, null, null);

			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		} catch (Exception e) { 
		
		}

		return mCursor;
	}
	
	/**
	 * Returns "" unless exactly one row matches.
	 */
	private String selectOrderOfFamily(int fid) throws SQLException {
		String orden = "";
		try {
			Cursor mCursor = database.rawQuery("SELECT Orden FROM ProductoFamilia WHERE ProductoFamilia.FamiliaID = " + String.valueOf(fid), null);
			
		    if (mCursor != null) {
		    	if (mCursor.getCount() == 1) {
			    	mCursor.moveToFirst();
			    	orden = mCursor.getString(0);
		    	}

		    }
		    
		    mCursor.close();
		    
		} catch (Exception e) { 
		
		}
	    
	    return orden;
	}
	
	/**
	 * Converts Orden length to a depth with integer division: length 6 gives (6-1)/5 = 1 and
	 * length 11 gives 2. An empty table yields NULL, which getInt reads as 0.
	 */
	public int maxFamilyLevel() throws SQLException {
		int resp = 0;
		try {
			String sql = "SELECT MAX((length(Orden)-1)/5) FROM ProductoFamilia";
			Cursor mCursor = database.rawQuery(sql, null);
			if (mCursor != null) {
				if (mCursor.getCount() > 0 ) {
					mCursor.moveToFirst();
					resp = mCursor.getInt(0);
					mCursor.close();
				}
			}
		} catch (Exception e) { 
		}
		return resp;
	}
	
	/**
	 * Counts any family deeper than the root level whose Orden contains this family's order text,
	 * so grandchildren match as well as direct children.
	 */
	public boolean familyHasChildrens(int fid) throws SQLException {
		boolean resp = false;
		try {
			String orden = functions.familiaIDToOrder(fid);
			Cursor mCursor = database.query(true, DATABASE_TABLE, 
					new String[] { KEY_FAMILIAID, KEY_DESCRIPCION, KEY_ORDEN }, 
					"(length(trim(Orden)) > 6) " + 
					"AND (" + KEY_ORDEN + " like '%" + orden + "%') " +
					"AND (" + KEY_FAMILIAID + " != " + String.valueOf(fid) + ") ", 
					null, null, null, null, null);

			if (mCursor != null) {
				if (mCursor.getCount() > 0) {
					resp = true;
				}
				mCursor.close();
			}
		} catch (Exception e) { 
		}
		return resp;
	}
	
	// Arma la ruta de descripciones de la familia a partir de los IDs de su Orden
	public String getFamilyFullName(int fid) throws SQLException {
		String resp = "";
		try {
			String sql = "SELECT " + KEY_ORDEN + " FROM " + DATABASE_TABLE + 
						 " WHERE (" + KEY_FAMILIAID + " = " + String.valueOf(fid) + ")";
			
			Cursor mCursor = database.rawQuery(sql, null);
			if (mCursor != null) {
				if (mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					// Each non-empty segment between underscores is looked up as a FamiliaID and
					// its description appended after a slash, so a two-level Orden gives
					// "/Root/Child". Empty segments from adjacent or edge underscores are skipped,
					// and segments with no matching family add nothing.
					String cOrden = mCursor.getString(0).trim();
					mCursor.close();
					String[] aOrden = cOrden.split("_");
					for (int i = 0; i < aOrden.length; i++) {
						if (aOrden[i].length() > 0) {
							String sql1 = "SELECT " + KEY_DESCRIPCION + " FROM " + DATABASE_TABLE + 
									 " WHERE (" + KEY_FAMILIAID + " = ?)";
							Cursor xCursor = database.rawQuery(sql1, new String[] { aOrden[i] });
							if (xCursor != null) {
								if (xCursor.getCount() > 0) {
									xCursor.moveToFirst();
									String cDesc = xCursor.getString(0).trim();
									resp += "/" + cDesc; 
								}
							}
							xCursor.close();
						}
					}
				}
				// Also reached when no row matched; after the close above, closing again is harmless.
				mCursor.close();
			}
		} catch (Exception e) { 
		}
		return resp;
	}

	/**
	 * Puts the three columns as strings, keyed by the column constants.
	 */
	private ContentValues createContentValues(String familiaID, String orden, String descripcion) {
		ContentValues values = new ContentValues();
		values.put(KEY_FAMILIAID, familiaID);
		values.put(KEY_ORDEN, orden);
		values.put(KEY_DESCRIPCION, descripcion);
		
		return values;
	}

}
