/*
 * Carries one portal HTTP request onto its own thread. The constructor captures a JSON body,
 * name/value pairs, the URL, a GET flag, a callback and a type tag. run then passes all of them
 * unchanged to PortalHttpClient's shared instance, and reporting the result is left to that client
 * through the callback.
 */
package com.elneria.tfzniot.service;

import com.elneria.tfzniot.logic.RequestResultCallback;
import com.elneria.tfzniot.net.PortalHttpClient;

import java.util.List;

import org.apache.http.NameValuePair;

public class TaskThread extends Thread {
	private String jsonParam;
	private List<NameValuePair> pairParams;
	private RequestResultCallback requestCallback;
	private boolean isGet;
	private String url;
	private String type;

	public TaskThread(String jsonParam, List<NameValuePair> pairParams,
			String url, boolean isGet, RequestResultCallback requestCallback,
			String type) {
		this.jsonParam = jsonParam;
		this.pairParams = pairParams;
		this.requestCallback = requestCallback;
		this.url = url;
		this.isGet = isGet;
		this.type = type;
	}

	public void run() {
		// The thread was built without a Runnable target, so this super call does nothing before
		// the request runs.
		super.run();
		httpCall(jsonParam, pairParams, url, isGet, requestCallback, type);
	}

	private void httpCall(String jsonParam, List<NameValuePair> pairParams,
			String url, boolean isGet, RequestResultCallback requestCallback,
			String type) {
		PortalHttpClient.getInstance().callAction(jsonParam, pairParams, url,
				isGet, requestCallback, type);
	}
}
