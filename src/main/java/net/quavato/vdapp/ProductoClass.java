/*
 * Builds one product from a database row, either from a Cursor the caller passes or by looking the
 * product up by ID, and derives its base price and three list prices. fillValues reads the row,
 * looks up the client's price list, and then either marks the base price up by per-list
 * percentages or, when the remote SQL flag is set, uses one sequenced price for every list.
 * Constructors that take an ID open and close the product and sequence adapters themselves, and
 * fillValues opens its own only when productoDB is still null. Callers set the order quantity with
 * setCantidadPedido and then call getPrecioParaCantidad, which recomputes the bulk, unit and
 * per-quantity prices on each call.
 */
package net.quavato.vdapp;

import android.content.Context;
import android.database.Cursor;

import java.math.BigDecimal;

public class ProductoClass {
	private int productoID;
	private int marcaID;
	private int familiaID;
	private String descripcionLarga;
	private String descripcionCorta;
	private String descripcionExtra;
	private boolean inhabilitado;
	private int unidadesCajaMadre;
	private int unidadesCaja;
	private boolean ventaPorUnidad;
	private String ubicacion;
	private String codigoFabrica;
	private int proveedorID;
	/**
	 * Base price: column 13 of the row locally, or the sequenced price for the client's list when
	 * the remote flag is set.
	 */
	private double precio;
	private double precioLista1;
	private double precioLista2;
	private double precioLista3;
	/**
	 * Written only by getPrecioSecuencia.
	 */
	private double precioSecuencia;
	/**
	 * This field and the three after it are outputs of calculateprecio, which resets them to 0 at
	 * the start of each call.
	 */
	private double precioParaCantidad;
	private double precioBulto;	// por cajamadre
	private double precioUnitario;
	private double precioUnitario1;
	private double recargoUnidad;
	/**
	 * Kept as a field because calculateprecio reuses it for the unit price; the list 2 and list 3
	 * percentages are only locals in fillValues.
	 */
	private double porLista1;
	private int cantidadPedido;
	/**
	 * Becomes true only when fillValues runs to its end without an exception.
	 */
	private boolean status = false;
	/**
	 * Set by openDatabases and never cleared, so fillValues treats a non-null value as adapters
	 * already opened by the constructor.
	 */
	private VDDatabaseProductoAdapter productoDB; 
	private VDDatabaseSecuenciasAdapter secuenciasDB;
	private Context context;
	/**
	 * Values 2, 3 and 4 select list prices 1, 2 and 3; any other value uses the base price.
	 */
	private int clienteListaPrecio;
	private int clienteid;

	
	public double getPrecioGeneral() {
		return precio;
	}

	public double getPrecioLista1() {
		return precioLista1;
	}
	
	public double getPrecioLista2() {
		return precioLista2;
	}
	
	public double getPrecioLista3() {
		return precioLista3;
	}
	
	/**
	 * Opens and closes its own sequence adapter, so it does not depend on openDatabases, but it
	 * needs the context that the Cursor-only constructor does not set.
	 */
	public double getPrecioSecuencia(int secuenciaID, int pID) {
		double resp = 0;
		VDDatabaseSecuenciasAdapter sDB = new VDDatabaseSecuenciasAdapter(this.context);
		sDB.open();
		if(String.valueOf(pID).trim()=="11220") {
			
		}
		precioSecuencia = sDB.selectPrecioSecuenciado(String.valueOf(pID), 
				String.valueOf(secuenciaID));
		sDB.close();
		resp = precioSecuencia;
		return resp;
	}
	
	/**
	 * Reads the cursor's current row and leaves the cursor open for the caller; recargoUnidad
	 * stays 0.
	 */
	public ProductoClass (Cursor curProducto, int cliid) {
		this.clienteid = cliid;
		fillValues(curProducto);
		cantidadPedido = 0;
	}
	
	/**
	 * The cursor is closed here after filling; because productoDB is still null, fillValues opens
	 * and closes its own adapters.
	 */
	public ProductoClass (int productoID, Context cntx, VDDatabaseProductoAdapter prDB,
			int cliid) {
		
		this.clienteid = cliid;
		this.context = cntx;
		Cursor curProducto = prDB.selectProductoConPrecio(String.valueOf(productoID));	
		this.recargoUnidad = prDB.selectProductoRecargoUnidad(String.valueOf(productoID));
		this.fillValues(curProducto);
		if (curProducto != null) curProducto.close();
		cantidadPedido = 0;
	}
	
	/**
	 * Takes the caller's cursor without closing it; the surcharge is looked up by the separate
	 * productoID argument.
	 */
	public ProductoClass (Cursor curProd, Context cntx, VDDatabaseProductoAdapter prDB,
			int cliid, int productoID) {
		
		this.clienteid = cliid;
		this.context = cntx;
		this.recargoUnidad = prDB.selectProductoRecargoUnidad(String.valueOf(productoID));
		this.fillValues(curProd);
		cantidadPedido = 0;
	}
	
	/**
	 * Opens both adapters before filling so fillValues reuses them; a combo uses the combo query
	 * and keeps recargoUnidad at 0.
	 */
	public ProductoClass (int prid, Context cntx, int cliid) {
		Cursor curProducto;
		this.context = cntx;
		clienteid = cliid;
		this.openDatabases();
		if(functions.isComboProductoID(prid)==true) {
			productoID = prid;
			curProducto = this.productoDB.selectUnComboConPrecio(String.valueOf(prid));
			fillValues(curProducto);
		} else {
			curProducto = this.productoDB.selectProductoConPrecio(String.valueOf(prid));
			fillValues(curProducto);
			this.recargoUnidad = productoDB.selectProductoRecargoUnidad(String.valueOf(prid));
		}
		if (curProducto != null) curProducto.close();
		this.closeDatabases();
	}
	
	/**
	 * Reads from the cursor's current position, so the cursor must already sit on a row; an
	 * exception stops filling midway and leaves status false.
	 */
	private void fillValues(Cursor curProducto) {		
		if (curProducto != null) {
			try {
				productoID = curProducto.getInt(0);
				marcaID = curProducto.getInt(1);
				familiaID = curProducto.getInt(2);
				descripcionLarga = curProducto.getString(3);
				descripcionCorta = curProducto.getString(4);
				descripcionExtra = curProducto.getString(5);
				inhabilitado = functions.getBooleanFromData (curProducto
						.getInt(6));
				// The box size comes from the description text rather than a column, and column 7
				// is never read.
				unidadesCajaMadre = calculateUnidadesPorCaja(descripcionLarga);
				unidadesCaja = curProducto.getInt(8);
				ventaPorUnidad = functions.getBooleanFromData (curProducto
						.getInt(9));
				ubicacion = curProducto.getString(10);
				codigoFabrica = curProducto.getString(11);
				proveedorID = curProducto.getInt(12);
				
				// Queries the client's price list once for each product built.
				VDDatabaseClienteAdapter adclilp = new VDDatabaseClienteAdapter(context);
				adclilp.open();
				clienteListaPrecio = adclilp.selectClienteListaPrecioID(clienteid);
				adclilp.close();
				// Opens the adapters only when the constructor has not opened them already; the
				// one that did also closes them.
				boolean abrir = (this.productoDB == null);
				if (abrir) this.openDatabases();
				if(functions.getIsRemoteSqlDatabase() == false) {
					precio = curProducto.getDouble(13);
				} else {
					precio = this.secuenciasDB.selectPrecioSecuenciado(String.valueOf(productoID),
							String.valueOf(this.clienteListaPrecio)) ;
				}
				
				// Remote mode sets all three list prices to the sequenced price and leaves
				// porLista1 at 0.
				if(functions.getIsRemoteSqlDatabase() == true) {
					double precioSecuenciado = this.secuenciasDB.selectPrecioSecuenciado(String.valueOf(productoID),
							String.valueOf(this.clienteListaPrecio)) ;
					precio = precioSecuenciado;			
					precioLista1 = precioSecuenciado;
					precioLista2 = precioSecuenciado;
					precioLista3 = precioSecuenciado;
				} else {
					porLista1 = this.productoDB.selectProductoPrecioListaUno(String.valueOf(productoID));
					double porLista2 = this.productoDB.selectProductoPrecioListaDos(String.valueOf(productoID));
					double porLista3 = this.productoDB.selectProductoPrecioListaTres(String.valueOf(productoID));
					Double conLista1, conLista2, conLista3;
					// Example: precio 9.99 with 10 percent gives 10.989, which ROUND_CEILING takes
					// to 10.99; a percentage of 0 copies the base price unchanged.
					if (porLista1 != 0) {
						conLista1 = precio + ((precio * porLista1) / 100.00);
						precioLista1 = functions.round(conLista1.doubleValue(), 2, BigDecimal.ROUND_CEILING);
					} else {
						precioLista1 = precio;
					}
					if (porLista2 != 0) {
						conLista2 = precio + ((precio * porLista2) / 100.00);
						precioLista2 = functions.round(conLista2.doubleValue(), 2, BigDecimal.ROUND_CEILING);
					} else {
						precioLista2 = precio;
					}
					if (porLista3 != 0) {
						conLista3 = precio + ((precio * porLista3) / 100.00);
						precioLista3 = functions.round(conLista3.doubleValue(), 2, BigDecimal.ROUND_CEILING);
					} else {
						precioLista3 = precio;
					}		
				}

				if (abrir) this.closeDatabases();
				
				// Marks the product usable only after every column and price has been read.
				status = true;
			} catch (Exception e) {

			}
		}
	}

	// Lee las unidades por caja de la descripcion, marcadas como "(Cn)"/"(nC)" o "(Un)"/"(nU)"
	public int calculateUnidadesPorCaja(String desc) {
		// Returns 1 when a tag is found but the text between it and its closing part is not an
		// integer, as when the description has no C or U tag at all. Example: "Agua (C12)"
		// gives 12, "Agua (6U)" gives 6, "Galletas (Chocolate)" gives 1.
		int resp = 1;
		String tagIn;
		String tagOut;
		
		if (desc.contains("(C") || desc.contains("C)")) {

			if (desc.contains("(C"))	{
				tagIn = "(C";
				tagOut = ")";
			} else {
				tagIn = "(";
				tagOut = "C)";
			}

			try {
				// The closing part is searched from the opening tag onward, so a ")" earlier in
				// the text is not used. If tagOut is missing, indexOf returns -1, substring
				// throws, and the catch leaves 1.
				String ch = desc
					.substring(desc.indexOf(tagIn) + tagIn.length(),
						desc.indexOf(tagOut, desc.indexOf(tagIn)));
				resp = Integer.valueOf(ch);
			} catch (Exception ex) {
				
			}
		} else {
			if (desc.contains("(U")	|| desc.contains("U)")) {
					
				if (desc.contains("(U"))	{
					tagIn = "(U";
					tagOut = ")";
				} else {
					tagIn = "(";
					tagOut = "U)";
				}
				
				try {
					String ch = desc.substring(desc.indexOf(tagIn)
							+ tagIn.length(), desc.indexOf(tagOut,
							desc.indexOf(tagIn)));
					resp = Integer.valueOf(ch);
				} catch (Exception ex) {
					
				}
			} else {
				resp = 1;
			}
		}
		return resp;
	}
	
	/**
	 * Example with list 2 at 120, recargoUnidad 10 and 12 units per box: precioConRecargo is 132
	 * and precioUnitario is 11; ordering 5 gives 11 plus the list 1 percentage, and ordering 24
	 * gives 120 / 12 = 10. A quantity of 0 leaves every output at 0.
	 */
	private void calculateprecio() {
		precioBulto = 0;
		precioUnitario =0;
		precioUnitario1 =0;
		precioParaCantidad = 0;
		if (cantidadPedido != 0) {
			if (clienteListaPrecio == 2) {
				precioBulto = precioLista1;
			} else if (clienteListaPrecio == 3) {
				precioBulto = precioLista2;
			} else if (clienteListaPrecio == 4) {
				precioBulto = precioLista3;
			} else {
				precioBulto = precio;
			}
			double precioConRecargo= (precioBulto + 
					(precioBulto * recargoUnidad) / 100);
			// A tag that could not be parsed leaves unidadesCajaMadre at 1, so only a tag that
			// reads 0 would make the double division give Infinity or NaN.
			precioUnitario = precioConRecargo / unidadesCajaMadre; 
			// List 1's percentage is applied on the unit price, as conLista1 applies it on the base
			// price.
			precioUnitario1 = precioUnitario + 
					(precioUnitario * porLista1 / 100);
						
			// A product with one unit per box that is not sold by unit is priced at the whole bulk
			// price.
			if ((unidadesCajaMadre == 1) && (ventaPorUnidad==false)) {
				precioParaCantidad = precioBulto;
			} else {				
				// Matching unidadesCaja exactly is tested first, so that quantity gets the plain
				// per-unit bulk price even when it is below unidadesCajaMadre.
				if (cantidadPedido == unidadesCaja) {
					precioParaCantidad = precioBulto / unidadesCajaMadre;
				} else if (cantidadPedido < unidadesCajaMadre) {
					precioParaCantidad = precioUnitario1;
				} else {
					precioParaCantidad = precioBulto / unidadesCajaMadre;
				}
			} 
			
			
			
		}
	}	
	
	public void setCantidadPedido(int cantidad) {
		cantidadPedido = cantidad;
	}

	public boolean IsValid() {
		return status;
	}

	public int getProductoID() {
		return productoID;
	}

	public int getMarcaID() {
		return marcaID;
	}

	public int getFamiliaID() {
		return familiaID;
	}

	public String getDescripcionLarga() {
		return descripcionLarga;
	}

	public String getDescripcionCorta() {
		return descripcionCorta;
	}

	public String getDescripcionExtra() {
		return descripcionExtra;
	}

	public boolean getInhabilitado() {
		return inhabilitado;
	}

	public int getUnidadesCajaMadre() {
		return unidadesCajaMadre;
	}

	public int getUnidadesCaja() {
		return unidadesCaja;
	}

	public boolean getVentaPorUnidad() {
		return ventaPorUnidad;
	}

	public String getUbicacion() {
		return ubicacion;
	}

	public String getCodigoFabrica() {
		return codigoFabrica;
	}

	public int getProveedorID() {
		return proveedorID;
	}

	/**
	 * Unlike calculateprecio, a list price of 0 falls back to the base price here.
	 */
	public double getPrecio() {
		double resp = precio;
		if (this.clienteListaPrecio == 2)
		{
			if (precioLista1 != 0)
			{
				resp = precioLista1;
			}
		} else {
			if (this.clienteListaPrecio == 3)
			{
				if (precioLista2 != 0)
				{
					resp = precioLista2;
				}
			} else {
				if (this.clienteListaPrecio == 4)
				{
					if (precioLista3 != 0)
					{
						resp = precioLista3;
					}
				}
			}
		}
		
		return resp;
	}
	
	/**
	 * Recomputed on every call from the quantity last given to setCantidadPedido.
	 */
	public double getPrecioParaCantidad() {
		this.calculateprecio();
		return precioParaCantidad;
	}

	public double getRecargoUnidad() {
		return recargoUnidad;
	}
	
	/**
	 * Each call creates and opens new adapters; closeDatabases must follow to release them.
	 */
	private void openDatabases() {
		productoDB = new VDDatabaseProductoAdapter(context);
		productoDB.open();
		secuenciasDB = new VDDatabaseSecuenciasAdapter(context);
		secuenciasDB.open();		
	}
	
	private void closeDatabases() {
		productoDB.close();
		secuenciasDB.close();
	}
	
}
