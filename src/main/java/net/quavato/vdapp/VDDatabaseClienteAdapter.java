/*
 * Reads and writes client rows in the Cliente table of the SQLite database that VDDatabase opens.
 * open() must run before any other call, because it sets the database field that every query and
 * write uses; close() releases the helper. Writes pass through createContentValues, so insert,
 * update and the update-or-insert sync method all write the same thirteen columns. Read methods
 * return cursors already moved to the first row, except selectAll,
 * selectAllRazonSocialClienteIDForSearch and the single-client helpers. The cobro searches join
 * each client to Venta and CobroItem so that each result row carries that client's total balance
 * and total collected.
 */
package net.quavato.vdapp;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class VDDatabaseClienteAdapter {
	
    /**
     * Column names shared by the ContentValues builders and every query below; the raw SQL queries
     * prefix them with the table name.
     */
    public static final String KEY_CLIENTEID = "ClienteID";
    public static final String KEY_RAZONSOCIAL = "RazonSocial";
    public static final String KEY_CUIT = "CUIT";
    public static final String KEY_DOMICILIO = "Domicilio";
    public static final String KEY_TELEFONO = "Telefono";
    public static final String KEY_TIPORESPONSABLE = "TipoResponsable";
    public static final String KEY_LISTAID = "ListaID";
    public static final String KEY_ZONAID = "ZonaID";
    public static final String KEY_SECCIONID = "SeccionID";
    public static final String KEY_DIASVISITA = "DiasVisita";
    public static final String KEY_INHABILITADO = "Inhabilitado";
    public static final String KEY_LAT = "Lat";
    public static final String KEY_LNG = "Lng";

    private static final String DATABASE_TABLE = "Cliente";

    /**
     * Kept only so that open() can build the helper later.
     */
    private Context context;
    
    private VDDatabase dbHelper;

    /**
     * Null until open() runs, so calling any other method first throws a NullPointerException.
     */
    private SQLiteDatabase database;

    public VDDatabaseClienteAdapter(Context context) {
        this.context = context;
    }

      /**
       * Each call creates a new VDDatabase helper and replaces the previous one, so pair each
       * open() with one close().
       */
      public VDDatabaseClienteAdapter open() throws SQLException {
       dbHelper = new VDDatabase(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
       dbHelper.close();
    }
  
    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, so "> 0" turns that result
     * into success or failure.
     */
    public boolean insert(String clienteid, String razonsocial, String cuit, String domicilio,
    		String telefono, String tiporesponsable, String listaid, String zonaid, String seccionid, String diasvisita, String inhabilitado, String lat, String lng) throws SQLException {
        ContentValues initialValues = createContentValues(clienteid , razonsocial, cuit, domicilio, telefono, tiporesponsable, listaid, zonaid, seccionid, diasvisita, inhabilitado, lat, lng);
        return database.insert(DATABASE_TABLE, null, initialValues) > 0;
    }  
    
    /**
     * Matches on ClienteID and also writes that ID back unchanged, since the builder includes it;
     * returns false when no row has that ID.
     */
    public boolean update(String clienteid, String razonsocial, String cuit, String domicilio,
    		String telefono, String tiporesponsable, String listaid, String zonaid, String seccionid, String diasvisita, String inhabilitado, String lat, String lng) throws SQLException {
        ContentValues updateValues = createContentValues(clienteid, razonsocial, cuit, domicilio, telefono, tiporesponsable, listaid, zonaid, seccionid, diasvisita, inhabilitado, lat, lng);
        return database.update(DATABASE_TABLE, updateValues, KEY_CLIENTEID + "=?", new String[] {clienteid}) > 0;
    }
    
    /**
     * Update-or-insert: tries the update first and inserts the same values only when no row
     * matched. For example, an unseen ClienteID "42" updates 0 rows, so it is inserted and the
     * result is the insert's success.
     */
    public boolean updateSync(String clienteid, String razonsocial, String cuit, String domicilio,
    		String telefono, String tiporesponsable, String listaid, String zonaid, String seccionid, String diasvisita, String inhabilitado, String lat, String lng) throws SQLException {
        ContentValues updateValues = createContentValues(clienteid, razonsocial, cuit, domicilio, telefono, tiporesponsable, listaid, zonaid, seccionid, diasvisita, inhabilitado, lat, lng);
        Boolean resp = database.update(DATABASE_TABLE, updateValues, KEY_CLIENTEID + "=?", new String[] {clienteid}) > 0;
        if(!resp){
        	resp = database.insert(DATABASE_TABLE, null, updateValues) > 0;
        }
        return resp;
    }

    /**
     * True only if at least one row with that ClienteID was removed.
     */
    public boolean delete(String clienteid) {
        return database.delete(DATABASE_TABLE, KEY_CLIENTEID + "=?", new String[] {clienteid}) > 0;
    }

    /**
     * Returns only enabled clients (Inhabilitado = 0), in no set order, with the cursor left
     * before the first row.
     */
    public Cursor selectAll() {
        return database.query(DATABASE_TABLE, new String[] {KEY_CLIENTEID, KEY_RAZONSOCIAL,
        		KEY_CUIT, KEY_DOMICILIO, KEY_TELEFONO, KEY_TIPORESPONSABLE,
        		KEY_LISTAID, KEY_ZONAID, KEY_SECCIONID, KEY_DIASVISITA, KEY_INHABILITADO, KEY_LAT, KEY_LNG}, KEY_INHABILITADO + " = 0", null, null, null, null);
    }

    
    /**
     * A zona of 0 or less means all zones. Because zona is an int, it is joined into the SQL text,
     * so zona 3 adds " AND ZonaID = 3".
     */
    public Cursor selectAllRazonSocialClienteIDForSearch(int zona) {
    	String filtrozona = "";
    	if(zona > 0) filtrozona = " AND " + KEY_ZONAID + " = " + zona; 
        return database.query(DATABASE_TABLE, new String[] {KEY_CLIENTEID, KEY_RAZONSOCIAL, KEY_DOMICILIO, KEY_LISTAID}, KEY_INHABILITADO + " = 0" + filtrozona, null, null, null, KEY_RAZONSOCIAL);
    }
    
    /**
     * Searches enabled clients. A positive whole number in txt is looked up as an exact ClienteID.
     * Any other text is split on spaces, and every word must appear in RazonSocial.
     */
    public Cursor selectFilteredForSearch(String txt, int zona) throws SQLException {
    	String filtrozona = "";
    	if(zona > 0) filtrozona = " AND (" + KEY_ZONAID + " = " + zona + ") ";
    	String filtronombre = "";
    	List<String> likeArgs = new ArrayList<String>();
    	Cursor mCursor = null;

      	// Text that does not parse as an int leaves num at 0, so it falls through to the name
      	// search; so do "0" and negative numbers.
      	int num = 0;
    	try{
    		num = Integer.valueOf(txt);
    	}catch (Exception ex) { 
          	// not a number: search by name
    	}
    	if(num <= 0){
    		String sql = "";
			// Splitting on single spaces gives empty words for doubled spaces, which become "%%"
			// and match any non-null name. An empty txt gives one empty word. A txt of only spaces
			// gives no words at all, which is the only way to reach the else branch.
			String[] palabras = txt.split(" ");
			if(palabras.length > 0){
				filtronombre = " AND (";
				for (int i = 0; i < palabras.length; i++) {
					// One placeholder per word, ANDed together. "san juan" becomes " AND
					// ((Cliente.RazonSocial LIKE ?) AND (Cliente.RazonSocial LIKE ?)) " with the
					// arguments "%san%" and "%juan%".
					filtronombre = filtronombre + "(" + DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_RAZONSOCIAL + " LIKE ?)";
					likeArgs.add("%" + palabras[i].trim() + "%");
					if(i < (palabras.length -1 ) ){
						filtronombre = filtronombre + " AND ";
					}
				}
				filtronombre = filtronombre + ") ";
			} else {
				filtronombre = "AND (" + DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_RAZONSOCIAL + " LIKE ?) ";
				likeArgs.add("%" + txt + "%");
			}
    		 sql = "SELECT DISTINCT " + DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID
    			+ ", " + DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_RAZONSOCIAL
    			+ ", " + DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_DOMICILIO
    			+ ", " + DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_LISTAID
    				+ " FROM " + DATABASE_TABLE
    				+ " WHERE (" + KEY_INHABILITADO + " = 0) "
    				+ filtronombre + filtrozona
    				+ " ORDER BY " + DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_RAZONSOCIAL;
    		// The arguments are bound in the order the placeholders were appended; filtrozona adds
    		// no placeholders, so the two lists stay aligned.
    		mCursor = database.rawQuery(sql, likeArgs.toArray(new String[0]));
    	}else{
            // The ID branch binds txt itself as the only argument and returns the same four
            // columns as the name branch.
            mCursor = database.query(DATABASE_TABLE, new String[] {KEY_CLIENTEID, KEY_RAZONSOCIAL, KEY_DOMICILIO, KEY_LISTAID}, KEY_CLIENTEID + " = ? AND " + KEY_INHABILITADO + " = 0" + filtrozona, new String[] {txt}, null, null, KEY_RAZONSOCIAL);
    	}
        // Moving to the first row lets callers read the first match at once; an empty result stays
        // empty, and moveToFirst just returns false.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    /**
     * Lists each distinct ZonaID used by enabled clients, skipping 0, in ascending order. If the
     * query throws, the exception is dropped and null is returned.
     */
    public Cursor selectZonas() throws SQLException {
    	Cursor mCursor = null;
    	try{
    		String sql = "SELECT DISTINCT " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_ZONAID
    			+ " FROM " +  DATABASE_TABLE
				+ " WHERE (" + KEY_INHABILITADO + " = 0)"
    			+ " AND (" + DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_ZONAID + " != 0)"
    			+ " ORDER BY " + DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_ZONAID;
    		mCursor = database.rawQuery(sql, null);
    		if(mCursor != null) mCursor.moveToFirst();
    	}catch(Exception ex){
    		ex.getMessage();
    	}
        return mCursor;
    }
    
    public boolean updateCoords(String cid, String lat, String lng) throws SQLException {
        ContentValues updateValues = createContentValuesUpdateCoords(cid, lat, lng);
        return database.update(DATABASE_TABLE, updateValues, KEY_CLIENTEID + "=?", new String[] {cid}) > 0;
    }
    
    /**
     * Returns enabled clients whose Lat and Lng are non-zero, non-blank and non-zero after a cast
     * to decimal, with a "peds" order count. The left outer join keeps clients without orders, and
     * COUNT(Pedido.PedidoID) ignores the NULLs that join produces, so those clients get 0. Returns
     * null on any exception.
     */
    public Cursor selectCoords() throws SQLException{
    	Cursor mCursor = null;
    	try{
    		String sql = "SELECT DISTINCT " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_RAZONSOCIAL
    			+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_LAT
    			+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_LNG
    			+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID
    			+ ", COUNT(Pedido.PedidoID) AS peds"
    			+ " FROM " +  DATABASE_TABLE + " left outer join Pedido ON "  + DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID + " = pedido.ClienteID"
				+ " WHERE (" +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_INHABILITADO + " = 0)"
				+ " AND " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_LAT + " != 0"
				+ " AND " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_LNG + " != 0"
				+ " AND LTRIM(RTRIM("  +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_LAT + ")) != ''"
				+ " AND LTRIM(RTRIM("  +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_LNG + ")) != ''"
				+ " AND CAST(" +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_LAT + " AS decimal) != 0"
				+ " AND CAST(" +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_LNG + " AS decimal) != 0"
				+ " GROUP BY " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_RAZONSOCIAL
				+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_LAT
				+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_LNG
				+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID
				+ " ";
    		mCursor = database.rawQuery(sql, null);
    		if(mCursor != null) mCursor.moveToFirst();
    	}catch(Exception ex){
    		ex.getMessage();
    	}
        return mCursor;
    }
    
    /**
     * Overload that answers whether the given client has at least one Pedido row. An unknown
     * client yields no row, and any exception yields false.
     */
    public boolean selectCoords(int cliid) throws SQLException{
    	boolean resp = false;
    	try{
    		String sql = "SELECT " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID
    			+ ", COUNT(Pedido.PedidoID) AS peds"
    			+ " FROM " +  DATABASE_TABLE + " left outer join Pedido ON "  + DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID + " = pedido.ClienteID"
				+ " WHERE (" +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID + " = " + cliid + ")"
				+ " GROUP BY " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID
				+ " ";
    		Cursor mCursor = database.rawQuery(sql, null);
    		if(mCursor != null) {
    			if(mCursor.moveToFirst()){
    				// Column 1 is the "peds" count; column 0 is ClienteID.
    				int cantidadPedidos = mCursor.getInt(1);
    				if(cantidadPedidos > 0)
    					resp = true;
    			}
    			mCursor.close();
    		}
    	}catch(Exception ex){
    		ex.getMessage();
    	}
        return resp;
    }
    
    /**
     * Gives the client's ListaID as an int, or 1 when the client is not found, when more than one
     * row matches, or when reading or parsing fails.
     */
    public int selectClienteListaPrecioID(int cliid) throws SQLException{
    	int resp = 1;
    	try{
    		String sql = "SELECT " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_LISTAID
    			+ " FROM " +  DATABASE_TABLE
				+ " WHERE (" +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID + " = " + String.valueOf(cliid) + ") "
				;
    		Cursor mCursor = database.rawQuery(sql, null);
    		// Only an exactly-one-row result overrides the default of 1.
    		if(mCursor != null && mCursor.getCount() == 1) {
    			mCursor.moveToFirst();
    			resp = Integer.valueOf(mCursor.getString(0));
    		}
    		mCursor.close();
    	}catch(Exception ex){
    		ex.getMessage();
    	}
        return resp;
    }
    
    /* COBROS */		    		
    public Cursor selectFilteredForSearchForCobro(String txt, int zona) throws SQLException {
    	// Same input rules as selectFilteredForSearch, but only clients with at least one Venta
    	// row are returned, each with summed Saldo and Cobrado. Any exception leaves mCursor null,
    	// so callers can get null.
    	Cursor mCursor = null;
    	String filtrozona = "";
    	String filtronombre = "";
    	List<String> likeArgs = new ArrayList<String>();
    	// ZonaID is qualified with the table name here because the query also reads the joined
    	// Venta and CobroItem sources.
    	if(zona > 0) filtrozona = " AND (" + DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_ZONAID + " = " + zona + ") ";
    	int num = 0;
    	try{
    		num = Integer.valueOf(txt);
    	}catch (Exception ex) { 
          	// not a number: search by name
    	}
    	try{
	    	if(num <= 0){
				String sql = "";
				String[] palabras = txt.split(" ");
				if(palabras.length > 0){
					filtronombre = " AND (";
					for (int i = 0; i < palabras.length; i++) {
						filtronombre = filtronombre + "(" + DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_RAZONSOCIAL + " LIKE ?)";
						likeArgs.add("%" + palabras[i].trim() + "%");
						if(i < (palabras.length -1 ) ){
							filtronombre = filtronombre + " AND ";
						}
					}
					filtronombre = filtronombre + ") ";
				} else {
					filtronombre = " AND (" + DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_RAZONSOCIAL + " LIKE ?) ";
					likeArgs.add("%" + txt + "%");
				}
				// The inner join keeps only clients with sales. CobroItem is first summed per
				// VentaID, so each Venta joins to at most one row and its Saldo is not counted
				// twice. SUM over only NULLs gives NULL, so the CASE on COUNT returns 0 for a
				// client with no collections.
				sql = "SELECT " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID
					+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_RAZONSOCIAL
					+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_DOMICILIO
					+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_LISTAID
       			+ ", SUM(Venta.Saldo) AS Saldo"
	        	+ ", ((CASE COUNT(CobroItem.Importe) WHEN 0 THEN 00000000.0000 ELSE SUM(CobroItem.Importe) END) ) AS Cobrado"
		        + " FROM (" +  DATABASE_TABLE
					+ " INNER JOIN Venta ON " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID + " = Venta.ClienteID"
					+ ")"
					+ " LEFT OUTER JOIN (SELECT VentaID, SUM(Importe) AS Importe FROM CobroItem GROUP BY VentaID) CobroItem ON Venta.VentaID = CobroItem.VentaID"
					+ " WHERE (" + KEY_INHABILITADO + " = 0) "
					+ filtrozona + filtronombre
					+ "GROUP BY " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID
					+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_RAZONSOCIAL
					+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_DOMICILIO
					+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_LISTAID 
					+ " ORDER BY " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_RAZONSOCIAL
					;
	    		mCursor = database.rawQuery(sql, likeArgs.toArray(new String[0]));
	    	}else{
				// A positive number is a ClienteID lookup within the zone.
				String sql = "SELECT " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID
					+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_RAZONSOCIAL
					+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_DOMICILIO
					+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_LISTAID
       			+ ", SUM(Venta.Saldo) AS Saldo"
	        	+ ", ((CASE COUNT(CobroItem.Importe) WHEN 0 THEN 00000000.0000 ELSE SUM(CobroItem.Importe) END) ) AS Cobrado"
		        + " FROM (" +  DATABASE_TABLE
					+ " INNER JOIN Venta ON " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID + " = Venta.ClienteID"
					+ ")"
					+ " LEFT OUTER JOIN (SELECT VentaID, SUM(Importe) AS Importe FROM CobroItem GROUP BY VentaID) CobroItem ON Venta.VentaID = CobroItem.VentaID"
					+ " WHERE (" + KEY_INHABILITADO + " = 0) AND (" + DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID + " = ?) "
					+ filtrozona
					+ "GROUP BY " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID
					+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_RAZONSOCIAL
					+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_DOMICILIO
					+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_LISTAID 
					+ " ORDER BY " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_RAZONSOCIAL
					;
	    		mCursor = database.rawQuery(sql, new String[] {txt});
	    	}
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
    	}catch(Exception ex){
    		ex.getMessage();
    	}
        return mCursor;
    }
    /**
     * Lists every enabled client with sales, optionally in one zone, with the same Saldo and
     * Cobrado totals and order as the cobro search.
     */
    public Cursor selectAllRazonSocialClienteIDForSearchForCobro(int zona){
    	Cursor mCursor = null;
    	try{
        	String filtrozona = "";
        	// No leading space is needed, because the WHERE clause before it ends in ") ".
        	if(zona > 0) filtrozona = "AND (" + DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_ZONAID + " = " + zona + ") ";
			String sql = "SELECT " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID
				+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_RAZONSOCIAL
				+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_DOMICILIO
				+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_LISTAID
       			+ ", SUM(Venta.Saldo) AS Saldo"
	        	+ ", ((CASE COUNT(CobroItem.Importe) WHEN 0 THEN 00000000.0000 ELSE SUM(CobroItem.Importe) END) ) AS Cobrado"
		        + " FROM (" +  DATABASE_TABLE
					+ " INNER JOIN Venta ON " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID + " = Venta.ClienteID"
					+ ")"
					+ " LEFT OUTER JOIN (SELECT VentaID, SUM(Importe) AS Importe FROM CobroItem GROUP BY VentaID) CobroItem ON Venta.VentaID = CobroItem.VentaID"
					+ " WHERE (" + KEY_INHABILITADO + " = 0) "
					+ filtrozona
					+ "GROUP BY " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_CLIENTEID
					+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_RAZONSOCIAL
					+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_DOMICILIO
					+ ", " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_LISTAID + " ORDER BY " +  DATABASE_TABLE + "." + VDDatabaseClienteAdapter.KEY_RAZONSOCIAL;
    		mCursor = database.rawQuery(sql, null);
    		if(mCursor != null) mCursor.moveToFirst();
    	}catch(Exception ex){
    		ex.getMessage();
    	}
         return mCursor;
    }
    
    /**
     * Looks up one client by ClienteID, with all thirteen columns. The cursor is moved to the
     * first row, so an unknown ID gives an empty cursor.
     */
    public Cursor select(String clienteid) throws SQLException {

        Cursor mCursor =database.query(true, DATABASE_TABLE, new String[] {KEY_CLIENTEID, KEY_RAZONSOCIAL, KEY_CUIT, KEY_DOMICILIO, KEY_TELEFONO, KEY_TIPORESPONSABLE, KEY_LISTAID, KEY_ZONAID, KEY_SECCIONID, KEY_DIASVISITA, KEY_INHABILITADO, KEY_LAT, KEY_LNG}, KEY_CLIENTEID + "=?", new String[] {clienteid}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Puts every column, including the key. A null argument stores SQL NULL, so a partial update
     * would blank the fields it did not pass.
     */
    private ContentValues createContentValues(String clienteid, String razonsocial, String cuit, String domicilio,
    		String telefono, String tiporesponsable, String listaid, String zonaid, String seccionid, String diasvisita, String inhabilitado, String lat, String lng) {
        ContentValues values = new ContentValues();
        values.put(KEY_CLIENTEID, clienteid);
        values.put(KEY_RAZONSOCIAL, razonsocial);
        values.put(KEY_CUIT, cuit);
        values.put(KEY_DOMICILIO, domicilio);
        values.put(KEY_TELEFONO, telefono);
        values.put(KEY_TIPORESPONSABLE, tiporesponsable);
        values.put(KEY_LISTAID, listaid);
        values.put(KEY_ZONAID, zonaid);
        values.put(KEY_SECCIONID, seccionid);
        values.put(KEY_DIASVISITA, diasvisita);
        values.put(KEY_INHABILITADO, inhabilitado);
        values.put(KEY_LAT, lat);
        values.put(KEY_LNG, lng);
        return values;
    }
    
    /**
     * Sets only ClienteID (rewritten to the same value by updateCoords) and the two coordinates,
     * leaving the other columns untouched.
     */
    private ContentValues createContentValuesUpdateCoords(String cid, String lat, String lng) {
        ContentValues values = new ContentValues();
        values.put(KEY_CLIENTEID, cid);
        values.put(KEY_LAT, lat);
        values.put(KEY_LNG, lng);
        return values;
    }
   
}
