/*
 * Wraps a code, a mess string and a single DyncPassEle as data.
 */
package com.elneria.tfzniot.models.http.param;

public class GenDynPassResult {
    public String code;
	public DyncPassEle data;
	public String mess;
}
