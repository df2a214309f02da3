/*
 * Runs one phone request on its own thread. The constructor stores the payload, host, send and
 * local ports and a callback, and run passes them unchanged to SocketClient's shared instance.
 */
package com.elneria.tfzniot.service;

import com.elneria.tfzniot.logic.RequestResultCallback;
import com.elneria.tfzniot.net.SocketClient;

public class SocketTaskThread extends Thread {
	private byte[] phone;
	private RequestResultCallback requestCallback;
	String host;
	int sendport, localport;

	public SocketTaskThread(byte[] phone, String host, int sendport,
			int localport, RequestResultCallback requestCallback) {
		this.phone = phone;
		this.host = host;
		this.sendport = sendport;
		this.localport = localport;
		this.requestCallback = requestCallback;
	}

	public void run() {
		// No Runnable target was given to Thread, so super.run() does nothing.
		super.run();
		// When the payload is null, no request is sent and the callback is never handed on.
		if (phone != null) {
			socketCall(phone, host, sendport, localport, requestCallback);
		}
	}

	private void socketCall(byte[] phone, String host, int sendport,
			int localport, RequestResultCallback requestCallback) {
		SocketClient.getInstance().sendPhoneReq(phone, host, sendport,
				localport, requestCallback);
	}
}
