/*
 * Stand-in for ksoap2-android's SoapEnvelope (ksoap2 is not served by the registry): only the
 * members SyncServiceVD uses. SOAP 1.1 envelope holding the request to send and the body received.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The first element of the Body of the reply, as a SoapObject. */
    public Object bodyIn;
    /** The request written into the Body. */
    public Object bodyOut;

    protected final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
