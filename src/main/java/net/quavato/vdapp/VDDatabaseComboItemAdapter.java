/*
 * Wraps the ComboItem table, whose rows tie a ProductoID, Cantidad, Descuento, Bonificacion,
 * EsNotaDeCredito, EsComodato and a ComboGrupoID to a ComboID, and adds read-only joins that price
 * those items. As in the other adapters, open() must run first and close() after, and writes go
 * through createContentValues. The three pricing queries share one column layout: ComboID, a
 * description, Cantidad, Descuento, PrecioFinal, EsNotaDeCredito, EsComodato, ComboGrupoID,
 * ProductoID. Prices come from ProductoListaPrecioItem rows with PrecioID 1, adjusted by a
 * percentage taken from the client's list when that list is not 1. Group rows carry a price of
 * zero, and each pricing query swallows its exceptions and returns null.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class VDDatabaseComboItemAdapter {

	  private static final String DATABASE_TABLE = "ComboItem";
	  
	  public static final String KEY_COMBOITEMID = "ComboItemID";
	  public static final String KEY_COMBOID = "ComboID";	  
	  public static final String KEY_PRODUCTOID = "ProductoID";
	  public static final String KEY_CANTIDAD = "Cantidad";
	  public static final String KEY_DESCUENTO = "Descuento";
	  public static final String KEY_BONIFICACION = "Bonificacion";	
	  public static final String KEY_ESNOTADECREDITO = "EsNotaDeCredito";
	  public static final String KEY_ESCOMODATO = "EsComodato";
	  public static final String KEY_COMBOGRUPOID = "ComboGrupoID";
	  

	  private Context context;
	  /**
	   * Null until open() runs; every data method depends on it.
	   */
	  private SQLiteDatabase database;
	  private VDDatabase dbHelper;

	  public VDDatabaseComboItemAdapter(Context context) {
		    this.context = context;
	  }

	  public VDDatabaseComboItemAdapter open() throws SQLException {
		    dbHelper = new VDDatabase(context);
		    database = dbHelper.getWritableDatabase();
		    return this;
	  }

	  public void close() {
	    dbHelper.close();
	  }

	  
	  /**
	   * Create a new entry. If the entry is successfully created return the new
	   * rowId for that node, otherwise return a -1 to indicate failure.
	  */
	  public long insert(String comboitemid, String comboid, String productoid, 
			  		 	 String cantidad, String descuento, String bonificacion, 
			  		 	 String esNotaDeCredito, String esComodato, String comboGrupoID) throws SQLException {
		  
		  ContentValues initialValues = createContentValues(comboitemid, comboid, productoid, 
				  										    cantidad, descuento, bonificacion, 
				  										    esNotaDeCredito, esComodato, comboGrupoID);
		  
		  // Returns the new rowid, or -1 when SQLiteDatabase.insert fails.
		  return database.insert(DATABASE_TABLE, null, initialValues);
	  }

	  /**
	   * Update the entry.
	  */
	  public boolean update(String comboitemid, String comboid, String productoid, 
	 		 	 			String cantidad, String descuento, String bonificacion, 
	 		 	 			String esNotaDeCredito, String esComodato, String comboGrupoID) {
		  
	    ContentValues updateValues = createContentValues(comboitemid, comboid, productoid, 
				  										 cantidad, descuento, bonificacion,
				  										 esNotaDeCredito, esComodato, comboGrupoID);
	    
	    // Only the row whose ComboItemID equals comboitemid changes, but all nine columns are
	    // overwritten, so each argument must carry the full value; a null argument writes NULL.
	    return database.update(DATABASE_TABLE, updateValues, KEY_COMBOITEMID + "=?", new String[] { comboitemid }) > 0;
	  }
	  
	  /**
	   * Update the entry, inserting it when no row was updated.
	  */
	  public boolean updateSync(String comboitemid, String comboid, String productoid, 
	 		 	 				String cantidad, String descuento, String bonificacion, 
	 		 	 				String esNotaDeCredito, String esComodato, String comboGrupoID) {

		    ContentValues updateValues = createContentValues(comboitemid, comboid, productoid, 
					 										 cantidad, descuento, bonificacion,
					 										 esNotaDeCredito, esComodato, comboGrupoID);
		    
		    // A zero count means the id is absent, and the branch below inserts the same values.
		    Boolean resp = (database.update(DATABASE_TABLE, updateValues, KEY_COMBOITEMID + "=?", new String[] { comboitemid }) > 0);
			if (resp == false)
			{
				 database.insert(DATABASE_TABLE, null, updateValues);
				 // The insert result is not read, so true is returned on both paths.
				 resp = true;
			}
		    return resp;  
	  }	  
	  
	  
	  /**
	   * Delete the entry.
	  */  
	  public boolean delete(String comboitemid) {
	    return database.delete(DATABASE_TABLE, KEY_COMBOITEMID + "=?", new String[] { comboitemid }) > 0;
	  }
	  
	  public boolean deleteAll() {
		  // Rows with ComboItemID 0 or NULL are kept; returns false when nothing was deleted.
		  return database.delete(DATABASE_TABLE, KEY_COMBOITEMID + "!= 0" , null) > 0;
	  }

	  /**
	   * Return a Cursor over all rows in the table.
	   */
	  public Cursor selectAll() {

	    // Unfiltered and unordered; the cursor is left before the first row.
	    return database.query(DATABASE_TABLE, new String[] { KEY_COMBOITEMID, 
	    													 KEY_COMBOID,
	    													 KEY_PRODUCTOID,
	    													 KEY_CANTIDAD,
	    													 KEY_DESCUENTO,
	    													 KEY_BONIFICACION,
	    													 KEY_ESNOTADECREDITO,
	    													 KEY_ESCOMODATO,
	    													 KEY_COMBOGRUPOID
	    													 }, 
	                                                        null, 
	                                                        null, 
	                                                        null, 
	                                                        null, 
	                                                        null);
	  }
	  
	  /**
	   * Return a Cursor over all items of a particular combo.
	   */

	  public Cursor selectAllCombo(String comboid) throws SQLException {
		  
		    // Filters by ComboID, so it returns every item of one combo with all nine columns in
		    // KEY order.
		    Cursor mCursor =

		    	      database.query(true, DATABASE_TABLE, new String[] { KEY_COMBOITEMID, 
		                                                                  KEY_COMBOID,
		                                                                  KEY_PRODUCTOID,
		                                                                  KEY_CANTIDAD,
		                                                                  KEY_DESCUENTO,
		                                                                  KEY_BONIFICACION,
		                                                                  KEY_ESNOTADECREDITO,
		                                                                  KEY_ESCOMODATO,
		                                                                  KEY_COMBOGRUPOID
		    	                                                        }, 
		    	                                                        KEY_COMBOID + "=?", 
		                                                                new String[] { comboid },
		                                                                null, 
		                                                                null, 
		                                                                null, 
		                                                                null);
		    if (mCursor != null) {
		      // For a combo with no items the cursor is empty and this move returns false.
		      mCursor.moveToFirst();
		    }
		    return mCursor;

		  }
	  
	  
	  /**
	   * Return a Cursor positioned at the combo item that matches the given id.
	   */

	  public Cursor select(String comboitemid) throws SQLException {
		  
		    // Looks up one item by its ComboItemID with the same nine columns.
		    Cursor mCursor =

		    	      database.query(true, DATABASE_TABLE, new String[] { KEY_COMBOITEMID, 
		                                                                  KEY_COMBOID,
		                                                                  KEY_PRODUCTOID,
		                                                                  KEY_CANTIDAD,
		                                                                  KEY_DESCUENTO,
		                                                                  KEY_BONIFICACION,
		                                                                  KEY_ESNOTADECREDITO,
		                                                                  KEY_ESCOMODATO,
		                                                                  KEY_COMBOGRUPOID
		    	                                                        }, 
		    	                                                        KEY_COMBOITEMID + "=?", 
		                                                                new String[] { comboitemid },
		                                                                null, 
		                                                                null, 
		                                                                null, 
		                                                                null);
		    if (mCursor != null) {
		      // The cursor is empty, and this move returns false, when the id has no row.
		      mCursor.moveToFirst();
		    }
		    return mCursor;

		  }
	  
	  public Cursor selectComboItemsConPrecios(String comboid, int clienteListaID) throws SQLException {
		  
		    Cursor mCursor = null;
		    
		    try 
		      {
		    	  String sql;
		    	 // For list 1 the price is read straight from the product's PrecioID 1 row, with
		    	 // no adjustment.
		    	 if (clienteListaID == 1) // si es el precio final
		    	 {
		    		 // The inner joins keep only items whose product exists and has a PrecioID 1
		    		 // price row; column 4 is that row's PrecioFinal.
		    		 sql = "SELECT Combo.ComboID, Producto.DescripcionLarga, ComboItem.Cantidad, ComboItem.Descuento, ProductoListaPrecioItem.PrecioFinal, ComboItem.EsNotaDeCredito, ComboItem.EsComodato, ComboItem.ComboGrupoID, Producto.ProductoID "+
		    					 "FROM (((Combo INNER JOIN ComboItem ON Combo.ComboID = ComboItem.ComboID) INNER JOIN Producto ON ComboItem.ProductoID = Producto.ProductoID) INNER JOIN ProductoListaPrecioItem ON Producto.ProductoID = ProductoListaPrecioItem.ProductoID) "+
		    					 "WHERE ProductoListaPrecioItem.PrecioID = 1 AND Combo.ComboID = ?";
		    	 }
			     else
			     {
			    	         // The list id is an int, placed into both subqueries as its decimal
			    	         // text; only comboid is bound as a parameter.
			    	         String  lid = String.valueOf(clienteListaID);
			    	         
			    	         // Example: a base PrecioFinal of 200 under PrecioID 1 and a value of
			    	         // 10 in the client's list row give 200 + 200*10/100 = 220, and a
			    	         // value of -5 gives 190. When the product has no row for the client's
			    	         // list the subquery yields NULL, the sum becomes NULL, and the CASE
			    	         // returns the base 200.
			    	         sql = "SELECT Combo.ComboID, Producto.DescripcionLarga, ComboItem.Cantidad, ComboItem.Descuento, CASE WHEN (ProductoListaPrecioItem.PrecioFinal + ((ProductoListaPrecioItem.PrecioFinal * (select ll.preciofinal from productolistaprecioitem ll where ll.productoid = Producto.ProductoID and ll.PrecioID = "+lid+") ) / 100) ) IS NULL THEN ProductoListaPrecioItem.PrecioFinal ELSE(ProductoListaPrecioItem.PrecioFinal + ((ProductoListaPrecioItem.PrecioFinal * (select ll.preciofinal from productolistaprecioitem ll where ll.productoid = Producto.ProductoID and ll.PrecioID = "+lid+") ) / 100) ) END     As PrecioFinal, ComboItem.EsNotaDeCredito, ComboItem.EsComodato, ComboItem.ComboGrupoID, Producto.ProductoID "+
	    				                        "FROM (((Combo INNER JOIN ComboItem ON Combo.ComboID = ComboItem.ComboID) INNER JOIN Producto ON ComboItem.ProductoID = Producto.ProductoID) INNER JOIN ProductoListaPrecioItem ON Producto.ProductoID = ProductoListaPrecioItem.ProductoID) "+
	    				                        "WHERE ProductoListaPrecioItem.PrecioID = 1 AND (Combo.ComboID = ?)";

			     } 
			     
		    	 // Both branches have a single placeholder, so one argument is bound.
		    	 mCursor = database.rawQuery(sql, new String[] { comboid });

		         if (mCursor != null) mCursor.moveToFirst();
		    	        
		    	}catch (Exception e){ /** SQL Error  */} 

		    // Null when the query threw, because the catch ignores the exception; a combo with no
		    // priced items gives an empty cursor instead.
		    return mCursor;

		  }

	  
	  public Cursor selectComboItemsParaArmarConPrecios(String comboid, int clienteListaID) throws SQLException {
		  
		    Cursor mCursor = null;
		    
		    try 
		      {
		    	  String sql;
		    	 if (clienteListaID == 1) // si es el precio final
		    	 {
		    		 // UNION ALL appends, after the priced product rows, one row per item whose
		    		 // ComboGrupoID matches a ComboGrupo row, carrying the group's Descripcion in
		    		 // column 1, a zero PrecioFinal and the item's own ProductoID. An item with
		    		 // both a priced product and a matching group appears in both halves, since
		    		 // UNION ALL keeps duplicates, and result column names follow the first
		    		 // SELECT.
		    		 sql = "SELECT Combo.ComboID, Producto.DescripcionLarga, ComboItem.Cantidad, ComboItem.Descuento, ProductoListaPrecioItem.PrecioFinal, ComboItem.EsNotaDeCredito, ComboItem.EsComodato, ComboItem.ComboGrupoID, Producto.ProductoID "+
		    					 "FROM (((Combo INNER JOIN ComboItem ON Combo.ComboID = ComboItem.ComboID) INNER JOIN Producto ON ComboItem.ProductoID = Producto.ProductoID) INNER JOIN ProductoListaPrecioItem ON Producto.ProductoID = ProductoListaPrecioItem.ProductoID) "+
		    					 "WHERE ProductoListaPrecioItem.PrecioID = 1 AND (Combo.ComboID = ?) "+
		    					 "UNION ALL "+
		    					 "SELECT Combo.ComboID, ComboGrupo.Descripcion, ComboItem.Cantidad, ComboItem.Descuento, 00000000.0000 AS PrecioFinal, ComboItem.EsNotaDeCredito, ComboItem.EsComodato, ComboItem.ComboGrupoID, ComboItem.ProductoID "+
		    					 "FROM ((Combo INNER JOIN ComboItem ON Combo.ComboID = ComboItem.ComboID) INNER JOIN ComboGrupo ON ComboItem.ComboGrupoID = ComboGrupo.ComboGrupoID) "+
		    					 "WHERE (Combo.ComboID = ?)";
		    	 }
			     else
			     {
			    	         // The IFNULL form below yields the same price as the CASE form in
			    	         // selectComboItemsConPrecios, so both methods agree for the same
			    	         // list.
			    	         String  lid = String.valueOf(clienteListaID);
			    	         
			    	         // When the client list has no row for a product, the sum is NULL and
			    	         // IFNULL falls back to the base price.
			    	         sql = "SELECT Combo.ComboID, Producto.DescripcionLarga, ComboItem.Cantidad, ComboItem.Descuento, IFNULL(ProductoListaPrecioItem.PrecioFinal + ((ProductoListaPrecioItem.PrecioFinal * (select ll.preciofinal from productolistaprecioitem ll where ll.productoid = Producto.ProductoID and ll.PrecioID = "+lid+") ) / 100), ProductoListaPrecioItem.PrecioFinal) As PrecioFinal, ComboItem.EsNotaDeCredito, ComboItem.EsComodato, ComboItem.ComboGrupoID, Producto.ProductoID "+
	    				                        "FROM (((Combo INNER JOIN ComboItem ON Combo.ComboID = ComboItem.ComboID) INNER JOIN Producto ON ComboItem.ProductoID = Producto.ProductoID) INNER JOIN ProductoListaPrecioItem ON Producto.ProductoID = ProductoListaPrecioItem.ProductoID) "+
	    				                        "WHERE ProductoListaPrecioItem.PrecioID = 1 AND (Combo.ComboID = ?) "+
	    				                        "UNION ALL "+
	    				                        "SELECT Combo.ComboID, ComboGrupo.Descripcion, ComboItem.Cantidad, ComboItem.Descuento, 00000000.0000 AS PrecioFinal, ComboItem.EsNotaDeCredito, ComboItem.EsComodato, ComboItem.ComboGrupoID, ComboItem.ProductoID "+
	    				                        "FROM ((Combo INNER JOIN ComboItem ON Combo.ComboID = ComboItem.ComboID) INNER JOIN ComboGrupo ON ComboItem.ComboGrupoID = ComboGrupo.ComboGrupoID) "+
	    				                        "WHERE (Combo.ComboID = ?) ";

			     } 
			     
		    	 // Each half of the union has its own ComboID placeholder, so comboid is passed
		    	 // twice, in that order; both must receive it.
		    	 mCursor = database.rawQuery(sql, new String[] { comboid, comboid });

		         if (mCursor != null) mCursor.moveToFirst();
		    	        
		    	}catch (Exception e){ /** SQL Error  */} 

		    // Null when the query threw; callers must check before reading.
		    return mCursor;

		  }
	  
	  
	  public Cursor selectComboItemsParaArmarConPreciosSoloGrupo(String comboid) throws SQLException {
		  
		    Cursor mCursor = null;
		    
		    try 
		      {
		    	  String sql;
		    	         // Only the group half of the union: column 1 is the ComboGrupo
		    	         // Descripcion, PrecioFinal is always zero, and items whose ComboGrupoID
		    	         // matches no ComboGrupo row are dropped.
		    	         sql = "SELECT Combo.ComboID, ComboGrupo.Descripcion, ComboItem.Cantidad, ComboItem.Descuento, 00000000.0000 AS PrecioFinal, ComboItem.EsNotaDeCredito, ComboItem.EsComodato, ComboItem.ComboGrupoID, ComboItem.ProductoID "+
		    					 "FROM ((Combo INNER JOIN ComboItem ON Combo.ComboID = ComboItem.ComboID) INNER JOIN ComboGrupo ON ComboItem.ComboGrupoID = ComboGrupo.ComboGrupoID) "+
		    					 "WHERE (Combo.ComboID = ?)";
		    	 
		    	 // One placeholder, one bound argument.
		    	 mCursor = database.rawQuery(sql, new String[] { comboid });

		         if (mCursor != null) mCursor.moveToFirst();
		    	        
		    	}catch (Exception e){ /** SQL Error  */} 

		    // Null on any exception, otherwise a cursor on its first row, or an empty one.
		    return mCursor;

		  }



	  
	  
	  /**
	   * Create a ContentValues Object
	  */
	  
	  private ContentValues createContentValues(String comboitemid, String comboid, String productoid, 
			  									String cantidad, String descuento, String bonificacion, 
			  									String esNotaDeCredito, String esComodato, String comboGrupoID) {
	
	    // Every write sets all nine columns, including the id, which is why update() and
	    // updateSync() replace the whole row.
	    ContentValues values = new ContentValues();
	    values.put(KEY_COMBOITEMID, comboitemid);
	    values.put(KEY_COMBOID, comboid);
	    values.put(KEY_PRODUCTOID, productoid);
	    values.put(KEY_CANTIDAD, cantidad);
	    values.put(KEY_DESCUENTO, descuento);
	    values.put(KEY_BONIFICACION, bonificacion);
	    values.put(KEY_ESNOTADECREDITO, esNotaDeCredito);
	    values.put(KEY_ESCOMODATO, esComodato);
	    values.put(KEY_COMBOGRUPOID, comboGrupoID);
	    
	    return values;
	  }
	  
}
