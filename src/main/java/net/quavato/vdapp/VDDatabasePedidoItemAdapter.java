/*
 * Wraps the PedidoItem table of the app's SQLite database, which holds the lines of each order
 * (Pedido). Callers build the adapter with a Context, call open() to get a writable database from
 * a VDDatabase helper, run their inserts, updates, deletes and queries, and then call close().
 * insert and update take all ten columns as strings and pass them through createContentValues,
 * which maps each argument to its column key. Most queries return a cursor that the caller reads
 * and closes, while a few return a count, a flag or an item id instead. addNew derives the next
 * item id from the highest id already in the same order and inserts a zeroed placeholder line for
 * a product.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class VDDatabasePedidoItemAdapter {
	
	/**
	 * Column names of PedidoItem, used as ContentValues keys and in the projections and WHERE
	 * clauses below.
	 */
	public static final String KEY_PEDIDOITEMID = "PedidoItemID";
	public static final String KEY_PEDIDOID = "PedidoID";
	public static final String KEY_PRODUCTOID = "ProductoID";
	public static final String KEY_COMBOID = "ComboID";
	public static final String KEY_CANTIDAD = "Cantidad";
	public static final String KEY_BONIFICACION = "Bonificacion";
	public static final String KEY_SUBTOTAL = "SubTotal";
	public static final String KEY_PRECIO = "Precio";
	public static final String KEY_CANTIDADCOMBOS = "CantidadCombos";
	public static final String KEY_GRUPOID = "GrupoID";
	

	private static final String DATABASE_TABLE = "PedidoItem";
	private Context context;
	/**
	 * Null until open() runs; the data methods use it directly, so open() must come before them,
	 * and close() also needs open() first because dbHelper is set there.
	 */
	private SQLiteDatabase database;
	private VDDatabase dbHelper;

	public VDDatabasePedidoItemAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Builds a new helper on every call, so calling open() twice without close() leaves the first
	 * helper unreferenced.
	 */
	public VDDatabasePedidoItemAdapter open() throws SQLException {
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
	 * Returns the row id from SQLiteDatabase.insert, which is -1 when SQLite rejects the row; if
	 * an exception is thrown the result stays 0, so callers should treat any value of 0 or less as
	 * failure, as addNew does.
	 */
	public long insert(String pedidoitemid, String pedidoid, String productoid, String comboid, String cantidad, 
						String bonificacion, String subtotal, String precio, String cantidadcombos, String grupoid) 
			throws  SQLException {
	long inserted = 0;
	ContentValues initialValues = createContentValues(pedidoitemid, pedidoid, productoid, comboid, cantidad, 
													  bonificacion, subtotal, precio, cantidadcombos, grupoid);
	try {
			inserted = database.insert(DATABASE_TABLE, null, initialValues);
		} catch (Exception e) { 
		
		}
	
	return inserted;

	}
		
	/**
	 * Rewrites all ten columns of the row whose PedidoItemID matches the first argument, writing
	 * the id back with the same value; true when at least one row changed.
	 */
	public boolean update(String pedidoitemid, String pedidoid, String productoid, String comboid, String cantidad, 
			String bonificacion, String subtotal, String precio, String cantidadcombos, String grupoid) {
	
		ContentValues updateValues = createContentValues(pedidoitemid, pedidoid, productoid, comboid, cantidad, 
														 bonificacion, subtotal, precio, cantidadcombos, grupoid);
		return database.update(DATABASE_TABLE, updateValues, KEY_PEDIDOITEMID + "= ?", new String[] { pedidoitemid }) > 0;
	}
	
	
	// Actualiza los datos del item, excepto pedido y producto 
	public boolean updateItemData(String pedidoitemid, String comboid, String cantidad, String bonificacion, 
								  String subtotal, String precio, String cantidadcombos, String grupoid) {
		
		boolean resp = false;
		try {
			// True when the UPDATE changed a row, i.e. the item exists.
			String sql = "UPDATE PedidoItem SET ComboID = ?, Cantidad = ?" + 
					", Bonificacion = ?, SubTotal = ?, Precio = ?" + 
					", CantidadCombos = ?,GrupoID = ? " +   
					"WHERE PedidoItemID = ?"; 
			// The bind order must follow the placeholders: the seven SET values first, then the
			// item id for the WHERE clause.
			SQLiteStatement mStatement = database.compileStatement(sql);
			mStatement.bindAllArgsAsStrings(new String[] { comboid, cantidad, bonificacion, subtotal, 
					precio, cantidadcombos, grupoid, pedidoitemid });
			resp = mStatement.executeUpdateDelete() > 0;
			mStatement.close();
		} catch (Exception e) { 
		
		}
		// Any exception, including one from a database that was never opened, leaves the result
		// false.
		return resp;
	}

	
	public boolean delete(String pedidoitemid) {
		return database.delete(DATABASE_TABLE, KEY_PEDIDOITEMID + "= ?", new String[] { pedidoitemid }) > 0;
	}
	
	/**
	 * True only when at least one row was removed, unlike deleteCombo, which reports success even
	 * when nothing matched.
	 */
	public boolean deleteComboItemsFromPedido(String pedidoid, String comboid) {

		return database.delete(DATABASE_TABLE, KEY_PEDIDOID + "= ? AND "+ KEY_COMBOID + "= ?", new String[] { pedidoid, comboid }) > 0;
	}
	

	/**
	 * Unlike select, this cursor is returned positioned before the first row.
	 */
	public Cursor selectAll() {

		return database.query(DATABASE_TABLE, 
				new String[] {  KEY_PEDIDOITEMID, KEY_PEDIDOID, KEY_PRODUCTOID, KEY_COMBOID, 
							    KEY_CANTIDAD, KEY_BONIFICACION, KEY_SUBTOTAL, KEY_PRECIO, 
							    KEY_CANTIDADCOMBOS, KEY_GRUPOID },
				null, null, null, null, null);
	}
	
	/**
	 * execSQL reports no affected-row count, so true only means the statement ran without an
	 * exception; the argument order is combo then order, the reverse of
	 * deleteComboItemsFromPedido.
	 */
	public boolean deleteCombo(String comboid, String pedidoid) {
		boolean resp = false;
		try {
			String sql = "DELETE FROM PedidoItem " +
					"WHERE (PedidoItem.ComboID = ?) " +
						"AND (PedidoItem.PedidoID = ?) ";
			database.execSQL(sql, new Object[] { comboid, pedidoid });
			resp = true;		
		} catch (Exception e) { 
		
		}
		return resp;
	}
	
	/**
	 * Retorna los items de pedidos enviados o no de acuerdo al parametro
	 */
	public Cursor selectSendedStatus(String sended) throws SQLException {
		
		// The inner join keeps only items whose order row exists in Pedido and has the requested
		// Sended value.
		String sql = "SELECT PedidoItem.PedidoItemID, " +
								"PedidoItem.PedidoID, " +
								"PedidoItem.ProductoID, " +
								"PedidoItem.ComboID, " +
								"PedidoItem.Cantidad, " +
								"PedidoItem.Bonificacion, " +
								"PedidoItem.SubTotal, " +
								"PedidoItem.Precio, " +
								"PedidoItem.CantidadCombos, " +
								"PedidoItem.GrupoID " +
				        "FROM PedidoItem " +
				        		"INNER JOIN Pedido ON PedidoItem.PedidoID = Pedido.PedidoID " +
				        "WHERE (Pedido.Sended = ?)";
		
		
		Cursor mCursor = database.rawQuery(sql, new String[] { sended });
		
		// On an empty result the cursor is still returned, with no current row, so callers must
		// check getCount before reading.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}
	
	/**
	 * Returns the CantidadCombos of a combo inside an order, or 0 when the combo is absent.
	 * DISTINCT collapses the combo's lines to one row per different quantity, so three lines of
	 * combo 5 that all hold CantidadCombos 2 give one row and return 2; if the lines disagree,
	 * only the first row's value is read.
	 */
	public int selectExisteComboEnPedidoConCantidad(String pedidoID, String comboID) throws SQLException {
		int resp = 0;
		
		String sql = "SELECT DISTINCT ComboID, CantidadCombos " +
					 "FROM PedidoItem " +
				     "WHERE (PedidoID = ?) " +
				     "and (ComboID = ?)";
		
		
		Cursor mCursor = database.rawQuery(sql, new String[] { pedidoID, comboID });
		
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				resp = mCursor.getInt(1);
				
			}
		} 
		return resp;
	}
	
	public Cursor selectItemsParaImprimir(String pedidoID) throws SQLException {
		Cursor resp = null;
		// String.format has no arguments here and returns the text unchanged; the join to producto
		// adds the long description, and an item whose product has no producto row drops out.
		String sql = String.format("select i.ProductoID as codigo, p.descripcionlarga as descripcion, i.Cantidad, i.Bonificacion, i.SubTotal, i.Precio " +			 					 
								   "from pedidoitem as i " +
								   "inner join producto p on i.productoid = p.productoid " +
								   "WHERE (i.PedidoID = ?)");
		
		
		Cursor mCursor = database.rawQuery(sql, new String[] { pedidoID });
		
		if (mCursor != null) {
			// Returns null rather than an empty cursor when the order has no printable items, so
			// callers must check for null.
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				resp = mCursor;
				
			}
		} 
		
		return resp;
		
	}

	/**
	 * True when the order has a line for the product outside any combo (ComboID 0) with a positive
	 * quantity; placeholder lines from addNew have Cantidad 0 and do not count.
	 */
	public boolean selectEstaEnEstePedido(String pedidoID, String productoID) throws SQLException {
		
		boolean resp = false;
		
		String sql = "SELECT PedidoItem.PedidoItemID " +
				"FROM PedidoItem " +
				"WHERE (PedidoItem.PedidoID = ?) " +
				"AND (PedidoItem.ProductoID = ?) " +
				"AND (PedidoItem.ComboID = 0) " +
				"AND (PedidoItem.Cantidad > 0)";
		
		
		Cursor mCursor = database.rawQuery(sql, new String[] { pedidoID, productoID });
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				
				resp = true;
				
			}
		} 
		return resp;
	}	
	
	
	public Cursor select(String pedidoitemid) throws SQLException {
		Cursor mCursor = database.query(true, DATABASE_TABLE, 
				new String[] { KEY_PEDIDOITEMID, KEY_PEDIDOID, KEY_PRODUCTOID, KEY_COMBOID, 
							   KEY_CANTIDAD, KEY_BONIFICACION, KEY_SUBTOTAL, KEY_PRECIO,
							   KEY_CANTIDADCOMBOS, KEY_GRUPOID }, 
				KEY_PEDIDOITEMID + "=?", new String[] { pedidoitemid }, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * If the query throws, null is returned; an empty cursor is returned without being moved.
	 */
	public Cursor selectItems(int pedidoid) throws SQLException {
		Cursor mCursor = null; 
		try {
			mCursor = database.query(true, DATABASE_TABLE, new String[] { KEY_PEDIDOITEMID, KEY_PEDIDOID, KEY_PRODUCTOID, KEY_COMBOID, 
					   KEY_CANTIDAD, KEY_BONIFICACION, KEY_SUBTOTAL, KEY_PRECIO, KEY_CANTIDADCOMBOS , KEY_GRUPOID }, 
					   KEY_PEDIDOID + "=" + String.valueOf(pedidoid), null, null, null, null, null);
			if (mCursor != null) {
				if (mCursor.getCount() > 0) {
					mCursor.moveToFirst();
				}
			}	
		} catch (Exception e) { 
		
		}
	
		return mCursor;
	}
	
	/**
	 * Same as selectItems but also limited to one combo, whose id is bound as a parameter.
	 */
	public Cursor selectItemsSoloCombo(int pedidoid, String comboid) throws SQLException {
		Cursor mCursor = null; 
		try {
			mCursor = database.query(true, DATABASE_TABLE, new String[] { KEY_PEDIDOITEMID, KEY_PEDIDOID, KEY_PRODUCTOID, KEY_COMBOID, 
						   KEY_CANTIDAD, KEY_BONIFICACION, KEY_SUBTOTAL, KEY_PRECIO, KEY_CANTIDADCOMBOS , KEY_GRUPOID }, 
					   KEY_PEDIDOID + "=" + String.valueOf(pedidoid) + " AND " + KEY_COMBOID + " = ?", new String[] { comboid }, null, null, null, null);
				if (mCursor != null) {
					if (mCursor.getCount() > 0) {
						mCursor.moveToFirst();
					}
				}	
		} catch (Exception e) { 
		
		}
		
		return mCursor;
	}
	
	/**
	 * Returns the PedidoItemID of the single non-combo line for the product, as a double; 0 when
	 * there is no such line and also when there are two or more.
	 */
	public double getExisteProductoEnPedidoItem(int pedidoid, int productoid) throws SQLException {
		double resp = 0;
		String sql = "SELECT PedidoItemID " +
						 "FROM PedidoItem " +
						 "WHERE (PedidoID = " + pedidoid + ") " +
						 "AND (ProductoID = " + productoid + ") " +
						 "AND (ComboID = 0) ";
		
		Cursor mCursor = database.rawQuery(sql, null);
		
		if (mCursor != null) {
			if (mCursor.getCount() == 1) {
				mCursor.moveToFirst();
				resp = Double.valueOf(mCursor.getString(0));
				
			}
		} 
		return resp;
	}
	
	/**
	 * The cursor is moved to the first row only when exactly one row matches; with several matches
	 * it is returned before the first row.
	 */
	public Cursor getPedidoItem(int pedidoid, int productoid, int comboID) throws SQLException {
		
		Cursor mCursor = database.query(true, DATABASE_TABLE, new String[] { KEY_PEDIDOITEMID, KEY_PEDIDOID, KEY_PRODUCTOID, KEY_COMBOID, 
					   KEY_CANTIDAD, KEY_BONIFICACION, KEY_SUBTOTAL, KEY_PRECIO, KEY_CANTIDADCOMBOS , KEY_GRUPOID }, 
				"(" + KEY_PEDIDOID + "=" + pedidoid + ") AND (" + KEY_PRODUCTOID + "=" + productoid + ") AND (" + KEY_COMBOID + " = " + comboID + ") ", 
				null, null, null, null, null);
		
		if (mCursor != null) {
			if (mCursor.getCount() == 1) {
				mCursor.moveToFirst();
				
			}
		} 
		return mCursor;
	}
	
	
	/**
	 * The new id is the highest PedidoItemID already in the order plus one, so 1005 gives 1006.
	 * MAX over an order with no lines yields one row holding NULL, which getLong reads as 0, so
	 * the id then comes from functions.pedidoItemIDBuilder instead.
	 */
	public long addNew(int vendedorID, int pedidoID, int productoID) throws SQLException {
		long resp = 0;
		try {
			Cursor curKnowID = database.rawQuery("SELECT MAX(PedidoItemID) AS maxID FROM PedidoItem WHERE (PedidoID =" + String.valueOf(pedidoID) + ")", null);
			if (curKnowID != null && curKnowID.getCount() == 1) {
				curKnowID.moveToFirst();
				long newid = curKnowID.getLong(0);
				if (newid > 0) {
					resp = newid + 1;
				} else {
					resp = functions.pedidoItemIDBuilder(vendedorID, pedidoID, 0);
				}	
			} else {
				resp = functions.pedidoItemIDBuilder(vendedorID, pedidoID, 0);
			}
			
			// The placeholder line holds the product with every other column set to "0", so it
			// counts as a non-combo line with no quantity; the id is returned only when the insert
			// succeeds, otherwise 0.
			if (resp > 0) {
				try {
					String sPedidoItemID = String.valueOf(resp);
					String sPedidoID = String.valueOf(pedidoID);
					String sProductoID = String.valueOf(productoID);
					String cZero = "0";
					long inserted = this.insert(sPedidoItemID, sPedidoID, sProductoID, cZero, cZero, cZero, cZero, cZero, cZero, cZero);
					if (inserted <= 0) {
						resp = 0;
					}
				} catch (Exception insertError) {
					resp = 0;
				}
				
				
			}
			curKnowID.close();
			 
		} catch (Exception e) { 
		
		}
		return resp;
		
	}

	/**
	 * Puts one string per column; no conversion is done here.
	 */
	private ContentValues createContentValues(String pedidoitemid, String pedidoid, String productoid, String comboid, 
			String cantidad, String bonificacion, String subtotal, String precio, String cantidadcombos, String grupoid) {
		ContentValues values = new ContentValues();
		values.put(KEY_PEDIDOITEMID, pedidoitemid);
		values.put(KEY_PEDIDOID, pedidoid);
		values.put(KEY_PRODUCTOID, productoid);
		values.put(KEY_COMBOID, comboid);
		values.put(KEY_CANTIDAD, cantidad);
		values.put(KEY_BONIFICACION, bonificacion);
		values.put(KEY_SUBTOTAL, subtotal);
		values.put(KEY_PRECIO, precio);
		values.put(KEY_CANTIDADCOMBOS, cantidadcombos);
		values.put(KEY_GRUPOID, grupoid);
		
		return values;
	}
}
