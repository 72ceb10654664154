/*
 * Stand-in for ksoap2-android's HttpTransportSE (ksoap2 is not served by the registry): only the
 * members SyncServiceVD uses. call() posts the envelope as SOAP 1.1 over HTTP and parses the reply's
 * Body into envelope.bodyIn; a SOAP fault, an HTTP error or a transport error throws.
 */
package org.ksoap2.transport;

import org.kxml2.io.KXmlParser;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = writeEnvelope((SoapObject) envelope.bodyOut);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        try {
            SoapObject body = readBody(in);
            // A fault throws a plain IOException carrying the reply's text, unlike ksoap2, which
            // throws its SoapFault, a subclass of IOException.
            if ("Fault".equals(body.getName())) {
                throw new IOException("SoapFault - " + body);
            }
            if (status >= 400) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            envelope.bodyIn = body;
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    private static byte[] writeEnvelope(SoapObject request) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SoapEnvelope.ENV).append("\"><soap:Body>")
                .append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            sb.append('<').append(name).append('>').append(escape(String.valueOf(request.getProperty(i))))
                    .append("</").append(name).append('>');
        }
        sb.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static SoapObject readBody(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new InputStreamReader(in, StandardCharsets.UTF_8));
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())
                    && parser.nextTag() == XmlPullParser.START_TAG) {
                SoapObject empty = new SoapObject(parser.getNamespace(), parser.getName());
                Object body = readValue(parser);
                return body instanceof SoapObject ? (SoapObject) body : empty;
            }
        }
        throw new IOException("No SOAP Body in the reply");
    }

    /** The element the parser stands on: its text, or a SoapObject of its child elements. */
    private static Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                object.addProperty(name, readValue(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        // Text leaves come back as String here, unlike ksoap2, which returns SoapPrimitive for
        // untyped text; the app only uses the toString() text of the body.
        return object.getPropertyCount() > 0 ? object : text.toString();
    }
}
