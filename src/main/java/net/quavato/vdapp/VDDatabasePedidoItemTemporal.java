/*
 * Manages PedidoItemTemp, a scratch table of rows holding a product, a combo, a group and a
 * quantity, using the same open, use and close pattern as the other table adapters. Rows are added
 * one at a time with insert and removed all at once, by a product outside any group, or by group.
 * They are read back either as a whole or for one group, joined with the combo tables to obtain
 * each row's discount.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class VDDatabasePedidoItemTemporal {
	
	public static final String KEY_PRODUCTOID = "ProductoID";
	public static final String KEY_COMBOID = "ComboID";
	public static final String KEY_CANTIDAD = "Cantidad";
	public static final String KEY_GRUPOID = "GrupoID";
	

	private static final String DATABASE_TABLE = "PedidoItemTemp";
	private Context context;
	/**
	 * Null until open() runs; every method other than close and getDatabase uses it.
	 */
	private SQLiteDatabase database;
	private VDDatabase dbHelper;

	public VDDatabasePedidoItemTemporal(Context context) {
		this.context = context;
	}

	public VDDatabasePedidoItemTemporal open() throws SQLException {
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
	 * Returns the new row id, -1 when SQLite rejects the row, or 0 when an exception is thrown.
	 */
	public long insert(String productoid, String comboid, String grupoid, String cantidad) 
			throws  SQLException {
	long inserted = 0;
	ContentValues initialValues = createContentValues(productoid, comboid, grupoid, cantidad);
	try {
			inserted = database.insert(DATABASE_TABLE, null, initialValues);
		} catch (Exception e) { 
				
		}
	
	return inserted;

	}
		
	/**
	 * True means the statement ran without an exception, not that any rows existed.
	 */
	public boolean deleteAll() {
		boolean resp = false;
		try {
			String sql = "DELETE FROM PedidoItemTemp ";
			database.execSQL(sql);
			resp = true;
		}  catch (Exception e) { 
		
	}
		return resp;
	}
	
	/**
	 * Removes the product only where GrupoID is 0, so copies of the same product inside a group
	 * are kept; deleteGrupo removes those.
	 */
	public boolean deleteProducto(String productoid) {
		boolean resp = false;
		try {
			String sql = "DELETE FROM PedidoItemTemp " + 
						 "WHERE (PedidoItemTemp.ProductoID = ?) " + 
						  "AND (PedidoItemTemp.GrupoID = 0) ";
			database.execSQL(sql, new Object[] { productoid });
			resp = true;
		} catch (Exception e) { 
		
	}
		return resp;
	}
	
	public boolean deleteGrupo(String grupoid) {
		boolean resp = false;
		try {
			String sql = "DELETE FROM PedidoItemTemp " + 
						 "WHERE (PedidoItemTemp.GrupoID = ?) ";
			
			database.execSQL(sql, new Object[] { grupoid });
			resp = true;
		} catch (Exception e) { 
		
	}
		return resp;
	}

	public Cursor selectAll() {

		return database.query(DATABASE_TABLE, 
				new String[] {  KEY_PRODUCTOID, KEY_COMBOID, KEY_GRUPOID, KEY_CANTIDAD },
				null, null, null, null, null);
	}
	
	/**
	 * Joins each temporary row through Combogrupoitem by product and then to ComboItem by group.
	 * The final condition keeps only the ComboItem of the row's own combo, so a product that
	 * appears in groups of several combos returns the discount of its own combo. Returns null if
	 * the query throws.
	 */
	public Cursor selectGrupo(String grupoid) throws SQLException {
		Cursor mCursor = null;
		
		try {
			String sql = "SELECT PedidoItemTemp.ProductoID, " +
				 	 "PedidoItemTemp.ComboID, " +
				  	 "PedidoItemTemp.GrupoID, " +
					 "PedidoItemTemp.Cantidad, " +
					 "ComboItem.Descuento " +
			 		 "FROM PedidoItemTemp inner join Combogrupoitem on pedidoitemtemp.productoid = combogrupoitem.productoid " +
			 							"inner join comboitem on combogrupoitem.combogrupoid = comboitem.combogrupoid " +
					"WHERE (PedidoItemTemp.GrupoID = ?) " +
						"AND (PedidoItemTemp.ComboID = ComboItem.ComboID)";
						
			mCursor = database.rawQuery(sql, new String[] { grupoid });
	
			
			if (mCursor != null) {
					mCursor.moveToFirst();
			}		
		} catch (Exception e) { 
		
		}			
		
		return mCursor;
		
	}
	

	

	private ContentValues createContentValues(String productoid, String comboid, String grupoid, String cantidad) {
		ContentValues values = new ContentValues();
		values.put(KEY_PRODUCTOID, productoid);
		values.put(KEY_COMBOID, comboid);
		values.put(KEY_GRUPOID, grupoid);
		values.put(KEY_CANTIDAD, cantidad);
		
		return values;
	}
}
