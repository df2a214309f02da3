/*
 * Client-record response: code, devIsOnLine, mess, zk_lastserip and a RecordClientData clientInfo.
 */
package com.elneria.tfzniot.models.http;

public class RecordClientResult {
	
	public String code;
	public String devIsOnLine;
	public String mess;
    
    public String zk_lastserip;
    
    public RecordClientData clientInfo;

}
