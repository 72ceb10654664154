/*
 * Row model for the product and family picker. It carries display lines, flags that tell product
 * rows and combo rows apart, stock and price-list texts, and an optional PedidoItemClass. When an
 * item is attached, the quantity, subtotal, discount and total getters read it live and overwrite
 * their stored strings. Without an item they return whatever the setters or earlier reads left.
 */
package net.quavato.vdapp;

public class PedidoBuscarProductoRubrosClass {

    private int     familiaID;
    private String  linea1;
    private String  linea2;
    private String  unides;
    private boolean esProducto;
    /**
     * esCombo starts false explicitly, and esProducto is false by default, so a row with neither
     * flag set counts as neither a product nor a combo.
     */
    private boolean esCombo = false;
    private String  tCA;
    private String  tST;
    private String  tBO;
    private String  tTI;
    private String  stock;
    private String  general;
    private String  lista1;
    private String  lista2;
    private String  lista3;

    /**
     * Null until setItem is called. Setting it back to null makes the getters fall back to the
     * last cached strings.
     */
    private PedidoItemClass itemObject;

    public void setUnides (String uds) {
        unides = uds;
    }
    public PedidoItemClass getItem() {
        return itemObject;
    }
    public void setItem(PedidoItemClass item) {
        itemObject = item;
    }
    public void setFamiliaID (int id) {
        familiaID = id;
    }
    public void setLinea1 (String text) {
        linea1 = text;
    }
    public void setLinea2 (String text) {
        linea2 = text;
    }
    public void setEsProducto (boolean ep) {
        esProducto = ep;
    }
    public void setEsCombo (boolean ec) {
        esCombo = ec;
    }
    public void setCantidad (String text) {
        tCA = text;
    }
    public void setSubTotal (String text) {
        tST = text;
    }
    public void setBonificacion (String text) {
        tBO = text;
    }
    public void setTotalItem (String text) {
        tTI = text;
    }
    public void setStock (String text) {
        stock = text;
    }
    public void setGeneral (String text) {general = text;}
    public void setLista1 (String text) {lista1 = text;}
    public void setLista2 (String text) {lista2 = text;}
    public void setLista3 (String text) {lista3 = text;}

    public String getGeneral () {return general;}
    public String getLista1 () {return lista1;}
    public String getLista2 () {return lista2;}
    public String getLista3 () {return lista3;}
    public String getLinea1 () {
        return linea1;
    }
    public String getUnides () {
        return unides;
    }
    public String getLinea2 () {
        return linea2;
    }
    public int getFamiliaID () {
        return familiaID;
    }
    public boolean getEsProducto () { return esProducto; }
    public boolean getEsCombo () { return esCombo; }
    /**
     * Each call with an item copies the item's current value into the cached field, so that value
     * survives if the item is later detached.
     */
    public String getCantidad () {
        if (itemObject!=null) {
            tCA = String.valueOf(itemObject.getCantidad());
        }

        return tCA;
    }
    public String getSubTotal () {
        if (itemObject!=null) {
            tST = String.valueOf(itemObject.getSubTotal());
        }
        return tST;
    }
    public String getBonificacion () {
        if (itemObject!=null) {
            tBO = String.valueOf(itemObject.getBonificacion());
        }
        return tBO;
    }
    /**
     * Unlike getBonificacion, this returns 0.0 rather than a cached string when no item is
     * attached.
     */
    public Double getBonificacionDouble () {
        Double resp = 0.0d;

        if (itemObject!=null) {
            resp = itemObject.getBonificacion();
        }
        return resp;
    }
    public String getTotalItem () {
        if (itemObject!=null) {
            tTI = String.valueOf(itemObject.getTotalItem());
        }
        return tTI;
    }

    /**
     * Stock never comes from the item; it is only what setStock stored, or null if setStock was
     * never called.
     */
    public String getStock () {
         return stock;
    }


}
