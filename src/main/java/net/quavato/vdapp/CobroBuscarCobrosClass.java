/*
 * Holds one cobro as a row of a cobro search list (ID, description, date text, total, receipt
 * prefix and number), with getters that format these for display.
 */
package net.quavato.vdapp;

import java.math.BigDecimal;

public class CobroBuscarCobrosClass {

    private int cobroID;
    private String descripcion;
    private String fecha;
    private double total;
    private int prefijo;
    private int numero;

    public CobroBuscarCobrosClass() {
    }

    public void setCobroID(int id) {
        this.cobroID = id;
    }

    public void setDescripcion(String desc) {
        this.descripcion = desc;
    }

    public void setPrefijo(int prefijo) {
        this.prefijo = prefijo;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    /**
     * Unboxing a null Double here throws NullPointerException.
     */
    public void setTotal(Double tot) {
        this.total = tot;
    }


    public String getDescripcion() {
        return descripcion;
    }

    public int getCobroID() {
        return cobroID;
    }

    public String getFecha() {
        return " Fecha: " + this.fecha;
    }

    public String getNumeroTotal() {
        String resp = "";
        // Empty when either part is 0, e.g. prefix 3 with number 0 gives "".
        if (this.prefijo != 0 && this.numero != 0) {
            resp = functions.prefijoNumeroToString(this.prefijo, this.numero);
        }
        return resp;
    }

    public String getTotalString() {
        String resp;
        // An exact 0 gives "$ 0.00". Any other total is rounded by functions.round to 2 places
        // with ROUND_HALF_UP and prefixed with "$ ".
        if (this.total != 0) {
            resp = "$ " + String.valueOf(functions.round(total, 2, BigDecimal.ROUND_HALF_UP));
        } else {
            resp = "$ 0.00";
        }
        return resp;
    }

    public Double getTotal() {
        return this.total;
    }

}
