/*
 * Holds one row of a cobro's item list: the sale and its receipt, total, amount collected and
 * balance before and after, plus collector, seller, cobranza and item IDs. CobroActivity builds
 * one per items cursor row, or one default-constructed placeholder when the cobro has none, and
 * its adapter reads the getters to draw each row. getDescripcionCompleta chooses the row's first
 * line from the IDs and the collected amount.
 */
package net.quavato.vdapp;

import java.util.Date;

public class CobroBuscarItemsClass {

    private int ventaID;
    private int clienteID;
    private Date fecha;
    private String tipoComprobante;
    private int prefijo;
    private int numero;
    private float total;
    private float cobrado;
    private float saldoold;
    /**
     * Not computed here. The caller sets it, e.g. saldo less cobrado for a sale row.
     */
    private float saldonew;
    private int cobradorID;
    private int cobranzaID;
    private int vendedorID;
    private long itemID;
    private boolean esItem;

    public CobroBuscarItemsClass() {
    }

    public boolean getEsItem(){
        return esItem;
    }

    public void setEsItem(boolean ei){
        this.esItem = ei;
    }

    public long getItemID() {
        return itemID;
    }

    public void setItemID(long id) {
        this.itemID = id;
    }

    public int getClienteID() {
        return clienteID;
    }

    public void setClienteID(int id) {
        this.clienteID = id;
    }

    public int getVentaID() {
        return ventaID;
    }

    public void setVentaID(int id) {
        this.ventaID = id;
    }

    public void setFecha(Date dt) {
        this.fecha = dt;
    }

    public String getTipoComprobante() {
        return tipoComprobante;
    }

    public void setTipoComprobante(String tx) {
        this.tipoComprobante = tx;
    }

    public int getPrefijo() {
        return prefijo;
    }

    public void setPrefijo(int pr) {
        this.prefijo = pr;
    }

    public int getNumero() {
        return numero;
    }

    public void setNumero(int nu) {
        this.numero = nu;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float to) {
        this.total = to;
    }

    public float getCobrado() {
        return cobrado;
    }

    public void setCobrado(float co) {
        this.cobrado = co;
    }

    public float getSaldoOld() {
        return saldoold;
    }

    public void setSaldoOld(float co) {
        this.saldoold = co;
    }

    public float getSaldoNew() {
        return saldonew;
    }

    public void setSaldoNew(float sa) {
        this.saldonew = sa;
    }

    public int getCobranzaID() {
        return cobranzaID;
    }

    public void setCobranzaID(int id) {
        this.cobranzaID = id;
    }

    public int getVendedorID() {
        return vendedorID;
    }

    public void setVendedorID(int id) {
        this.vendedorID = id;
    }

    public int getCobradorID() {
        return cobradorID;
    }

    public void setCobradorID(int id) {
        this.cobradorID = id;
    }

    /**
     * Picks one of three texts. A row with both a sale and a client gets a full sale description.
     * A row with a client and a non-zero collected amount but no sale gets "ADELANTO". Anything
     * else, including a default-constructed object with all zeros, gets "No hay ventas!".
     */
    public String getDescripcionCompleta() {
        String linea1;
        if (this.ventaID != 0 && this.clienteID != 0) {
            // tipoComprobante must be non-null here or trim throws NullPointerException. The text
            // ends with the day count from functions.getDiasDesdeFechaHastaHoy and the word
            // "Días".
            linea1 = this.tipoComprobante.trim() +
                    " / " +
                    functions.prefijoNumeroToString(this.prefijo, this.numero) + " - " +
                    functions.getDateTimeString(this.fecha) + " / " +
                    (functions.getDiasDesdeFechaHastaHoy(this.fecha)) +
                    "D\u00edas";
        } else if (this.clienteID != 0 && this.cobrado != 0) {
            linea1 = "ADELANTO";
        } else {
            linea1 = "No hay ventas!";
        }
        return linea1;
    }

}
