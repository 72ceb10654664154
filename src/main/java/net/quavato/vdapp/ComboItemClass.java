package net.quavato.vdapp;

/**
 * One row of a combo as the combo screens show it: a fixed product, a group header (ProductoID 0)
 * or a product picked inside a group. bonificacion is a percentage off the unit list price.
 */
public class ComboItemClass {

	private int comboID, productoID, comboGrupoID, cantidad;
	private String descripcion;
	/**
	 * bonificacion is a percentage. At 100 the discounted price is 0.
	 */
	private double bonificacion, precio;
	private boolean esComodato, esNotaDeCredito, estaEnEstePedido;

	public int getComboID() {
		return comboID;
	}

	public void setComboID(int cboID) {
		comboID = cboID;
	}

	public int getProductoID() {
		return productoID;
	}

	public void setProductoID(int prID) {
		productoID = prID;
	}

	public int getComboGrupoID() {
		return comboGrupoID;
	}

	public void setComboGrupoID(int grpID) {
		comboGrupoID = grpID;
	}

	public int getCantidad() {
		return cantidad;
	}

	public void setCantidad(int cant) {
		cantidad = cant;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String desc) {
		descripcion = desc;
	}

	public double getBonificacion() {
		return bonificacion;
	}

	public void setBonificacion(double boni) {
		bonificacion = boni;
	}

	public double getPrecio() {
		return precio;
	}

	public void setPrecio(double prec) {
		precio = prec;
	}

	public void setEsComodato(boolean como) {
		esComodato = como;
	}

	public void setEsNotaDeCredito(boolean nc) {
		esNotaDeCredito = nc;
	}

	public void setEstaEnEstePedido(boolean esta) {
		estaEnEstePedido = esta;
	}

	/** Unit price after the discount, e.g. 120 with 10% gives 108. */
	public double getPrecioBonificado() {
		return precio - (precio * bonificacion / 100);
	}

	/** Discounted unit price times the quantity. */
	public double getTotalItem() {
		// For example, 108 times 3 units gives 324. Nothing is rounded here, and ComboItemAdapter
		// shows the raw double.
		return getPrecioBonificado() * cantidad;
	}
}
