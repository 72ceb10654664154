/*
 * Represents one amount a cobro puts on a sale, or on no sale (ventaID 0) as an advance, and
 * stores it through the cobro-item database adapter. An item is either built from values or loaded
 * by its ID. save() opens the adapter, inserts a row while the ID is still 0, then writes every
 * field and closes the adapter again. Each database use opens and closes its own adapter, so no
 * connection is kept between calls.
 */
package net.quavato.vdapp;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public class CobroItemClass {

	private long cobroItemID;
	private int cobroID;				
	private int ventaID;				// de la venta
    private float importe=0;

	private int cobranzaID;
	private int vendedorID;	

	
	private Context context;
	
	private VDDatabaseCobroItemAdapter cobroItemDB;
	
	
	/**
	 * Leaves context unset, so an item built this way has no context for save() to open the
	 * adapter with.
	 */
	public CobroItemClass(long cItemID, int cID, int vID, int cbzaID,  float imp, int vendID)
	{
		cobroItemID = cItemID;
		cobroID = cID;
		ventaID = vID;
		importe = imp;
		cobranzaID = cbzaID;
		vendedorID = vendID;
	}

	
	public CobroItemClass(long cItemID, int cID, int vID, int cbzaID,  float imp, int vendID, Context cntx)
	{
		cobroItemID = cItemID;
		cobroID = cID;
		ventaID = vID;
		importe = imp;
		cobranzaID = cbzaID;
		vendedorID = vendID;
		context = cntx;		
	}
	
	
	/**
	 * Loads the fields from the row with this ID: column 0 is the ID itself and columns 1 to 4 are
	 * cobroID, ventaID, importe and cobranzaID. If the query does not return exactly one row,
	 * those fields stay at their defaults of 0.
	 */
	public CobroItemClass(long cItemID, Context cntx)
	{
		cobroItemID = cItemID;
		context = cntx;
		
		openDatabases();
		Cursor ci = cobroItemDB.select(String.valueOf(cobroItemID));
		
		if (ci!=null && ci.getCount()==1)
		{
			ci.moveToFirst();
			cobroID = ci.getInt(1);
			ventaID = ci.getInt(2);
			importe = ci.getFloat(3);
			cobranzaID = ci.getInt(4);
		}
		ci.close();
		
		closeDatabases();
	}

	
	public boolean save()
	{
		boolean resp = false;
		
		try{
			
			openDatabases();
			long newitem = 0;
			// An ID of 0 means the row is not stored yet, so addNew creates it first, the item
			// keeps that ID, and update then writes every field onto it.
			if (cobroItemID == 0)
				newitem = cobroItemID = cobroItemDB.addNew(vendedorID, cobroID, ventaID);
			else
				newitem = cobroItemID;
				
			
			String cobroitemid = String.valueOf(newitem); 
			String cobroid = String.valueOf(cobroID);
			String ventaid = String.valueOf(ventaID);
			String cimporte = String.valueOf(importe);
			String cobranzaid = String.valueOf(cobranzaID);
				
			// Every field is passed as text. resp is true only when the adapter reports that the
			// update succeeded, and any exception is logged and leaves it false.
			if (cobroItemDB.update(cobroitemid, cobroid, ventaid, cimporte, cobranzaid))
				 resp = true;
		    
		}
		catch (Exception ex)
		{
			Log.e("CobroItemClass", "save failed", ex);
		}
		finally
		{
			closeDatabases();
		}

		return resp;
	}
	
	
	public long getCobroItemID()
	{
		return cobroItemID;
	}

	public int getCobroID()
	{
		return cobroID;
	}	

	public int getVentaID()
	{
		return ventaID;
	}
	
	
    public float getImporte()
    {
    	return importe;
    }
	

	public int getCobranzaID()
	{
		return cobranzaID;
	}
	
	public void setCobroItemID(long itemID)
	{
		cobroItemID = itemID;
	}
	
    public void setCobroID(int cID)
    {
    	cobroID = cID;
    }
    
    public void setVentaID(int vID)
    {
    	ventaID = vID;
    }
    
    public void setImporte(float imp)
    {
    	importe = imp;
    }
    
    public void setCobranzaID(int cbzaID)
    {
    	cobranzaID = cbzaID; 
    }
	
	private void openDatabases()
	{
		cobroItemDB = new VDDatabaseCobroItemAdapter(context);
		cobroItemDB.open();
		
	}
	
	private void closeDatabases()
	{
		cobroItemDB.close();
	}

	

}
