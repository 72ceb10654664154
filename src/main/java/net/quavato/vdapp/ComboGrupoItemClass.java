/*
 * Plain holder for one product of a combo group, with its ids, description and the units picked of
 * it.
 */
package net.quavato.vdapp;

/**
 * One product of a combo group in ComboCrearUnoActivity, with the units picked of it.
 */
public class ComboGrupoItemClass {

	private int productoID, cantidad, comboID, comboGrupoID;
	private String descripcion, cajasUnidades;

	public int getProductoID() {
		return productoID;
	}

	public void setProductoID(int prID) {
		productoID = prID;
	}

	public int getCantidad() {
		return cantidad;
	}

	/**
	 * No range check here; ComboCrearUnoActivity keeps the value between 0 and the group maximum.
	 */
	public void setCantidad(int cant) {
		cantidad = cant;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String desc) {
		descripcion = desc;
	}

	public int getComboID() {
		return comboID;
	}

	public void setComboID(int cboID) {
		comboID = cboID;
	}

	public int getComboGrupoID() {
		return comboGrupoID;
	}

	public void setComboGrupoID(int grpID) {
		comboGrupoID = grpID;
	}

	public String getCajasUnidades() {
		return cajasUnidades;
	}
}
