/*
 * Holds one promotion's ID and description, which are set and read through plain setters and
 * getters with no checks.
 */
package net.quavato.vdapp;

public class PromocionesClass {
    private int idPromocion;
    private String descripcion;

	public void setIdPromocion(int idPromo) {
		this.idPromocion = idPromo;
	}
	
	public void setDescripcion(String desc) {
		this.descripcion = desc;
	}
	
	public String getDescripcion() {
		return descripcion;
	}
	
	public int getIdPromocion() {
		return idPromocion;
	}
	
}
