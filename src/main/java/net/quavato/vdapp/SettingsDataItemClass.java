/*
 * Plain holder for one row of the pedidos list (id, name, extra text, item count and a web flag),
 * read and written only through its getters and setters.
 */
package net.quavato.vdapp;

public class SettingsDataItemClass {
	   
	   private int pedidoID;
	   private String nombre;
	   private String extra;
	   private int cantidadItems;
	   private boolean estaEnInternet;
	   
	   /**
	    * Strings start empty rather than null, and estaEnInternet keeps Java's default of false.
	    */
	   public SettingsDataItemClass(){
		   pedidoID = 0;
		   nombre = "";
		   cantidadItems = 0;
		   extra = "";
	   }
	   
	   //GETTERS
	   public int getPedidoID(){ return this.pedidoID; }
	   public String getNombre(){ return this.nombre; }
	   public String getExtra(){ return this.extra; }
	   public int getCantidadItems(){ return this.cantidadItems; }
	   public boolean getEstaEnInternet() { return this.estaEnInternet; }
	   //SETTERS
	   public void setPedidoID(int id){ pedidoID = id; }
	   public void setNombre(String nom){ nombre= nom; }
	   public void setExtra(String txt){ extra = txt; }
	   public void setCantidadItems(int items){ cantidadItems = items; }
	   public void setEstaEnInternet(boolean esta) { estaEnInternet = esta; }
}
