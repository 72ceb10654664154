/*
 * Represents one order line (product, combo, quantity, discount percent, price and subtotal) and
 * persists it through VDDatabasePedidoItemAdapter. An instance is built in one of three ways: as a
 * new line, from values already known, or by loading a stored row by its id. save() first inserts
 * a row when the id is still 0, then writes every field with an update. getTotalItem() recomputes
 * the subtotal and the discount amount, so getImporteBonificacion() only reflects its last call.
 */
package net.quavato.vdapp;

import android.content.Context;
import android.database.Cursor;

import java.math.BigDecimal;

public class PedidoItemClass {
	
	private long pedidoItemID;
	private int pedidoID, vendedorID, productoID, comboID, cantidad;
	/**
	 * bonificacion is a percent; importeBonificacion is the money amount derived from it, and only
	 * getTotalItem() sets it.
	 */
	private double bonificacion=0, importeBonificacion=0, precio, subTotal;
	
	private ProductoClass producto;
	private int cantidadCombos, grupoID;
	/**
	 * Only the full-value constructor sets this; when true, getTotalItem() keeps the given
	 * subTotal instead of recomputing quantity times price.
	 */
	private boolean isComboItem;
	private Context context;
	private VDDatabasePedidoItemAdapter pedidoItemDB;
	
	private int clienteid;
	
	// CONSTRUCTOR
	public PedidoItemClass(int pID, int prID, int cboID, ProductoClass pr, int vID, Context cntx,int cliid) {
		// New, unsaved line: pedidoItemID stays 0 so save() inserts it, and quantity, discount and
		// price stay at zero until they are set.
		clienteid = cliid;
		pedidoID=pID;
		productoID=prID;
		comboID=cboID;
		producto=pr;
		vendedorID=vID;
		context=cntx;
	}
	
	// CONSTRUCTOR
	public PedidoItemClass(long pItemID, int pID, int prID, int cboID, int cant, double boni, 
			double prec, double sTot, ProductoClass pr, int cantCbos, int grpID,
			int cliid, boolean esComboItem) {
		// Takes every value as given and opens no database.
		clienteid= cliid;
		pedidoItemID=pItemID;
		pedidoID=pID;
		productoID=prID;
		comboID=cboID;
		cantidad=cant;
		bonificacion=boni;
		precio=prec;
		subTotal=sTot;
		producto=pr;
		cantidadCombos=cantCbos;
		grupoID=grpID;		
		isComboItem=esComboItem;
	}

	// CONSTRUCTOR
	public PedidoItemClass(long pItemID, Context cntx,int cliid) {
		// Loads a stored line by id; fields are filled only when exactly one row comes back,
		// otherwise they keep their defaults and producto stays null.
		clienteid = cliid;
		pedidoItemID=pItemID;
		context=cntx;
		openDatabases();
		
		// BUSCAR DATOS EN LA BD
		Cursor ci = pedidoItemDB.select(String.valueOf(pedidoItemID));
		// CARGAR DATOS
		if (ci != null && ci.getCount()==1) {
			ci.moveToFirst();

			pedidoID=ci.getInt(1);
			productoID=ci.getInt(2);
			comboID=ci.getInt(3);
			cantidad=ci.getInt(4);
			bonificacion=ci.getDouble(5);
			// Column 6 holds the subtotal and column 7 the price, in save()'s argument order.
			precio=ci.getDouble(7);
			subTotal=ci.getDouble(6);
			cantidadCombos=ci.getInt(8);
			grupoID=ci.getInt(9);			
			// Product details are loaded through ProductoClass with the same context and client
			// id.
			producto = new ProductoClass(productoID,context, clienteid);
 		}
		if (ci != null) ci.close();
		
		closeDatabases();
	}

	/*
	 * Grabar UN PedidoItem
	 */
	
	public boolean save() {
		boolean resp = false;
		openDatabases();
		
		long newitem;
		// Id 0 means no row exists yet: addNew creates it from seller, order and product, and the
		// update below fills in the remaining fields.
		if (pedidoItemID==0) {
			newitem = pedidoItemDB.addNew(vendedorID, pedidoID, productoID);
			// Kept, so a later save updates this row instead of inserting another.
			pedidoItemID = newitem;
		} else {
			newitem = pedidoItemID;
		}
		
		String pedidoitemid, pedidoid, productoid, comboid, cantidadd, bonifi, 
			subtotal, prec, ccbo, grpid;
		pedidoitemid= String.valueOf(newitem);
		pedidoid= String.valueOf(pedidoID);
		productoid= String.valueOf(productoID);
		comboid= String.valueOf(comboID);
		cantidadd= String.valueOf(cantidad);
		bonifi= String.valueOf(bonificacion);
		// Only the subtotal is rounded, to two decimals half up (for example 12.3456 becomes
		// 12.35); price and discount are stored as they are.
		subtotal= String.valueOf(functions.round(subTotal, 2, BigDecimal.ROUND_HALF_UP));
		prec= String.valueOf(precio);
		ccbo= String.valueOf(cantidadCombos);
		grpid= String.valueOf(grupoID);
		if (pedidoItemDB.update(pedidoitemid, pedidoid, productoid, comboid, cantidadd, bonifi, subtotal, prec, ccbo, grpid)) {
			resp=true;			
		}
		
		closeDatabases();
		return resp;
	}
	
	/*
	 *  LOS GET
	 */
	
	public long getPedidoItemID() {
		return pedidoItemID;
	}	
	
	public int getPedidoID() {
		return pedidoID;
	}

	public int getProductoID() {
		return productoID;
	}

	public int getComboID() {
		return comboID;
	}
	
	public int getCantidad() {
		return cantidad;
	}
	
	public double getBonificacion() {
		return bonificacion;
	}

	/**
	 * Returns the amount computed by the latest getTotalItem() call, rounded; before any call it
	 * is 0.
	 */
	public double getImporteBonificacion() {
		return functions.round(importeBonificacion, 2, BigDecimal.ROUND_HALF_UP);
	}

	public double getPrecio() {
		return precio;
	}
	
	public double getSubTotal() {
		return functions.round(subTotal, 2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Example: cantidad 3, precio 10.5 and bonificacion 10 give subTotal 31.5, a discount of 3.15
	 * and a result of 28.35; subTotal and the discount amount are also stored as side effects.
	 */
	public double getTotalItem() {
		double respx;
		if (!isComboItem) {
			subTotal= cantidad * precio;
		}
		
		double boni=0;
		if (bonificacion!=0) {
			boni= (subTotal * bonificacion) / 100 ;
		}
		importeBonificacion = boni;
		
		respx=subTotal - boni;
		respx= functions.round(respx, 2, BigDecimal.ROUND_HALF_UP);
		return respx;
		
	}	

	/**
	 * A line counts as a combo only when comboID is positive.
	 */
	public boolean getEsCombo() {
		boolean respx=false;
		if (comboID>0) respx=true;
		return respx;
	}


	public ProductoClass getProducto() {
		return producto;
	}
	
	public int getCantidadCombos() {
		return cantidadCombos;
	}
	
	/*
	 * LOS SET
	 */
	
	public void setPedidoItemID(long itemID) {
		pedidoItemID=itemID;
	}
	
	public void setPedidoID(int pedidoID) {
		this.pedidoID = pedidoID;
	}
	
	public void setVendedorID(int vID) {
		this.vendedorID = vID;
	}

	public void setProductoID(int productoID) {
		this.productoID = productoID;
	}

	public void setComboID(int comboID) {
		this.comboID = comboID;
	}

	public void setCantidad(int cantidad) {
		this.cantidad = cantidad;
	}

	public void setBonificacion(double bonif) {
		this.bonificacion = bonif;
	}


	public void setPrecio(double prec) {
		this.precio = prec;
	}
	
	public void setSubTotal(double subTotal) {
		this.subTotal = subTotal;
	}

	public void setProducto(ProductoClass pr) {
		this.producto=pr;
	}

	public void setCantidadCombos(int ccbo) {
		this.cantidadCombos = ccbo;
	}

	/**
	 * Each call creates and opens a fresh adapter and must be followed by closeDatabases(), which
	 * closes only the latest one.
	 */
	private void openDatabases() {
		this.pedidoItemDB = new VDDatabasePedidoItemAdapter(context);
		pedidoItemDB.open();
	}
	
	private void closeDatabases() {
		pedidoItemDB.close();
	}
	
}
