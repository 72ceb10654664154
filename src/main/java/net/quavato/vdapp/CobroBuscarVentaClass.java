/*
 * Holds one row of the sales list used when applying a payment: a sale's document data, its total,
 * the amount this payment puts on it, and its balance before and after. The list adapter reads
 * these through the getters. getDescripcionCompleta builds the row's headline text and picks
 * between a sale, an advance and an empty list by which IDs and amounts are non-zero.
 */
package net.quavato.vdapp;

import java.util.Date;

public class CobroBuscarVentaClass {

	
	/**
	 * Set true by the list code when the current cobro already holds an item for this sale.
	 */
	private boolean esItem;				// se grabo un item de este en el cobro?
	private int clienteID;
	private int ventaID;				// de la venta
    private Date fecha;				    		// fecha de la venta
	private String tipoComprobante;			//tipo de comprobante
	private int prefijo;					// Prefijo de Factura
	private int numero;					// Numero de Factura
	private float total;					// Total Venta
	private float cobrado;				// cobro aplicado
	/**
	 * Balance before this cobro's amount is taken off; saldonew is this minus cobrado when the
	 * cobro has an item for the sale, and equal to it otherwise.
	 */
	private float saldoold;						// Saldo de la venta
	private float saldonew;						// Saldo de la venta
	private int cobranzaID;
	private int vendedorID;
	private int cobradorID;	
	
	public boolean getEsItem()
	{
		return esItem;
	}
	
	public void setEsItem(boolean ei)
	{
		esItem = ei;
	}
	
	public int getClienteID()
	{
		return clienteID;
	}
	
	public void setClienteID(int id)
	{
		clienteID = id;
	}
	
	public int getVentaID()
	{
		return ventaID;
	}
	
	public void setVentaID(int id)
	{
		ventaID = id;
	}
	
	
	/**
	 * No getter exists; the date is read only by getDescripcionCompleta, for both the date text
	 * and the day count.
	 */
	public void setFecha(Date dt)
	{
		fecha = dt; 
	}
	

	public String getTipoComprobante()
	{
		return tipoComprobante;
	}
	
	public void setTipoComprobante(String tx)
	{
		tipoComprobante = tx;
	}
	
	public int getPrefijo()
	{
		return prefijo;
	}
	
	public void setPrefijo(int pr)
	{
		prefijo = pr;
	}
	
	public int getNumero()
	{
		return numero;
	}
	
	public void setNumero(int nu)
	{
		numero = nu;
	}
	
	public float getTotal()
	{
		return total;
	}
	
	public void setTotal(float to)
	{
		total = to;
	}
	
	public float getCobrado()
	{
		return cobrado;
	}
	
	public void setCobrado(float co)
	{
		cobrado = co;
	}

	public float getSaldoOld()
	{
		return saldoold;
	}
	
	public void setSaldoOld(float co)
	{
		saldoold = co;
	}

	public float getSaldoNew()
	{
		return saldonew;
	}
	
	public void setSaldoNew(float sa)
	{
		saldonew = sa;
	}

	public int getCobranzaID()
	{
		return cobranzaID;
	}
	
	public void setCobranzaID(int id)
	{
		cobranzaID = id;
	}
	
	public int getVendedorID()
	{
		return vendedorID;
	}
	
	public void setVendedorID(int id)
	{
		vendedorID = id;
	}
	
	public int getCobradorID()
	{
		return cobradorID;
	}
	
	public void setCobradorID(int id)
	{
		cobradorID = id;
	}

	
	public String getDescripcionCompleta()
	{
		// Setear si es un adelanto o todo vacio.
		String resp = "";
		// A sale row needs both IDs non-zero, and then tipoComprobante and fecha must be set,
		// since they are trimmed and formatted. An advance row has ventaID 0, a client and a
		// non-zero cobrado, so it reads ADELANTO; a new instance with every field 0 reads No hay
		// ventas!.
		if (ventaID!=0 && clienteID!=0)
		{
			resp = tipoComprobante.trim() + " / " +
			   functions.prefijoNumeroToString(prefijo, numero) + " - " + 
			   functions.getDateTimeString(fecha) + " / " +
			   functions.getDiasDesdeFechaHastaHoy(fecha) + "D\u00edas";
		}
		else
		{
			if (clienteID!=0 && cobrado!= 0)
				resp = "ADELANTO";
			else
				resp = "No hay ventas!";
				
		}
		return resp;
	}
	
}
