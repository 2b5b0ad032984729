// Stand-in for ksoap2's SoapSerializationEnvelope (the SOAP client library is not served by any
// registry here): writes a SOAP 1.1 request envelope and reads the result or fault of the reply.
package org.ksoap2.serialization;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** With dotNet the parameters are qualified by the operation's namespace, as ASP.NET expects. */
    public boolean dotNet;
    private SoapObject request;
    private Object response;
    private String fault;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        request = (SoapObject) soapObject;
    }

    public String toXml() {
        String op = dotNet ? request.name : "n0:" + request.name;
        String ns = dotNet ? " xmlns=\"" : " xmlns:n0=\"";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                .append('<').append(op).append(ns).append(escape(request.namespace)).append("\">");
        for (PropertyInfo p : request.properties) {
            xml.append('<').append(p.name).append('>').append(escape(String.valueOf(p.value)))
                    .append("</").append(p.name).append('>');
        }
        return xml.append("</").append(op).append("></soap:Body></soap:Envelope>").toString();
    }

    /** The first element in the Body is the operation's response, or a Fault. */
    public void parse(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element body = (Element) f.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
            Element reply = firstElement(body);
            if (reply.getLocalName().equals("Fault")) {
                fault = reply.getElementsByTagName("faultstring").item(0).getTextContent();
            } else {
                Element result = firstElement(reply);
                response = result == null ? null : result.getTextContent();
            }
        } catch (Exception e) {
            throw new IOException("Invalid SOAP reply: " + e.getMessage(), e);
        }
    }

    public Object getResponse() throws IOException {
        if (fault != null) {
            throw new IOException(fault);
        }
        return response;
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
