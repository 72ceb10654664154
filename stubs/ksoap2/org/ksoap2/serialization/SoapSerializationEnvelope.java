/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (ksoap2 is not served by the registry):
 * only the members SyncServiceVD uses.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET style: the request's parameters are written in the request's own namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
