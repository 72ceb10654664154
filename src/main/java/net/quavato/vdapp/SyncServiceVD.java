/*
 * Wraps each operation of the SOAP service at /syncandroid/service1.asmx on the configured domain
 * in one method that returns the reply as text. Every method follows the same path. It builds a
 * SoapObject for the operation in NAMESPACE and adds the server credentials and its own arguments
 * as properties. It then wraps the object in a SOAP 1.1 envelope, posts it through a fresh
 * HttpTransportSE to URL, and returns the string form of envelope.bodyIn. No instance state is
 * shared, so the methods can be called in any order, and each call blocks its thread until the
 * reply arrives or the timeout passes. Exceptions raised during the call come back as text with a
 * prefix that callers have to test before treating the result as data.
 */
package net.quavato.vdapp;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SyncServiceVD {

    /**
     * Read once when the class is initialised, like NAMESPACE and URL. A later change of domain
     * reaches only the SOAP action strings, which each method rebuilds from
     * functions.getDomainName() on every call.
     */
    private static final String DOMAINNAME = functions.getDomainName();

    private static final String FTPUSERNAME = functions.getFtpUserName();
    private static final String FTPPASSWORD = functions.getFtpPassword();
    /**
     * Namespace of every request element; the action passed to each call is this same prefix
     * followed by the operation name, so the two must stay in step.
     */
    private static final String NAMESPACE = "http://" + functions.getDomainName() + "/syncandroid/";

    /**
     * Endpoint that receives every request; the namespace and action strings keep http because
     * they are identifiers the service compares, not addresses that are contacted.
     */
    private static final String URL = "https://" + functions.getDomainName() + "/syncandroid/service1.asmx";

    private static final String SOAP_ACTION = "http://" + functions.getDomainName() + "/syncandroid/ServiceAlive";


    /**
     * Sends only the credentials; the timeout argument to HttpTransportSE is in milliseconds, so
     * 300000 gives the call up to five minutes.
     */
    public String getFechaHora() {

        String valSOAP;

        SoapObject request = new SoapObject(NAMESPACE, "GetDateTime");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("usr", functions.getSrvUserName());
        request.addProperty("pas", functions.getSrvPassword());

        // dotNet makes ksoap2 write the request the way an ASMX service reads it;
        // setOutputSoapObject must come before the call, since the envelope serialises whatever
        // object it holds at that moment.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 300000);
        try {
            // The action string must name the same operation as the SoapObject above; the call
            // blocks until the reply is parsed into the envelope or the timeout ends.
            androidHttpTransport.call("http://" + functions.getDomainName() + "/syncandroid/GetDateTime", envelope);
            // bodyIn holds the parsed response body; if it is null, the NullPointerException from
            // toString lands in the catch below, so the method still returns text.
            valSOAP =  envelope.bodyIn.toString();
        } catch (Exception exception) {
            // Timeouts, I/O errors and parse errors all become a string with this prefix instead
            // of an exception, so a caller must check the prefix before parsing the result.
            valSOAP = "VDLocalException: " + exception.toString();
        }


        return valSOAP;
    }

    /**
     * Same pattern as getFechaHora, with vendedorID sent as vid; the count arrives inside the
     * response text, not as a number, and must be parsed by the caller.
     */
    public String getTotalSyncRegisters(String vendedorID) {
        String valSOAP;
        SoapObject request = new SoapObject(NAMESPACE, "GetSyncregisterCount");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("usr", functions.getSrvUserName());
        request.addProperty("pas", functions.getSrvPassword());
        request.addProperty("vid", vendedorID);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 300000);

        try {
            androidHttpTransport.call("http://" + functions.getDomainName() + "/syncandroid/GetSyncregisterCount", envelope);
            valSOAP =  envelope.bodyIn.toString();
        } catch (Exception exception) {
            valSOAP = "VDLocalException: " + exception.toString();
        }

        return valSOAP;
    }

    /**
     * Takes no arguments besides the credentials and returns the whole GetFamilias reply as one
     * string.
     */
    public String getProductoFamilia() {
        String valSOAP ;

        SoapObject request = new SoapObject(NAMESPACE, "GetFamilias");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("usr", functions.getSrvUserName());
        request.addProperty("pas", functions.getSrvPassword());

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 300000);

        try {
            androidHttpTransport.call("http://" + functions.getDomainName() + "/syncandroid/GetFamilias", envelope);
            valSOAP =  envelope.bodyIn.toString();
        } catch (Exception exception) {
            valSOAP = "VDLocalException: " + exception.toString();
        }

        return valSOAP;
    }


    /**
     * Credentials only; the price list arrives as the string form of the response body, which the
     * caller has to split itself.
     */
    public String getProductoListaPrecio() {

        String valSOAP;

        SoapObject request = new SoapObject(NAMESPACE, "GetProductoListaPrecio");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("usr", functions.getSrvUserName());
        request.addProperty("pas", functions.getSrvPassword());

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 300000);

        try {
            androidHttpTransport.call("http://" + functions.getDomainName() + "/syncandroid/GetProductoListaPrecio", envelope);
            valSOAP =  envelope.bodyIn.toString();
        } catch (Exception exception) {
            valSOAP = "VDLocalException: " + exception.toString();
        }

        return valSOAP;
    }


    /**
     * Same shape as getProductoListaPrecio, but calls GetClienteListaPrecio.
     */
    public String getClienteListaPrecio() {

        String valSOAP;

        SoapObject request = new SoapObject(NAMESPACE, "GetClienteListaPrecio");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("usr", functions.getSrvUserName());
        request.addProperty("pas", functions.getSrvPassword());

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 300000);

        try {
            androidHttpTransport.call("http://" + functions.getDomainName() + "/syncandroid/GetClienteListaPrecio", envelope);
            valSOAP =  envelope.bodyIn.toString();
        } catch (Exception exception) {
            valSOAP = "VDLocalException: " + exception.toString();
        }

        return valSOAP;
    }


    /**
     * familiaID is sent verbatim as fid, so the filter applied to the product list is whatever the
     * server does with that text.
     */
    public String getProductos(String familiaID) {
        String valSOAP;

        SoapObject request = new SoapObject(NAMESPACE, "GetProductos");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("usr", functions.getSrvUserName());
        request.addProperty("pas", functions.getSrvPassword());
        request.addProperty("fid", familiaID);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 300000);

        try {
            androidHttpTransport.call("http://" + functions.getDomainName() + "/syncandroid/GetProductos", envelope);
            valSOAP =  envelope.bodyIn.toString();
        } catch (Exception exception) {
            valSOAP = "VDLocalException: " + exception.toString();
        }

        return valSOAP;
    }

    /**
     * full is unboxed by the if test below, so a null Boolean throws NullPointerException outside
     * the try and reaches the caller instead of becoming a VDLocalException string.
     */
    public String getProductosComprimidos(String vendedorID, Boolean full, String wkey) {
        String valSOAP;

        SoapObject request = new SoapObject(NAMESPACE, "GetDataSetFile");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        String fullUpdateValue;
        request.addProperty("usr", functions.getSrvUserName());
        request.addProperty("pas", functions.getSrvPassword());
        request.addProperty("vid", vendedorID);
        // The flag travels as the text True or False rather than as a typed boolean; for example,
        // full = true yields fullUpdate = True, and full = false yields False.
        if (full) {
            fullUpdateValue = "True";
        } else {
            fullUpdateValue = "False";
        }
        request.addProperty("fullUpdate", fullUpdateValue);
        // wkey is passed through unchanged; this method does not check or build it.
        request.addProperty("wkey", wkey);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 300000);

        try {
            androidHttpTransport.call("http://" + functions.getDomainName() + "/syncandroid/GetDataSetFile", envelope);
            valSOAP =  envelope.bodyIn.toString();
        } catch (Exception exception) {
            valSOAP = "VDLocalException: " + exception.toString();
        }

        return valSOAP;
    }

    /**
     * Uses the same fid argument as getProductos, but asks GetProductoListaPrecioItem.
     */
    public String getProductoListaPrecioItem(String familiaID) {
        String valSOAP;

        SoapObject request = new SoapObject(NAMESPACE, "GetProductoListaPrecioItem");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("usr", functions.getSrvUserName());
        request.addProperty("pas", functions.getSrvPassword());
        request.addProperty("fid", familiaID);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 300000);

        try {
            androidHttpTransport.call("http://" + functions.getDomainName() + "/syncandroid/GetProductoListaPrecioItem", envelope);
            valSOAP =  envelope.bodyIn.toString();
        } catch (Exception exception) {
            valSOAP = "VDLocalException: " + exception.toString();
        }

        return valSOAP;
    }

    /**
     * Credentials only; returns the GetProductoMarca reply as text.
     */
    public String getProductoMarca() {
        String valSOAP;

        SoapObject request = new SoapObject(NAMESPACE, "GetProductoMarca");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("usr", functions.getSrvUserName());
        request.addProperty("pas", functions.getSrvPassword());

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 300000);

        try {
            androidHttpTransport.call("http://" + functions.getDomainName() + "/syncandroid/GetProductoMarca", envelope);
            valSOAP =  envelope.bodyIn.toString();
        } catch (Exception exception) {
            valSOAP = "VDLocalException: " + exception.toString();
        }

        return valSOAP;
    }

    /**
     * Credentials only; getComboItem below has the same shape for GetComboItem.
     */
    public String getCombo() {
        String valSOAP;

        SoapObject request = new SoapObject(NAMESPACE, "GetCombo");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("usr", functions.getSrvUserName());
        request.addProperty("pas", functions.getSrvPassword());

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 300000);

        try {
            androidHttpTransport.call("http://" + functions.getDomainName() + "/syncandroid/GetCombo", envelope);
            valSOAP =  envelope.bodyIn.toString();
        } catch (Exception exception) {
            valSOAP = "VDLocalException: " + exception.toString();
        }

        return valSOAP;
    }

    public String getComboItem() {
        String valSOAP;

        SoapObject request = new SoapObject(NAMESPACE, "GetComboItem");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("usr", functions.getSrvUserName());
        request.addProperty("pas", functions.getSrvPassword());

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 300000);

        try {
            androidHttpTransport.call("http://" + functions.getDomainName() + "/syncandroid/GetComboItem", envelope);
            valSOAP =  envelope.bodyIn.toString();
        } catch (Exception exception) {
            valSOAP = "VDLocalException: " + exception.toString();
        }

        return valSOAP;
    }
    /*
        PROCESO DE SINCRONIZACION
    */
    public String getCliente(String vendedorID) {
        // vendedorID is sent as vid, the same property name used by getTotalSyncRegisters,
        // getProductosComprimidos and setLastUpdate.
        String valSOAP;

        SoapObject request = new SoapObject(NAMESPACE, "GetCliente");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("usr", functions.getSrvUserName());
        request.addProperty("pas", functions.getSrvPassword());
        request.addProperty("vid", vendedorID);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 300000);

        try {
            androidHttpTransport.call("http://" + functions.getDomainName() + "/syncandroid/GetCliente", envelope);
            valSOAP =  envelope.bodyIn.toString();
        } catch (Exception exception) {
            valSOAP = "VDLocalException: " + exception.toString();
        }

        return valSOAP;
    }

    public String  getUserConfig(String userKey) {
        String valSOAP = "";
        // The name is held once and used for both the request element and the action string, so
        // the two cannot drift apart.
        final String functionName = "GetUserData";

        SoapObject request = new SoapObject(NAMESPACE, functionName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("usr", functions.getSrvUserName());
        request.addProperty("pas", functions.getSrvPassword());
        // userKey goes out under the property name llave, and the credentials are still sent
        // alongside it.
        request.addProperty("llave", userKey);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // No timeout argument is passed here, unlike most other methods, so the ksoap2 default
        // timeout governs how long this call can block.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        try {
            androidHttpTransport.call("http://" + functions.getDomainName() + "/syncandroid/" + functionName, envelope);
            valSOAP =  envelope.bodyIn.toString();
        } catch (Exception exception) {
            valSOAP = "VDLocalException: " + exception.toString();
        }

        return valSOAP;
    }

    /**
     * Sends an empty request with no credentials. On failure, the text starts with error! rather
     * than VDLocalException:, so a prefix check written for the other methods does not match here.
     */
    public String checkServiceAlive() {
        String valSOAP = "";

        final String functionName = "ServiceAlive";

        SoapObject request = new SoapObject(NAMESPACE, functionName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // Built without an explicit timeout, so the library default applies.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            // Gives the same value as SOAP_ACTION as long as the domain has not changed since the
            // class loaded.
            String calladdress = "http://" + functions.getDomainName() + "/syncandroid/" + functionName;
            androidHttpTransport.call(calladdress, envelope);
            valSOAP =  envelope.bodyIn.toString();
        } catch (Exception exception) {
            valSOAP = "error!" + exception.toString();
        }

        return valSOAP;
    }

    /*********************************************************************************
     * SECCION PARA ENVIO DE PEDIDOS
     *********************************************************************************/

    public String putOrders(String fileName, String wkey) {
        // fileName is sent as text in the file property; this method sends no file bytes itself,
        // only the name and wkey.
        String valSOAP;

        SoapObject request = new SoapObject(NAMESPACE, "UploadOrders");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("usr", functions.getSrvUserName());
        request.addProperty("pas", functions.getSrvPassword());
        request.addProperty("file", fileName);
        request.addProperty("wkey", wkey);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // 600000 ms allows up to ten minutes, twice the five minutes used by the download calls.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 600000);

        try {
            androidHttpTransport.call("http://" + functions.getDomainName() + "/syncandroid/UploadOrders", envelope);
            valSOAP =  envelope.bodyIn.toString();
        } catch (Exception exception) {
            valSOAP = "VDLocalException: " + exception.toString();
        }

        return valSOAP;
    }

    /**
     * datapedidos goes out as a single string property named datospedidos; its format is whatever
     * the caller built.
     */
    public String verifyPedidosEnWeb(String datapedidos) {
        String valSOAP;

        SoapObject request = new SoapObject(NAMESPACE, "VerificarPedidosExistentes");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("usr", functions.getSrvUserName());
        request.addProperty("pas", functions.getSrvPassword());
        request.addProperty("datospedidos", datapedidos);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 300000);

        try {
            androidHttpTransport.call("http://" + functions.getDomainName() + "/syncandroid/VerificarPedidosExistentes", envelope);
            valSOAP =  envelope.bodyIn.toString();
        } catch (Exception exception) {
            valSOAP = "VDLocalException: " + exception.toString();
        }

        return valSOAP;
    }


    /**
     * vendedorID is sent as vid; the reply text is returned the same way as for the read methods,
     * with failures as VDLocalException strings.
     */
    public String setLastUpdate(String vendedorID) {
        String valSOAP;

        SoapObject request = new SoapObject(NAMESPACE, "SetLastUpdateForVendedorID");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("usr", functions.getSrvUserName());
        request.addProperty("pas", functions.getSrvPassword());
        request.addProperty("vid", vendedorID);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 300000);

        try {
            androidHttpTransport.call("http://" + functions.getDomainName() + "/syncandroid/SetLastUpdateForVendedorID", envelope);
            valSOAP =  envelope.bodyIn.toString();
        } catch (Exception exception) {
            valSOAP = "VDLocalException: " + exception.toString();
        }

        return valSOAP;
    }


    /* credenciales de autorizacion en el servidor */
    private org.kxml2.kdom.Element buildAuthHeader() {
        // Builds an AuthHeader element in NAMESPACE. kxml2 creates each element through
        // createElement called on a new, otherwise unused Element instance.
        org.kxml2.kdom.Element h = new org.kxml2.kdom.Element().createElement(
                NAMESPACE, "AuthHeader");

        org.kxml2.kdom.Element username = new org.kxml2.kdom.Element().createElement(
                NAMESPACE, "user");
        username.addChild(org.kxml2.kdom.Node.TEXT, "sampleuser");

        h.addChild(org.kxml2.kdom.Node.ELEMENT, functions.getSrvUserName());

        // The pass child holds the server password read from functions at the moment the header is
        // built, so a changed password shows up in the next header.
        org.kxml2.kdom.Element password = new org.kxml2.kdom.Element().createElement(NAMESPACE, "pass");
        password.addChild(org.kxml2.kdom.Node.TEXT, functions.getSrvPassword());
        h.addChild(org.kxml2.kdom.Node.ELEMENT, password);
        return h;
    }


    // envio de datos de nuevo cliente al servidor
    public String putNuevoClienteWeb(String clientexml) {
        // clientexml is sent as a plain string property, so ksoap2 escapes its markup while
        // serialising and the server receives it as text, not as nested elements.
        String valSOAP;

        SoapObject request = new SoapObject(NAMESPACE, "AltaClienteWeb");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("usr", functions.getSrvUserName());
        request.addProperty("pas", functions.getSrvPassword());
        request.addProperty("xml", clientexml);

        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // Uses the ten-minute timeout, like putOrders.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 600000);

        try {
            androidHttpTransport.call("http://" + functions.getDomainName() + "/syncandroid/AltaClienteWeb", envelope);
            valSOAP =  envelope.bodyIn.toString();
        } catch (Exception exception) {
            valSOAP = "VDLocalException: " + exception.toString();
        }

        return valSOAP;
    }

}
