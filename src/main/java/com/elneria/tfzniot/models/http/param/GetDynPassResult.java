/*
 * Wraps a code with a list of DyncPassEle records and no mess.
 */
package com.elneria.tfzniot.models.http.param;

import java.util.List;

public class GetDynPassResult {

	public String code;
	public List<DyncPassEle> data;
}
