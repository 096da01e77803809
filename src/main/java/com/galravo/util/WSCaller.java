/*
 * Sends one SOAP 1.1 request with a single string parameter to a fixed endpoint and returns the
 * result as text. The HTTP call blocks the calling thread until it finishes or fails. Failures
 * come back as the exception's text rather than being thrown, so callers always receive a string.
 */
package com.galravo.util;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WSCaller {

    //SOAP Service URL
    public final  String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    public final  String SOAP_ADDRESS = "http://203.0.113.10/Service1.asmx";

    //-------------------------------------
    //Method to invoke WS
    //-------------------------------------
    public String CallWsOperation(String OperationParam, String OperationName, String OperationMethod) {

        // 1) Create SOAP request
        SoapObject request = new SoapObject(
            WSDL_TARGET_NAMESPACE,
            OperationName);

        //Set parameter
        PropertyInfo myParam = new PropertyInfo();
        // The server operation receives its input as one string parameter named "dataParam".
        myParam.setName("dataParam");
        myParam.setValue(OperationParam);
        myParam.setType(String.class);
        request.addProperty(myParam);

        // 2) Create SOAP envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The dotNet flag makes ksoap2 format the request for a .NET ASMX service.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // 3) Create HTTP transport channel
        HttpTransportSE httpTransportChannel = new HttpTransportSE(SOAP_ADDRESS);

        Object response;

        try {
            // 4) Invoke web service
            httpTransportChannel.call(OperationMethod, envelope);

            // 5) Get response
            response = envelope.getResponse();
        } catch(Exception ex) {
            // Any failure becomes the exception's text, so callers have to tell errors apart from
            // real responses by content.
            response = ex.toString();
        }

        // Return the result
        return response.toString();
    }
}
