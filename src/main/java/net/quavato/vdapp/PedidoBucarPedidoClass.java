/*
 * Holds one order row for a search list and formats it for display. getFecha joins the id with the
 * date part of fecha, and getNumeroTotal joins the formatted prefix and number with the total when
 * there is one.
 */
package net.quavato.vdapp;

public class PedidoBucarPedidoClass {

    private int pedidoID;
    private String razonSocial;
    private int prefijo;
    private int numero;
    private String fecha;
    private String total;

    public void setPedidoID (int id) { pedidoID = id; }
    public void setRazonSocial(String razonsocial) {
        razonSocial = razonsocial;
    }
    public void setPrefijo (int prefijo) {
        this.prefijo = prefijo;
    }
    public void setNumero (int numero) {
        this.numero = numero;
    }
    public void setFecha (String fecha) { this.fecha = fecha; }
    public void setTotal (String total) { this.total = total; }

    public String getRazonSocial() {
        return razonSocial;
    }
    /**
     * A non-blank fecha is cut to its first ten characters. A blank one gives just the label, e.g.
     * "ID:7 Fecha:" for id 7.
     */
    public String getFecha() {
        String resp;

        if (fecha.trim().length()>0) {
            resp = "ID:" + String.valueOf(pedidoID) +
                    " Fecha:" + fecha.substring(0, 10);
        } else {
            resp = "ID:" + String.valueOf(pedidoID) +
                    " Fecha:";
        }

        return resp;
    }

    public String getNumeroTotal() {
        String resp = "";
        String strnumero = "";
        String strtotal;

        // Returns an empty string when prefix or number is zero or total is empty. Otherwise the
        // total is parsed as a double after removing "$". A zero total drops the suffix, so "$0"
        // shows only the number while "$150" appends " / $150". Text that is still not numeric
        // after removing "$" throws NumberFormatException.
        if (prefijo==0 || numero==0 || "".equals(total)) {
            resp = "";
        } else {
                strnumero = functions.prefijoNumeroToString(prefijo, numero);
                String totalprev = String.valueOf(total).replace("$","");
                Double valueTotal = Double.valueOf(totalprev);
                if (valueTotal == 0) {
                    strtotal = "";
                } else {
                    strtotal = " / " + total;
                }
                resp = strnumero + strtotal;
            }

        return resp;
    }
}
