/*
 * Runs one web-service call on a separate thread and stores the result in the static Helper.rslt,
 * so a reader has to wait for the thread to finish before reading it.
 */
package com.galravo.util;

public class WSThreadCaller extends Thread {
    private String param;
    private String operationName;
    private String soapAction;

    public WSThreadCaller(String param, String operationName, String soapAction) {
        this.param = param;
        this.operationName = operationName;
        this.soapAction = soapAction;
    }

    @Override
    public void run() {
        Helper.rslt = new WSCaller().CallWsOperation(param, operationName, soapAction);
    }
}
