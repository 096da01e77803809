package com.galravo.util;

import android.app.Activity;

public class WSConsumeHelper 
{		
	/**********************************
	 * Internal Promotion WS Operation
	 **********************************/
	//Define Operation Name
	public static final String OPERATION_GET_INTERNAL_PR_NAME = "GetInternalPr";
	//Soap Action URL
	public static final String SOAP_GET_INTERNAL_PR_ACTION="http://tempuri.org/GetInternalPr";
	
	public static String callInternalPr(Activity parentActivity, final String placement)
	{
		try
		{
			Helper.rslt = "START";
			
			WSThreadCaller wsThread = new WSThreadCaller(placement, OPERATION_GET_INTERNAL_PR_NAME, SOAP_GET_INTERNAL_PR_ACTION);
			
			wsThread.join();
			wsThread.start();
	        
			// Wait until the worker thread replaces the "START" marker with its result
			while(Helper.rslt == "START")
			{
				try 
				{
					Thread.sleep(5);
				} 
				catch (Exception e) {
				}
			}										
			
			return (Helper.rslt != null ? Helper.rslt : "Error");
		}		
        catch(Exception ex)
    	{    		        		            	
	         return "Error";       
    	}
	}
}
