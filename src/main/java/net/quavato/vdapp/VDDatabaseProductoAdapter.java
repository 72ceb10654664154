/*
 * Wraps the Producto table of the app's SQLite database, plus the price-list, stock, family,
 * brand, combo and order-item tables queried alongside it. A caller builds the adapter with a
 * Context, calls open() to obtain the writable database held in one shared field, runs writes and
 * queries, then calls close(). Writes turn thirteen string arguments into ContentValues through
 * createContentValues. Reads either return a Cursor, which this class does not close and which
 * every Cursor method except selectAll moves to its first row, or return a single PrecioFinal as a
 * double that is 0 when no row matches. Two queries switch their SQL on
 * functions.getIsRemoteSqlDatabase(), and the combo queries map between combo and product ids
 * through functions.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class VDDatabaseProductoAdapter {
	
    /**
     * Column names of Producto, used as ContentValues keys and as projection, selection and
     * ordering names in the query() calls; the rawQuery SQL strings spell the same names
     * literally, so renaming a constant changes only the query() and write paths.
     */
    public static final String KEY_PRODUCTOID     = "ProductoID";
    public static final String KEY_MARCAID = "MarcaID";
    public static final String KEY_FAMILIAID = "FamiliaID";
    public static final String KEY_DESCRIPCIONLARGA = "DescripcionLarga";
    public static final String KEY_DESCRIPCIONCORTA = "DescripcionCorta";
    public static final String KEY_DESCRIPCIONEXTRA = "DescripcionExtra";
    public static final String KEY_INHABILITADO = "Inhabilitado";
    public static final String KEY_UNIDADESCAJAMADRE = "UnidadesCajaMadre";
    public static final String KEY_UNIDADESCAJA = "UnidadesCaja";
    public static final String KEY_VENTAPORUNIDAD = "VentaPorUnidad";
    public static final String KEY_UBICACION = "Ubicacion";
    public static final String KEY_CODIGOFABRICA = "CodigoFabrica";
    public static final String KEY_PROVEEDORID = "ProveedorID";

    /**
     * Table used by insert, update, delete and the query() calls; the rawQuery SQL names Producto
     * directly.
     */
    private static final String DATABASE_TABLE = "Producto";
 
    /**
     * Held only so open() can build the database helper.
     */
    private Context context;
    /**
     * Null until open() runs; every read and write method dereferences it, so open() must be
     * called first.
     */
    private SQLiteDatabase database;
    /**
     * Created anew by each open(); close() delegates to it.
     */
    private VDDatabase dbHelper;
 
    public VDDatabaseProductoAdapter(Context context) {
        this.context = context;
    }
 
    /**
     * Returns this so construction and opening can be chained; an SQLException from
     * getWritableDatabase propagates and leaves database as it was.
     */
    public VDDatabaseProductoAdapter open() throws SQLException {
        dbHelper = new VDDatabase(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }
 
    /**
     * Calling this before open() throws NullPointerException because dbHelper is still null.
     */
    public void close() {
        dbHelper.close();
    }
 
    /**
     * Exposes the same handle the adapter uses, so callers can run their own SQL or transactions
     * on it; it is null before open().
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }
 
    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the row cannot be
     * inserted, for example when a constraint rejects it.
     */
    public long insert(String productoid, String marcaid, String familiaid, String descripcionlarga, String descripcioncorta, String descripcionextra, String inhabilitado, String unidadescajamadre, String unidadescaja, String ventaporunidad, String ubicacion, String codigofabrica, String proveedorid) throws SQLException {
        ContentValues initialValues = createContentValues(productoid, marcaid, familiaid, descripcionlarga, descripcioncorta, descripcionextra, inhabilitado, unidadescajamadre, unidadescaja, ventaporunidad, ubicacion, codigofabrica, proveedorid);
        return database.insert(DATABASE_TABLE, null, initialValues);
    }
 
    /**
     * Matches on ProductoID and rewrites every column, including ProductoID with its own value;
     * returns true when at least one row changed, and false when no product has that id, in which
     * case nothing is created.
     */
    public boolean update(String productoid, String marcaid, String familiaid, String descripcionlarga, String descripcioncorta, String descripcionextra, String inhabilitado, String unidadescajamadre, String unidadescaja, String ventaporunidad, String ubicacion, String codigofabrica, String proveedorid) {
        ContentValues updateValues = createContentValues(productoid, marcaid, familiaid, descripcionlarga, descripcioncorta, descripcionextra, inhabilitado, unidadescajamadre, unidadescaja, ventaporunidad, ubicacion, codigofabrica, proveedorid);
        return database.update(DATABASE_TABLE, updateValues, KEY_PRODUCTOID + "=?", new String[] {productoid}) > 0;
    }
    
    /**
     * Upsert for synchronisation: runs the same update as update() and, when no row matched,
     * inserts the values instead. Example: for an id already present the update affects 1 row and
     * the method returns true; for a new id it affects 0 rows, so the insert runs.
     */
    public boolean updateSync(String productoid, String marcaid, String familiaid, String descripcionlarga, String descripcioncorta, String descripcionextra, String inhabilitado, String unidadescajamadre, String unidadescaja, String ventaporunidad, String ubicacion, String codigofabrica, String proveedorid) {
        ContentValues updateValues = createContentValues(productoid, marcaid, familiaid, descripcionlarga, descripcioncorta, descripcionextra, inhabilitado, unidadescajamadre, unidadescaja, ventaporunidad, ubicacion, codigofabrica, proveedorid);
        Boolean resp = database.update(DATABASE_TABLE, updateValues, KEY_PRODUCTOID + "=?", new String[] {productoid}) > 0;
    	if (resp == false){
    		database.insert(DATABASE_TABLE, null, updateValues);
    		// The insert's row id is not examined, so this branch reports true even when insert
    		// returned -1.
    		resp = true;
    	}
    	return resp;
    }
 
    /**
     * Returns true when at least one row with that ProductoID was removed; this call leaves rows
     * in other tables untouched.
     */
    public boolean delete(String productoid) {
    	
        return database.delete(DATABASE_TABLE, KEY_PRODUCTOID + "=?", new String[] {productoid}) > 0;
    }
 
    /**
     * Returns every product, enabled or not, ordered by ProductoID. Unlike the other Cursor
     * methods it does not call moveToFirst, so the caller must move the cursor before reading a
     * row.
     */
    public Cursor selectAll() {
        return database.query(DATABASE_TABLE, 
		new String[] {KEY_PRODUCTOID, KEY_MARCAID, KEY_FAMILIAID, KEY_DESCRIPCIONLARGA, KEY_DESCRIPCIONCORTA, KEY_DESCRIPCIONEXTRA, KEY_INHABILITADO, KEY_UNIDADESCAJAMADRE, KEY_UNIDADESCAJA, KEY_VENTAPORUNIDAD, KEY_UBICACION, KEY_CODIGOFABRICA, KEY_PROVEEDORID}, null, null, null, null, KEY_PRODUCTOID);
    }
 
    /**
     * Distinct query on ProductoID returning the same thirteen columns in the same order as
     * selectAll, so callers can read either result with the same column indexes.
     */
    public Cursor select(String productoid) throws SQLException {
        Cursor mCursor = null;
            mCursor = database.query(true, DATABASE_TABLE, 
				new String[] {KEY_PRODUCTOID, KEY_MARCAID, KEY_FAMILIAID, KEY_DESCRIPCIONLARGA, KEY_DESCRIPCIONCORTA, KEY_DESCRIPCIONEXTRA, KEY_INHABILITADO, KEY_UNIDADESCAJAMADRE, KEY_UNIDADESCAJA, KEY_VENTAPORUNIDAD, KEY_UBICACION, KEY_CODIGOFABRICA, KEY_PROVEEDORID}, 
                KEY_PRODUCTOID + "=?", 
                new String[] {productoid}, null, null, null, null);
        
        if (mCursor != null) {
            // Positions on the expected row; for an unknown id, moveToFirst returns false and the
            // cursor is empty, which callers must check before reading.
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Returns one product with a PrecioFinal column and a Stock column. The LEFT OUTER JOIN keeps
     * the product when ProductoStock has no row for it, giving a null Stock.
     */
    public Cursor selectProductoConPrecio(String productoid) throws SQLException {   // Añado el stock de los productos
        Cursor mCursor = null;
        String strsql = null;
        try{
			// In remote mode no price table is joined and PrecioFinal is a constant 0, so any id
			// with a Producto row comes back.
			if (functions.getIsRemoteSqlDatabase()){
				strsql = "SELECT Producto.ProductoID, Producto.MarcaID, Producto.FamiliaID, Producto.DescripcionLarga, Producto.DescripcionCorta, Producto.DescripcionExtra, Producto.Inhabilitado, Producto.UnidadesCajaMadre, Producto.UnidadesCaja, Producto.VentaPorUnidad, Producto.Ubicacion, Producto.CodigoFabrica, Producto.ProveedorID, 00000.00 as PrecioFinal, ProductoStock.Stock " +			
				 			 "FROM Producto LEFT OUTER JOIN ProductoStock on Producto.ProductoID = ProductoStock.ProductoID " +		 			 
				 			 "WHERE (Producto.ProductoID =  ?) ";
			}else{ 
		        // Locally, the inner joins require an item in price list PrecioID 1, so a product
		        // missing from that list yields an empty cursor even though it exists in Producto.
		        strsql = "SELECT Producto.ProductoID, Producto.MarcaID, Producto.FamiliaID, Producto.DescripcionLarga, Producto.DescripcionCorta, Producto.DescripcionExtra, Producto.Inhabilitado, Producto.UnidadesCajaMadre, Producto.UnidadesCaja, Producto.VentaPorUnidad, Producto.Ubicacion, Producto.CodigoFabrica, Producto.ProveedorID, ProductoListaPrecioItem.PrecioFinal, ProductoStock.Stock " +
				  			 "FROM (Producto inner join ProductoListaPrecioItem on Producto.ProductoID = ProductoListaPrecioItem.ProductoID) " + 
				  			 "INNER JOIN ProductoListaPrecio on ProductoListaPrecioItem.PrecioID = ProductoListaPrecio.PrecioID " + 
				  			 "LEFT OUTER JOIN ProductoStock on Producto.ProductoID = ProductoStock.ProductoID " +
				  			 "WHERE (ProductoListaPrecio.PrecioID = 1) AND (Producto.ProductoID =  ?) ";
			}
	        
            mCursor = database.rawQuery(strsql, new String[] {productoid});
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
        } catch (Exception ex) 
        {                  
        	ex.getMessage(); 
        }
        
        // Null when rawQuery threw, because the catch block does not assign mCursor.
        return mCursor;
    }

    /**
     * Lists enabled products ordered by FamiliaID, with the family and brand descriptions as Rubro
     * and Marca and the PrecioID 1 price. Every join is inner, so a product lacking a PrecioID 1
     * item, a family row or a brand row is omitted.
     */
    public Cursor selectProductoListaExcel() throws SQLException {   
        Cursor mCursor = null;
        String strsql = null;
        try{
	        strsql = "SELECT Producto.ProductoID, Producto.MarcaID, Producto.FamiliaID, Producto.DescripcionLarga, Producto.Inhabilitado, Producto.UnidadesCajaMadre, Producto.UnidadesCaja, Producto.VentaPorUnidad, Producto.CodigoFabrica, ProductoFamilia.Descripcion AS Rubro, ProductoListaPrecioItem.PrecioFinal, ProductoMarca.Descripcion AS Marca " +
				 "FROM (((Producto inner join ProductoListaPrecioItem on Producto.ProductoID = ProductoListaPrecioItem.ProductoID) " + 
				 	    "INNER JOIN ProductoListaPrecio on ProductoListaPrecioItem.PrecioID = ProductoListaPrecio.PrecioID) " + 
				        "INNER JOIN ProductoFamilia ON Producto.FamiliaID = ProductoFamilia.FamiliaID) " +
				        "INNER JOIN ProductoMarca ON Producto.MarcaID = ProductoMarca.MarcaID " +
				 "WHERE (ProductoListaPrecio.PrecioID = 1) AND (Producto.Inhabilitado = 'false') "+  
				 "ORDER BY Producto.FamiliaID";
	        
            mCursor = database.rawQuery(strsql, null);
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
        } catch (Exception ex) 
        {            
        	ex.getMessage(); 
        }
        
        return mCursor;
    }
    
    
    
    /**
     * Lists every price the product has, one row per price list ordered by precioid, with the
     * list's description as listanombre. The lower-case table and column names work because SQLite
     * identifiers are case-insensitive; a product with no items gives an empty cursor.
     */
    public Cursor selectProductoConsultaListasPrecios(String productoid) throws SQLException {   
        Cursor mCursor = null;
        String strsql = null;
        try{ 
	        strsql = "SELECT productolistaprecioitem.preciofinal, productolistaprecio.precioid, productolistaprecio.descripcion AS listanombre " +
	        		 "FROM productolistaprecioitem INNER JOIN productolistaprecio ON productolistaprecioitem.precioid = productolistaprecio.precioid " + 
	                 "WHERE (productolistaprecioitem.ProductoID =  ?) "+
	        		 "ORDER BY productolistaprecio.precioid"; 
	        
            mCursor = database.rawQuery(strsql, new String[] {productoid});
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
        } catch (Exception ex) 
        {            
        	ex.getMessage();
        }
        return mCursor;
    }
    

    
    /**
     * Reads PrecioID 999; returns 0 when there is no matching row.
     */
    public double selectProductoRecargoUnidad(String productoid) throws SQLException { // Precio final del producto en la lista 999
        Cursor mCursor = null;
        double resp = 0;
        String strsql = null;
        try{ 
	        strsql = "SELECT PrecioFinal FROM ProductoListaPrecioItem " +
	        		 "WHERE (PrecioID = 999) AND (ProductoID =  ?) ";
            mCursor = database.rawQuery(strsql, new String[] {productoid});
	        if (mCursor != null) { 
	            // Only the first matching row is read; getDouble(0) takes the sole selected
	            // column.
	            if (mCursor.moveToFirst()) resp = mCursor.getDouble(0); 
	            // Closed here because only the scalar value leaves the method.
	            mCursor.close();
	        }

        } catch (Exception ex) 
        {            
        	ex.getMessage(); 
        }
        return resp;
    }
    
    /**
     * Same pattern as selectProductoRecargoUnidad but reads PrecioID 2, the value
     * selectFamiliaConPreciosBuscar returns as Lista1; no row, or any exception, gives 0.
     */
    public double selectProductoPrecioListaUno(String productoid) throws SQLException { // Este es el codigo que tiene el precio final del producto en lista 1
        Cursor mCursor = null;
        double resp = 0;
        String strsql = null;
        try{ 
	        strsql = "SELECT PrecioFinal FROM ProductoListaPrecioItem " +
	        		 "WHERE (PrecioID = 2) AND (ProductoID = ?) ";
            mCursor = database.rawQuery(strsql, new String[] {productoid});
	        if (mCursor != null) { 
	            if (mCursor.moveToFirst()) resp = mCursor.getDouble(0);
	            mCursor.close();
	        }

        } catch (Exception ex) 
        {            
        	ex.getMessage(); 
        }
        return resp;
    }
    
    /**
     * Reads PrecioID 3, which selectFamiliaConPreciosBuscar returns as Lista2; 0 when no row
     * matches or the query throws.
     */
    public double selectProductoPrecioListaDos(String productoid) throws SQLException { // Este es el codigo que tiene el precio final del producto en lista 2
        Cursor mCursor = null;
        double resp = 0;
        String strsql = null;
        try{ 
	        strsql = "SELECT PrecioFinal FROM ProductoListaPrecioItem " +
	        		 "WHERE (PrecioID = 3) AND (ProductoID = ?) ";
            mCursor = database.rawQuery(strsql, new String[] {productoid});
	        if (mCursor != null) { 
	            if (mCursor.moveToFirst()) resp = mCursor.getDouble(0);
	            mCursor.close();
	        }

        } catch (Exception ex) 
        {            
        	ex.getMessage(); 
        }
        return resp;
    }
    
    /**
     * Reads PrecioID 4, which selectFamiliaConPreciosBuscar returns as Lista3; 0 when no row
     * matches or the query throws.
     */
    public double selectProductoPrecioListaTres(String productoid) throws SQLException { // Este es el codigo que tiene el precio final del producto en lista 3
        Cursor mCursor = null;
        double resp = 0;
        String strsql = null;
        try{ 
	        strsql = "SELECT PrecioFinal FROM ProductoListaPrecioItem " +
	        		 "WHERE (PrecioID = 4) AND (ProductoID = ?) ";
            mCursor = database.rawQuery(strsql, new String[] {productoid});
	        if (mCursor != null) { 
	            if (mCursor.moveToFirst()) resp = mCursor.getDouble(0);
	            mCursor.close();
	        }

        } catch (Exception ex) 
        {            
        	ex.getMessage(); 
        }
        return resp;
    }
    
    /**
     * Parameters bind in the order listaid, then productoid, matching the placeholders. A missing
     * row gives 0.
     */
    public double selectProductoPrecioListaIDTodas(String productoid, String listaid) throws SQLException { // Precio final del producto en la lista indicada
        Cursor mCursor = null;
        double resp = 0;
        String strsql = null;
        try{ 
	        strsql = "SELECT PrecioFinal FROM ProductoListaPrecioItem " +
	        		 "WHERE (PrecioID = ?) AND (ProductoID = ?) ";
            mCursor = database.rawQuery(strsql, new String[] {listaid, productoid});
	        if (mCursor != null) { 
	            // If several items share the pair, the first row returned wins.
	            if (mCursor.moveToFirst()) resp = mCursor.getDouble(0); 
	            mCursor.close();
	            
	        }

        } catch (Exception ex) 
        {            
        	ex.getMessage(); 
        }
        return resp;
    }
    
    /**
     * Substring search on DescripcionLarga, distinct and ordered by it. The text is upper-cased
     * and each single quote doubled so it stays inside the SQL literal: o'neil becomes O''NEIL,
     * giving LIKE '%O''NEIL%'. SQLite's default LIKE ignores ASCII case, so the upper-casing does
     * not narrow ASCII matches. An empty string yields LIKE '%%', which matches every non-null
     * description. A null argument throws before the try block.
     */
    public Cursor selectDescripciones(String strDescrip) throws SQLException { // Productos cuya descripcion larga contiene el texto
    	String descrip = strDescrip.toUpperCase().replace("'", "''");
        Cursor mCursor = null;
        try{ 
   	        mCursor = database.query(true, DATABASE_TABLE, 
					new String[] {KEY_PRODUCTOID, KEY_MARCAID, KEY_FAMILIAID, KEY_DESCRIPCIONLARGA, KEY_DESCRIPCIONCORTA, KEY_DESCRIPCIONEXTRA, KEY_INHABILITADO, KEY_UNIDADESCAJAMADRE, KEY_UNIDADESCAJA, KEY_VENTAPORUNIDAD, KEY_UBICACION, KEY_CODIGOFABRICA, KEY_PROVEEDORID}, 
					"(" + KEY_DESCRIPCIONLARGA + " LIKE '%" + descrip + "%')",null, null, null, KEY_DESCRIPCIONLARGA, null);
	        if (mCursor != null) { 
	            mCursor.moveToFirst();
	        }
         } catch (Exception ex) 
         {            
         	ex.getMessage(); 
         }
        return mCursor;
    }
    
    /**
     * Products of one family, disabled ones included, ordered by DescripcionLarga; returns null if
     * the query throws.
     */
    public Cursor selectFamilia(String familiaid) throws SQLException {
        Cursor mCursor = null;
        try{ 
        mCursor = database.query(true, DATABASE_TABLE, 
				new String[] {KEY_PRODUCTOID, KEY_MARCAID, KEY_FAMILIAID, KEY_DESCRIPCIONLARGA, KEY_DESCRIPCIONCORTA, KEY_DESCRIPCIONEXTRA, KEY_INHABILITADO, KEY_UNIDADESCAJAMADRE, KEY_UNIDADESCAJA, KEY_VENTAPORUNIDAD, KEY_UBICACION, KEY_CODIGOFABRICA, KEY_PROVEEDORID}, 
                KEY_FAMILIAID + "=?", 
                new String[] {familiaid}, null, null, KEY_DESCRIPCIONLARGA, null);
        
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        } catch (Exception ex) {}
        return mCursor;
    }
    
    /**
     * Returns one product's PrecioID 1 price with its brand and family descriptions. Because all
     * joins are inner, the row is missing when the product has no brand row, no family row or no
     * PrecioID 1 item. The price item is filtered on PrecioID directly, without joining
     * ProductoListaPrecio.
     */
    public Cursor selectProductoInfo(String prid) throws SQLException {   // Trae los datos del producto
        Cursor mCursor = null;
        String strsql = null;
        try{
	        strsql = "SELECT Producto.ProductoID, ProductoListaPrecioItem.PrecioFinal, Producto.MarcaID, ProductoMarca.Descripcion AS MarcaDescripcion, Producto.FamiliaID, ProductoFamilia.Descripcion AS FamiliaDescripcion, Producto.DescripcionLarga, Producto.DescripcionCorta, Producto.DescripcionExtra, Producto.UnidadesCaja " +                
			 "FROM ((Producto INNER JOIN ProductoMarca ON Producto.MarcaID = ProductoMarca.MarcaID) INNER JOIN ProductoFamilia ON Producto.FamiliaID = ProductoFamilia.FamiliaID) INNER JOIN ProductoListaPrecioItem ON Producto.ProductoID = ProductoListaPrecioItem.ProductoID " +
			 "WHERE ProductoListaPrecioItem.PrecioID = 1 " + 
			 "AND Producto.ProductoID = ?";
	        
            mCursor = database.rawQuery(strsql, new String[] {prid});
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
        } catch (Exception ex) {}
        return mCursor;     
    }
    
    /**
     * Products of one family with their PrecioID 1 price and stock, disabled ones included,
     * ordered by DescripcionLarga. The columns follow selectAll's order with PrecioFinal and Stock
     * appended, so readers can share column indexes.
     */
    public Cursor selectFamiliaConPrecios(String familiaid) throws SQLException {
        Cursor mCursor = null;
        String strsql = null;
        try{
	        strsql = "SELECT ProductoListaPrecioItem.ProductoID, MarcaID, FamiliaID, DescripcionLarga, DescripcionCorta, DescripcionExtra, Inhabilitado, UnidadesCajaMadre, UnidadesCaja, VentaPorUnidad, Ubicacion, CodigoFabrica, ProveedorID, ProductoListaPrecioItem.PrecioFinal, ProductoStock.Stock " + 
				 "FROM (Producto INNER JOIN ProductoListaPrecioItem on Producto.ProductoID = ProductoListaPrecioItem.ProductoID) " + 
				 	  "INNER JOIN ProductoListaPrecio on ProductoListaPrecioItem.PrecioID = ProductoListaPrecio.PrecioID " +
				 	  "LEFT OUTER JOIN ProductoStock on Producto.ProductoID = ProductoStock.ProductoID " +
				 "WHERE (Producto.FamiliaID = ?) " + 
				 "AND (ProductoListaPrecio.PrecioID = 1) ORDER BY Producto.DescripcionLarga ";
	        
            mCursor = database.rawQuery(strsql, new String[] {familiaid});
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
        } catch (Exception ex) 
        {            
        	ex.getMessage(); 
        }
        return mCursor;
    }
    
    /**
     * Enabled products with their PrecioID 1 price, ordered by DescripcionLarga; unlike the family
     * queries it has no Stock column. The filter compares Inhabilitado to the text 'false', and
     * SQLite's = is case-sensitive for text by default, so only rows storing exactly that string
     * pass.
     */
    public Cursor selectAllConPrecios() throws SQLException {
        Cursor mCursor = null;
        String strsql = null;
        try{
	        strsql = "SELECT ProductoListaPrecioItem.ProductoID, Producto.MarcaID, Producto.FamiliaID, Producto.DescripcionLarga, Producto.DescripcionCorta, Producto.DescripcionExtra, Producto.Inhabilitado, Producto.UnidadesCajaMadre, Producto.UnidadesCaja, Producto.VentaPorUnidad, Producto.Ubicacion, Producto.CodigoFabrica, Producto.ProveedorID, ProductoListaPrecioItem.PrecioFinal " + 
				 "FROM (Producto INNER JOIN ProductoListaPrecioItem on Producto.ProductoID = ProductoListaPrecioItem.ProductoID) " + 
				 	  "INNER JOIN ProductoListaPrecio on ProductoListaPrecioItem.PrecioID = ProductoListaPrecio.PrecioID " +
				 "WHERE (ProductoListaPrecio.PrecioID = 1)  AND (Producto.Inhabilitado = 'false') ORDER BY Producto.DescripcionLarga";

	        
            mCursor = database.rawQuery(strsql, null);
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
        } catch (Exception ex) {}
        return mCursor;
    }
    
    
    /**
     * Lists every combo by Descripcion with its ComboID, Desde and Hasta and a constant zero
     * PrecioFinal column.
     */
    public Cursor selectCombosConPrecios(String familiaid) throws SQLException {
        Cursor mCursor = null;
        String strsql = null;
        try{
	        strsql = "SELECT Combo.ComboID, Combo.Descripcion, Combo.Desde, Combo.Hasta, 00000000.0000 as PrecioFinal " +
				 	 "FROM Combo " +
				 	 "ORDER BY Combo.Descripcion";
	        
            mCursor = database.rawQuery(strsql, null);
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
        } catch (Exception ex) 
        {            
        	ex.getMessage(); 
        }
        return mCursor;
    }
    
    /**
     * Builds SQL that presents one combo as a product-shaped row: selectAll's thirteen columns,
     * mostly filled with constants, with prid pasted unquoted as ProductoID and Combo.Descripcion
     * in the DescripcionLarga slot. PrecioFinal sums each item's quantity times its PrecioID 1
     * price less its percentage discount. Example: 2 units at 100 with Descuento 10 give 2 × (100
     * − 10) = 180; adding 1 unit at 50 with no discount gives 230. Items without a PrecioID 1
     * price drop out of the inner join. cboid is not embedded; the caller binds it to the single
     * placeholder.
     */
    private String consultaComboConPrecio(String cboid, String prid){
        String strsql = "SELECT " + prid + " AS ProductoID, 0 AS MarcaID, 0 AS FamiliaID, " +
				 					"Combo.Descripcion, " +
				 					"'' AS DescripcionCorta, " +
				 					"'' AS DescripcionExtra, " +
				 					"'False' AS Inhabilitado, " +
				 					"1 AS UnidadesCajaMadre, " + 
				 					"1 AS UnidadesCaja, " +
				 					"'False' AS VentaPorUnidad, " +
				 					"'' AS Ubicacion, " +
				 					"'' AS CodigoFabrica, " +
				 					"0 AS ProveedorID, " +
				 					"SUM(ComboItem.Cantidad * " +
				 					"(ProductoListaPrecioItem.PrecioFinal - " +
				 					"((ProductoListaPrecioItem.PrecioFinal * ComboItem.Descuento) / 100))) as PrecioFinal " +
				 		 "FROM (((Combo INNER JOIN ComboItem ON Combo.ComboID = ComboItem.ComboID) " +
				 			   "INNER JOIN Producto ON ComboItem.ProductoID = Producto.ProductoID) " +
				 			   "INNER JOIN ProductoListaPrecioItem ON Producto.ProductoID = ProductoListaPrecioItem.ProductoID) " +
				 		 "WHERE (ProductoListaPrecioItem.PrecioID = 1) AND " +
				 		 	   "(Combo.ComboID = ?) " +
				 		 "GROUP BY Combo.Descripcion " +
				 		 "ORDER BY Combo.Descripcion ";
    
    		return strsql;
    	}
    
    /**
     * Totals one combo within one order from pedidoitem. cantidadcombos divides the units ordered
     * by the units one combo contains, so 6 ordered units of a 3-unit combo give 2. subtotal sums
     * price × quantity, and total sums the stored subtotals. Arguments bind as pid then cboid,
     * matching the placeholder order, which is the reverse of the parameter order.
     */
    public Cursor selectComboPedidoTotalizadoParaListaCombosEnPedido(String cboid, String pid){
    	Cursor mCursor = null;
    	String strsql = null;
    	try{
	        strsql = "select pi.comboid, (sum(pi.cantidad) / (select sum(ci.cantidad) from comboitem as ci where ci.comboid = pi.comboid)) as cantidadcombos, sum(pi.precio * pi.cantidad) as subtotal, sum(pi.subtotal) as total from pedidoitem as pi where (pi.pedidoid = ?) and (pi.comboid = ?) group by pi.comboid";    		
	        mCursor = database.rawQuery(strsql, new String[] {pid, cboid});
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
    	} catch (Exception ex) {}
        return mCursor;
    }
    
    /**
     * Takes a product id, finds its combo through functions.getComboIDFromProductoID and returns
     * that combo as a product-shaped row with its computed price.
     */
    public Cursor selectUnComboConPrecio(String productoid) throws SQLException {
        Cursor mCursor = null;
        String strsql = null;
        try{
        // A productoid that is not an integer throws NumberFormatException here; the catch absorbs
        // it, so the method returns null.
        String cboid = String.valueOf(functions.getComboIDFromProductoID(Integer.valueOf(productoid)));
        
        strsql = consultaComboConPrecio(cboid, productoid);
        // cboid fills the Combo.ComboID placeholder; productoid is already in the SQL text.
        mCursor = database.rawQuery(strsql, new String[] {cboid});
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
        } catch (Exception ex) 
        {            
        	ex.getMessage(); 
        }
        return mCursor;
    }

    public Cursor selectUnComboConPrecioFromComboID(String cboid) throws SQLException {  // Aqui cboid es el Comboid y no el Productoid
        Cursor mCursor = null;
        String strsql = null;
        try{
        // The product id comes from functions.getProductoIDFromComboID and becomes the ProductoID
        // column of the returned row.
        String productoid = String.valueOf(functions.getProductoIDFromComboID(cboid));
        
        strsql = consultaComboConPrecio(cboid, productoid);
        mCursor = database.rawQuery(strsql, new String[] {cboid});
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
        } catch (Exception ex) 
        {            
        	ex.getMessage(); 
        }
        return mCursor;
    }
    
    
    /**
     * Builds the WHERE fragment for product search. Text that parses to a positive integer becomes
     * an exact ProductoID match; anything else is split on single spaces, and every word must
     * appear in DescripcionLarga. Example: "123" gives (Producto.ProductoID = 123), while "tubo
     * 10" gives ((DescripcionLarga LIKE '%tubo%')  AND (DescripcionLarga LIKE '%10%') ).
     */
    private String buildSqlBuscarCondicion(String buscar){
    	int codpro = 0;
    	try{
    		// Non-numeric text leaves codpro at 0; 0 and negative numbers also fail the > 0 test
    		// and are searched as words.
    		codpro = Integer.valueOf(buscar.trim());
    	}catch (Exception ex) {} 
    	
    	String resp = "";
    	if (codpro > 0){ 
    		resp = "(Producto.ProductoID = " + String.valueOf(codpro) + ") "; // busco por codigo de producto
    	}else{		// busco por las palabras claves	    			
			resp = " (";
			// Splitting on a single space means two adjacent spaces produce an empty word, whose
			// clause LIKE '%%' matches every non-null description.
			String[] claves = buscar.split(" ");
			for (int i = 0; i < claves.length; i++) {
				// Single quotes are doubled so each word stays inside its SQL string literal.
				resp = resp + "(DescripcionLarga LIKE '%" + claves[i].trim().replace("'", "''") + "%') ";
				if ((i + 1) < claves.length) {
					resp = resp + " AND ";
				}				
			}
			resp = resp + ")";
    	}
    	
    	return resp; 
    }
    
    /**
     * Searches enabled products by id or keywords through buildSqlBuscarCondicion, ordered by
     * DescripcionLarga.
     */
    public Cursor selectFamiliaConPreciosBuscar(String buscar) throws SQLException {
        buscar.toUpperCase();
        Cursor mCursor = null;
        String strsql = null;
        try{
	        String condi = buildSqlBuscarCondicion(buscar);
	        
	        // Remote mode reads only Producto and stock, with a constant zero PrecioFinal. Locally
	        // the product must have a PrecioID 1 item, and three correlated subqueries add the
	        // PrecioID 2, 3 and 4 prices as Lista1, Lista2 and Lista3, each null when the product
	        // lacks that list.
	        if (functions.getIsRemoteSqlDatabase()){ 
		        strsql = "SELECT Producto.ProductoID, Producto.MarcaID, Producto.FamiliaID, Producto.DescripcionLarga, Producto.DescripcionCorta, Producto.DescripcionExtra, Producto.Inhabilitado, Producto.UnidadesCajaMadre, Producto.UnidadesCaja, Producto.VentaPorUnidad, Producto.Ubicacion, Producto.CodigoFabrica, Producto.ProveedorID, 0000000.00 as PrecioFinal, ProductoStock.Stock " + 
					 "FROM Producto LEFT OUTER JOIN ProductoStock on Producto.ProductoID = ProductoStock.ProductoID " +
					 "WHERE " + condi +
					 " AND (Producto.Inhabilitado = 'false') ORDER BY Producto.DescripcionLarga";
	        }else{
	        	// Ademas del precio de la lista 1 trae los de las listas 2, 3 y 4 como Lista1, Lista2 y Lista3
	        	strsql = "select Producto.ProductoID, " +
	        					"Producto.MarcaID, " +  
	        	 				"Producto.FamiliaID, " +
	        	 				"Producto.DescripcionLarga, " + 
	        	 				"Producto.DescripcionCorta, " + 
	        	 				"Producto.DescripcionExtra, " + 
	        	 				"Producto.Inhabilitado, " + 
	        	 				"Producto.UnidadesCajaMadre, " + 
	        	 				"Producto.UnidadesCaja, " + 
	        	 				"Producto.VentaPorUnidad, " + 
	        	 				"Producto.Ubicacion, " + 
	        	 				"Producto.CodigoFabrica, " + 
	        	 				"Producto.ProveedorID, " + 
	        	 				"ProductoListaPrecioItem.PrecioFinal, " + 
	        	 				"ProductoStock.Stock, " +
	        	 				
	        	 				"(select plpi1.PrecioFinal " +       
	        	 				 	"FROM (Producto as p1 inner join ProductoListaPrecioItem as plpi1 on p1.ProductoID = plpi1.ProductoID) " +       
	        	 					"INNER JOIN ProductoListaPrecio as plp1 on plpi1.PrecioID = plp1.PrecioID " +       		
	        	 					"WHERE (plp1.PrecioID = 2) " + 
	        	 					"AND p1.ProductoID = Producto.ProductoID ) as Lista1, " +
	        	 				
	        	 				"(select plpi1.PrecioFinal " +       
	        	 					"FROM (Producto as p1 inner join ProductoListaPrecioItem as plpi1 on p1.ProductoID = plpi1.ProductoID) " +       
	        	 					"INNER JOIN ProductoListaPrecio as plp1 on plpi1.PrecioID = plp1.PrecioID " +       		
	        	 					"WHERE (plp1.PrecioID = 3) " + 
	        	 					"AND p1.ProductoID = Producto.ProductoID ) as Lista2, " +
	        	 					
	        	 				"(select plpi1.PrecioFinal " +       
								 	"FROM (Producto as p1 inner join ProductoListaPrecioItem as plpi1 on p1.ProductoID = plpi1.ProductoID) " +       
									"INNER JOIN ProductoListaPrecio as plp1 on plpi1.PrecioID = plp1.PrecioID " +       		
									"WHERE (plp1.PrecioID = 4) " + 
									"AND p1.ProductoID = Producto.ProductoID ) as Lista3 " +
	        	 					
	        	 				"FROM (Producto " +
								 	  "inner join ProductoListaPrecioItem on Producto.ProductoID = ProductoListaPrecioItem.ProductoID) " +
								 	  "INNER JOIN ProductoListaPrecio on ProductoListaPrecioItem.PrecioID = ProductoListaPrecio.PrecioID " +
								 	  "LEFT OUTER JOIN ProductoStock on Producto.ProductoID = ProductoStock.ProductoID " +
								"WHERE (ProductoListaPrecio.PrecioID = 1) " +
								"AND " + condi + 
								"AND (Producto.Inhabilitado = 'false') ORDER BY Producto.DescripcionLarga";	        	
				}
	        
		        // The condition is already embedded in the SQL, so no arguments are bound.
		        mCursor = database.rawQuery(strsql, null);
		        if (mCursor != null) {
		            mCursor.moveToFirst();
		        }
	        } catch (Exception ex) 
	        {            
	        	ex.getMessage(); 
    	}
        return mCursor;
    }
    
    
    /**
     * Prefix search: LIKE 'TEXT%' keeps enabled products that have a PrecioID 1 item and whose
     * DescripcionLarga starts with the text, in description order. Quotes are doubled as in
     * selectDescripciones, and an empty argument matches every such product.
     */
    public Cursor selectFamiliaConPreciosBuscarComienzo(String buscar) throws SQLException {
        String descrip = buscar.toUpperCase().replace("'", "''");
        Cursor mCursor = null;
        String strsql = null;
        try{
	        strsql = "SELECT Producto.ProductoID, Producto.MarcaID, Producto.FamiliaID, Producto.DescripcionLarga, Producto.DescripcionCorta, Producto.DescripcionExtra, Producto.Inhabilitado, Producto.UnidadesCajaMadre, Producto.UnidadesCaja, Producto.VentaPorUnidad, Producto.Ubicacion, Producto.CodigoFabrica, Producto.ProveedorID, ProductoListaPrecioItem.PrecioFinal, ProductoStock.Stock " +
			 "FROM (Producto inner join ProductoListaPrecioItem on Producto.ProductoID = ProductoListaPrecioItem.ProductoID) " +
			 "INNER JOIN ProductoListaPrecio on ProductoListaPrecioItem.PrecioID = ProductoListaPrecio.PrecioID "+
			 "LEFT OUTER JOIN ProductoStock on Producto.ProductoID = ProductoStock.ProductoID " +			 
			 "WHERE (ProductoListaPrecio.PrecioID = 1) AND (DescripcionLarga LIKE '" + descrip + "%') AND (Producto.Inhabilitado = 'false') ORDER BY Producto.DescripcionLarga";
	        
	        mCursor = database.rawQuery(strsql, null);
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
        } catch (Exception ex) 
	        {            
	        	ex.getMessage(); 
	    	}
        return mCursor;
    }
    
    /**
     * True when the family has at least one product whose Inhabilitado is exactly 'false'; returns
     * false when the count is 0 or the query throws.
     */
    public boolean familyHasProducts(int fid) throws SQLException {
    	boolean resp = false;
    	try{
        Cursor mCursor = null;
    		String strFid = String.valueOf(fid);
	        mCursor = database.rawQuery("SELECT COUNT(*) AS CantidadCodigo FROM Producto WHERE (FamiliaID = " + strFid + ") AND Producto.Inhabilitado = 'false' ", null);
            
	        // COUNT(*) always yields one row, so the count is read from column 0 and the cursor is
	        // closed here.
	        if (mCursor != null && mCursor.getCount() > 0) {
	       		mCursor.moveToFirst();
	    		int cantidaddelcursor = mCursor.getInt(0);   	     
	    		if (cantidaddelcursor > 0){
	    			resp = true;  // La familia tiene productos habilitados
	    		}
		        mCursor.close();
	        }
	        
    	} catch (Exception ex) {}
		return resp;
    }
 
    /**
     * Maps the thirteen arguments one-to-one onto the column keys, and a null argument is stored
     * as SQL NULL. insert, update and updateSync all share it, so a new column needs a parameter
     * here and in all three callers.
     */
    private ContentValues createContentValues(String productoid, String marcaid, String familiaid, String descripcionlarga, String descripcioncorta, String descripcionextra, String inhabilitado, String unidadescajamadre, String unidadescaja, String ventaporunidad, String ubicacion, String codigofabrica, String proveedorid) {
        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCTOID, productoid);
        values.put(KEY_MARCAID, marcaid);
        values.put(KEY_FAMILIAID, familiaid);
        values.put(KEY_DESCRIPCIONLARGA, descripcionlarga);
        values.put(KEY_DESCRIPCIONCORTA, descripcioncorta);
        values.put(KEY_DESCRIPCIONEXTRA, descripcionextra);
        values.put(KEY_INHABILITADO, inhabilitado);
        values.put(KEY_UNIDADESCAJAMADRE, unidadescajamadre);
        values.put(KEY_UNIDADESCAJA, unidadescaja);
        values.put(KEY_VENTAPORUNIDAD, ventaporunidad);
        values.put(KEY_UBICACION, ubicacion);
        values.put(KEY_CODIGOFABRICA, codigofabrica); 
        values.put(KEY_PROVEEDORID, proveedorid); 
        return values;
    }
}
