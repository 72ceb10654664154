/*
 * Reads and writes orders in the Pedido table and their lines in PedidoItem, joining Cliente when
 * a list needs a customer name. A caller creates the adapter with a Context and calls open()
 * before any other method, since every query uses the database field set there. Orders start with
 * Sended 0; updatePedidosRecienEnviados() flips all of them to 1, after which
 * getItemInPedidoAnterior() can find their products and deletePedidosEnviadosAnteriores() can
 * purge them. Deleting an order always removes its PedidoItem rows first; deleteMarkOnly() keeps
 * the Pedido row but zeroes its ClienteID and Total. Most select methods return cursors already
 * moved to the first row, which the caller must close.
 */
package net.quavato.vdapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class VDDatabasePedidoAdapter 
{
    public static final String KEY_PEDIDOID = "PedidoID";
    public static final String KEY_CLIENTEID = "ClienteID";
    public static final String KEY_PREFIJO = "Prefijo";
    public static final String KEY_NUMERO = "Numero";
    public static final String KEY_TOTAL = "Total";
    public static final String KEY_OBSERVACIONES = "Observaciones";
    public static final String KEY_FECHA = "Fecha";
    public static final String KEY_ENVIADO = "Enviado";
    public static final String KEY_RECIBIDO = "Recibido";
    public static final String KEY_SENDED = "Sended";
 
	private static final String DATABASE_TABLE = "Pedido";
    /**
     * Null until open() assigns it; close() relies on the dbHelper that open() creates.
     */
    private SQLiteDatabase database;
    private VDDatabase dbHelper;
    private Context context = null;
  
    public VDDatabasePedidoAdapter(Context context) 
    {
    	this.context = context;
    }

    public SQLiteDatabase getDatabase() 
    {
        return database;
    }

    
  // ---opens the database---
    public VDDatabasePedidoAdapter open() throws SQLException 
    {
        dbHelper = new VDDatabase(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }
  // ---closes the database---
    public void close() 
    {
        dbHelper.close();
    }
  // ---insert a Pedido into the database---
    public long insert(String pedidoid, String clienteid, String prefijo,  String numero, String total, String observaciones, String fecha, String enviado, String recibido, String sended) throws SQLException 
    {
        ContentValues initialValues = createContentValues(pedidoid, clienteid, prefijo, numero, total, observaciones, fecha, enviado, recibido, sended);
        return database.insert(DATABASE_TABLE, null, initialValues);
    }
  // ---update a Pedido---
	public boolean update(String pedidoid, String clienteid, String prefijo, String numero, String total, String observaciones, String fecha, String enviado, String recibido, String sended)
	{
		ContentValues updateValues = createContentValues(pedidoid, clienteid, prefijo, numero, total, observaciones, fecha, enviado, recibido, sended);
		// Rewrites all ten columns, PedidoID included, on the row whose PedidoID matches; true
		// means at least one row matched.
		return database.update(DATABASE_TABLE, updateValues, KEY_PEDIDOID + "=?", new String[] { pedidoid }) > 0;
	}

  // ---update a Pedido Cliente---
	public boolean updateCliente(String pedidoid, String clienteid)
	{
		ContentValues updateValues = createContentValuesForUpdateCliente(pedidoid, clienteid);
		// Only PedidoID, set to the value it already matches, and ClienteID are written, so the
		// other columns stay as they were.
		return database.update(DATABASE_TABLE, updateValues, KEY_PEDIDOID + "=?", new String[] { pedidoid }) > 0;
	}

  // ---update a Pedido Observaciones---
	public boolean updateObservaciones(String pedidoid, String observaciones, String total)
	{
		ContentValues updateValues = createContentValuesForUpdateObservaciones(pedidoid, observaciones, total);
		// Changes only Observaciones and Total, together with PedidoID set to the value it already
		// matches.
		return database.update(DATABASE_TABLE, updateValues, KEY_PEDIDOID + "=?", new String[] { pedidoid }) > 0;
	}

  // ---delete a Pedido
    public boolean delete(String pedidoid) 
    {
    	// Items go first so no PedidoItem rows are left pointing at a missing order; the result
    	// reflects only whether the Pedido row itself was removed.
    	database.delete("PedidoItem", KEY_PEDIDOID + "=?", new String[] { pedidoid });
        boolean resp = database.delete(DATABASE_TABLE, KEY_PEDIDOID + "=?", new String[] { pedidoid }) > 0;
        return resp;
    }
    
  // ---delete a Pedido Mark only
    public boolean deleteMarkOnly(String pedidoid) 
    {
    	database.delete("PedidoItem", KEY_PEDIDOID + "=?", new String[] { pedidoid });
    	// Keeps the Pedido row but sets ClienteID and Total to "0" and Observaciones to
    	// "Eliminado! " plus the current time; with ClienteID 0, the list queries below show that
    	// text in place of a customer name.
    	String obs = "Eliminado! " + functions.getDateTime();
		ContentValues updateValues = createContentValuesForDeleteMarkOnly(pedidoid, "0", "0", obs);
		// -Equivalent to Delete mark only
		boolean resp = database.update(DATABASE_TABLE, updateValues, KEY_PEDIDOID + "=?", new String[] { pedidoid }) > 0;
		return resp;
    }

  // ---retrieves all Pedidos---
    public Cursor selectAll()
    {
    	return database.query(DATABASE_TABLE, new String[] {KEY_PEDIDOID, KEY_CLIENTEID, KEY_PREFIJO, KEY_NUMERO, KEY_TOTAL, 
    			KEY_OBSERVACIONES, KEY_FECHA, KEY_ENVIADO, KEY_RECIBIDO, KEY_SENDED}, null, null, null, null, null);
    }

    // ---retrieves Pedidos by Sended status---
    public Cursor selectSendedStatus(String sended) throws SQLException 
    {
		// Distinct rows with the given Sended value; if none match, moveToFirst() just returns
		// false and the empty cursor is still handed back.
		Cursor mCursor = database.query(true, DATABASE_TABLE, new String[] {KEY_PEDIDOID, KEY_CLIENTEID, KEY_PREFIJO, KEY_NUMERO, KEY_TOTAL, 
				KEY_OBSERVACIONES, KEY_FECHA, KEY_ENVIADO, KEY_RECIBIDO, KEY_SENDED}, KEY_SENDED + "=?", new String[] { sended },
				null, null, null, null);
		if (mCursor != null) 
		{
			mCursor.moveToFirst();
		}
		return mCursor;
    }

// ---retrieves a particular Pedido---
  public Cursor select(String pedidoid) throws SQLException 
  {
		Cursor mCursor = database.query(true, DATABASE_TABLE, new String[] {KEY_PEDIDOID, KEY_CLIENTEID, KEY_PREFIJO, KEY_NUMERO, KEY_TOTAL, 
				KEY_OBSERVACIONES, KEY_FECHA, KEY_ENVIADO, KEY_RECIBIDO, KEY_SENDED}, KEY_PEDIDOID + "=?", new String[] { pedidoid },
				null, null, null, null);
		if (mCursor != null) 
		{
			mCursor.moveToFirst();
		}
		return mCursor;
  }
  
  // ---retrieves new Pedido number---
  public int selectNewPedidoNumero() throws SQLException 
  {
	  int resp = 0;
		// One greater than the largest Numero, e.g. a maximum of 41 gives 42; when the maximum
		// read is not above 0, the result stays 0.
		Cursor mCursor = database.rawQuery("SELECT MAX(Numero) AS Numero FROM Pedido", null);
		if (mCursor != null) 
		{
			if(mCursor.getCount() == 1)
			{
				mCursor.moveToFirst();
				int newID = mCursor.getInt(0);
				if(newID > 0)
				{
					resp = newID;
					resp ++;
				}
			}
		}
		return resp;
  }

  // ---retrieves total pedidos para resumen impreso---
  public String selectTotalImportePedidosParaResumenImpreso() throws SQLException 
  {
	  	String resp = "";
		// The aggregate comes back as one row, read as a string; the result is empty only when the
		// row count is not 1.
		Cursor mCursor = database.rawQuery("SELECT SUM(Total) AS Total FROM Pedido", null);
		if (mCursor != null) 
		{
			if(mCursor.getCount() == 1)
			{
				mCursor.moveToFirst();
				resp = mCursor.getString(0);
				mCursor.close();
			}
		}
	return resp;
  }

  // ---retrieves pedidos para resumen impreso---
  public Cursor selectPedidosParaResumenImpreso() throws SQLException 
  {
		// The inner join drops orders with no matching Cliente row, such as those marked deleted
		// with ClienteID 0, unless a Cliente with id 0 exists; String.format gets no arguments, so
		// the text is used as written.
		String sq = String.format("select p.clienteid, p.prefijo, p.numero, p.total, p.observaciones, p.fecha, c.razonsocial from pedido p inner join cliente c on p.clienteid = c.clienteid order by p.numero");
		Cursor mCursor = database.rawQuery(sq, null);
		if (mCursor != null) 
		{
			if(mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();
			}
		}
		return mCursor;
  }

  // ---retrieves Pedidos for Grilla listview---
  public Cursor selectAllForListView() throws SQLException
	{
		// Only orders not yet sent; the left join keeps orders without a Cliente match, and for
		// ClienteID 0 the Observaciones text takes the RazonSocial column.
		Cursor mCursor = database.rawQuery("SELECT Pedido.PedidoID, Pedido.ClienteID, Pedido.Numero, Pedido.Prefijo, Pedido.Total, Pedido.Fecha, " +
								 "CASE Pedido.ClienteID WHEN 0 THEN Pedido.Observaciones ELSE Cliente.RazonSocial END AS RazonSocial " +
								 "FROM Pedido LEFT JOIN Cliente ON Pedido.ClienteID = Cliente.ClienteID " +
								 "WHERE Pedido.Sended = 0", null);
	     if (mCursor != null) 
	     {
	         mCursor.moveToFirst();
	     }
	     return mCursor;
	}
  
  // ---check Pedidos for items---
  public boolean getExistenPedidosItems() throws SQLException 
  {
	boolean resp = false;
	// True when at least one order has at least one PedidoItem row; orders without items never
	// reach the join result.
	Cursor mCursor = database.rawQuery("SELECT Pedido.PedidoID FROM Pedido INNER JOIN PedidoItem ON Pedido.PedidoID = PedidoItem.PedidoID", null);
	if (mCursor != null) 
	{
	    if(mCursor.getCount() >= 1)
	    {
	    	resp = true;
	    }
	}
	mCursor.close();
	return resp;
  }

  public Cursor selectAllForSettingsDataItemsListView() throws SQLException
  	{
    	// The left joins keep orders that have no items, and COUNT of the null item ids gives 0
    	// for them, e.g. an order with three lines shows cantidaditems 3.
    	String sql = String.format("SELECT pedido.pedidoid, pedido.clienteid, pedido.prefijo, pedido.numero, pedido.fecha, CASE pedido.clienteid WHEN 0 THEN pedido.observaciones ELSE cliente.razonsocial END AS nombre, COUNT(pedidoitem.pedidoitemid) cantidaditems FROM (pedido LEFT OUTER JOIN pedidoitem ON pedido.pedidoid = pedidoitem.pedidoid) LEFT OUTER JOIN cliente ON pedido.clienteid = cliente.clienteid GROUP BY pedido.pedidoid, pedido.clienteid, pedido.prefijo, pedido.numero, pedido.fecha, cliente.razonsocial , pedido.observaciones ORDER BY pedido.numero");
  			Cursor mCursor = database.rawQuery(sql, null);
  	         if (mCursor != null) 
  	         {
  	             mCursor.moveToFirst();
  	         }
  	         return mCursor;
  	}

    public Cursor selectCodesForSettingsDataItemsListView() throws SQLException
    {
    	Cursor mCursor = null;
    	
    	try
    	{
	    	// If the query throws, the exception is caught and the returned cursor may be null, so
	    	// callers must check it.
	    	String sql = "SELECT pedido.pedidoid, pedido.clienteid, count(pedidoitem.pedidoitemid) cantidaditems FROM pedido LEFT OUTER JOIN pedidoitem ON pedido.pedidoid = pedidoitem.pedidoid GROUP BY pedido.pedidoid, pedido.clienteid ORDER BY pedido.pedidoid";
	    	mCursor = database.rawQuery(sql, null);
	        if (mCursor != null) 
	        {
	            mCursor.moveToFirst();
	        }
    	}
    	catch(Exception ex)
    	{
    		String s = ex.getMessage();
    	}
        return mCursor;
    }
    
    // ---checks whether the product was in a previously sent Pedido of the Cliente---
    public boolean getItemInPedidoAnterior(String pid, String cid) throws SQLException 
    {
  	  boolean resp = false;
  	  // Product and client ids are bound as arguments; only orders already marked Sended 1 are
  	  // searched.
  	  Cursor mCursor = database.rawQuery("SELECT Pedido.PedidoID FROM Pedido INNER JOIN PedidoItem ON Pedido.PedidoID = PedidoItem.PedidoID " +
  	      															       "WHERE (PedidoItem.ProductoID = ?) AND (Pedido.ClienteID = ?) " + 
  	      															       		"AND (Pedido.Sended = 1) ", new String[] { pid, cid });
  	  
  	  if (mCursor != null) 
  	  {
  		  if(mCursor.getCount() >= 1)
  		  {
  	    	resp = true;
  	  	  }
  	  }
  	  mCursor.close();
  	  return resp;
    }

    public boolean deletePedidosEnviadosAnteriores() throws SQLException 
    {
  	  boolean resp = false;
  	  // The join yields one row per item, so an order with three items is visited three times and
  	  // the later deletes match nothing; sent orders with no items are never returned and so are
  	  // kept. The result is true only when at least one row was found.
  	  Cursor mCursor = database.rawQuery("SELECT Pedido.PedidoID FROM Pedido INNER JOIN PedidoItem ON Pedido.PedidoID = PedidoItem.PedidoID " +
									      "WHERE (Pedido.Sended = 1) ", null);
  	  if (mCursor != null) 
  	  {
  		  if(mCursor.getCount() >= 1)
  		  {
            mCursor.moveToFirst();
  			do
  			{
  				int pedidoid = mCursor.getInt(0);
  				database.delete("PedidoItem", KEY_PEDIDOID + "=" + String.valueOf(pedidoid), null);
  				database.delete(DATABASE_TABLE, KEY_PEDIDOID + "=" + String.valueOf(pedidoid), null);
  	        } 
	  		while (mCursor.moveToNext());
	  		resp = true;
  		}
  	  }
  	  mCursor.close();
  	  return resp;
    }
    
	  // ---Delete de todos los pedidos---
	    public boolean deleteAll()  throws SQLException 
	    {
	    	boolean resp = true;
	        // Items are removed before orders, and only rows whose PedidoID is not 0 are touched;
	        // the method returns true regardless of how many rows went.
	        database.delete("PedidoItem", KEY_PEDIDOID + " != 0", null);
	        database.delete(DATABASE_TABLE, KEY_PEDIDOID + " != 0", null);
	        return resp;
	    }
    
  // ---update a Pedido List for Sended---
	public boolean updatePedidosRecienEnviados()
	{
		ContentValues updateValues = createContentValuesForUpdatePedidosRecienEnviados();
		// Marks every order still at Sended 0 as sent; returns false when there was none to mark.
		return database.update(DATABASE_TABLE, updateValues, KEY_SENDED + "= 0", null) > 0;
	}
	
    private ContentValues createContentValuesForDeleteMarkOnly(String pedidoid, String clienteid, String total, String observaciones) 
	{
        // The four columns deleteMarkOnly() overwrites; Prefijo, Numero, Fecha and the status
        // columns keep their values.
        ContentValues values = new ContentValues();
        values.put(KEY_PEDIDOID, pedidoid);
        values.put(KEY_CLIENTEID, clienteid);
        values.put(KEY_TOTAL, total);
        values.put(KEY_OBSERVACIONES, observaciones);
        return values;
    }

    private ContentValues createContentValuesForUpdateCliente(String pedidoid, String clienteid) 
	{
        ContentValues values = new ContentValues();
        values.put(KEY_PEDIDOID, pedidoid);
        values.put(KEY_CLIENTEID, clienteid);
        return values;
    }

    private ContentValues createContentValuesForUpdateObservaciones(String pedidoid, String observaciones, String total) 
	{
        ContentValues values = new ContentValues();
        values.put(KEY_PEDIDOID, pedidoid);
        values.put(KEY_OBSERVACIONES, observaciones);
        values.put(KEY_TOTAL, total);
        return values;
    }
    
    private ContentValues createContentValuesForUpdatePedidosRecienEnviados() 
	{
        ContentValues values = new ContentValues();
        values.put(KEY_SENDED, "1");
        return values;
    }
    
    private ContentValues createContentValues(String pedidoid, String clienteid, String prefijo,  String numero, String total, String observaciones, String fecha, String enviado, String recibido, String sended) 
    {
        // Full set of ten columns shared by insert() and update(), so both write every field,
        // including Sended, from the caller's strings.
        ContentValues values = new ContentValues();
        values.put(KEY_PEDIDOID, pedidoid);
        values.put(KEY_CLIENTEID, clienteid);
        values.put(KEY_PREFIJO, prefijo);
        values.put(KEY_NUMERO, numero);
        values.put(KEY_TOTAL, total);
        values.put(KEY_OBSERVACIONES, observaciones);
        values.put(KEY_FECHA, fecha);
        values.put(KEY_ENVIADO, enviado);
        values.put(KEY_RECIBIDO, recibido);
        values.put(KEY_SENDED, sended);
        return values;
    }
}
