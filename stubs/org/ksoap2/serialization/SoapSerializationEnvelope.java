// Stand-in for kSOAP2's SoapSerializationEnvelope (org.ksoap2.serialization): the envelope of a SoapObject
// call; its response is the text of the answer's first result element.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    // .NET style: the call's parameters are in the call's namespace
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected String writeBody() {
        return ((SoapObject) bodyOut).toXml(dotNet);
    }

    public Object getResponse() {
        return firstElement(bodyIn).getTextContent();
    }
}
