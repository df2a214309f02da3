/*
 * Top-level recognition result: return code, text, service, semantic slots, answer, web page and
 * data.
 */
package com.elneria.tfzniot.vr;

public class IflytekRecResult {
	public int rc;
	public String operation;
	public Semantic semantic;
	public String text;
	public WebPage webPage;
	public String service;
	public Answer answer;
	public IflytekData data;
}
