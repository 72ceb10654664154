/*
 * Plain holder for one customer row in a search list: id, name, address, balance, collected
 * amount, and the price list id with its description. Each value is set through a setter and read
 * back unchanged.
 */
package net.quavato.vdapp;

public class PedidoBuscarClienteClass {

    private int clienteID;
    private String razonSocial;
    private String domicilio;
    /**
     * saldo and cobrado are stored as raw doubles; the class does no rounding or formatting, so
     * whoever displays them must do it.
     */
    private double saldo;
    private double cobrado;
    private int listaID;
    private String listaDescripcion;

    public int getClienteID() { return clienteID; }
    public void setClienteID(int id) {
        clienteID = id;
    }

    public void setSaldo(double sldo) {
        saldo = sldo;
    }
    public void setCobrado(double cbdo) { cobrado = cbdo; }
    public String getRazonSocial() {
        return razonSocial;
    }
    public String getListaDescripcion() {return listaDescripcion; }
    public void setRazonSocial(String razonsocial) {
        razonSocial = razonsocial;
    }
    public void setListaDescripcion(String desc) {
        listaDescripcion = desc;
    }
    public String getDomicilio() {
        return domicilio;
    }
    public void setDomicilio(String dom) {
        domicilio = dom;
    }
    public double getSaldo() {
        return saldo;
    }
    public double getCobrado() {
        return cobrado;
    }
    public int getListaID() { return listaID; }
    public void setListaID(int lid) {
        listaID = lid;
    }
}
