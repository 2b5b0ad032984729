/*
 * Calls one SOAP 1.1 operation over HTTP with ksoap2 and returns the parsed response. A caller
 * builds an instance with an endpoint address, and optionally the action and target namespaces,
 * then calls Query with an operation name and an optional Parameter array. Each parameter becomes
 * a named, typed property of the request object. Errors are not thrown: they come back as a String
 * message, so a String result may be either a response or error text.
 */
package net.evredex.igas;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AspNetWebservice {

    /**
     * Defaults used by the one-argument constructor; being public and non-final, changing them
     * affects every instance built afterwards.
     */
    public static String DEFAULT_ACTION_NAMESPACE = "http://services.example/webservices/";
    public static String DEFAULT_NAMESPACE = "http://services.example/webservices/";


    public String SOAP_ADDRESS;
    public String WSDL_TARGET_NAMESPACE;
    public String SOAP_NAMESPACE;


    public AspNetWebservice(String soapAddress) {
        this(DEFAULT_ACTION_NAMESPACE, DEFAULT_NAMESPACE, soapAddress);
    }

    public AspNetWebservice(String actionNamespace, String nameSpace,
                            String soapAddress) {

        SOAP_NAMESPACE = actionNamespace;
        WSDL_TARGET_NAMESPACE = nameSpace;
        SOAP_ADDRESS = soapAddress;
    }

    public Object Query(String operationName) {
        return this.Query(operationName, null);
    }

    public Object Query(String operationName, Parameter[] parameters) {

        // Método
        SoapObject askMethod = new SoapObject(WSDL_TARGET_NAMESPACE,
                operationName);
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
                SoapSerializationEnvelope.VER11);
        // With dotNet set, ksoap2 writes the request in the form ASP.NET services expect.
        soapEnvelope.dotNet = true;


        // Colocar parametros
        // A null parameter array sends the operation with no arguments.
        if (parameters != null) {
            for (Parameter pAux : parameters) {
                // Each parameter gets its own PropertyInfo, since addProperty keeps the object.
                PropertyInfo pInfo = new PropertyInfo();
                pInfo.setName(pAux.getName());
                pInfo.setValue(pAux.getValue());
                pInfo.setType(pAux.getType());
                askMethod.addProperty(pInfo);
            }
        }

        soapEnvelope.setOutputSoapObject(askMethod);

        // Cliente http para conectar al webservice
        HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS, 10000);

        // Llamar ws y devolver respuesta
        String soapAction = SOAP_NAMESPACE + operationName;
        try {
            transport.call(soapAction, soapEnvelope);
            Object result = soapEnvelope.getResponse();
            return result;
        } catch (Exception e) {
            return "It occurred an error in the request:\n" + e.getMessage();
        }
    }

}
