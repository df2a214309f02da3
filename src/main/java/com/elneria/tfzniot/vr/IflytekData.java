/*
 * Wraps the list of result entries, each one a DataEle.
 */
package com.elneria.tfzniot.vr;

import java.util.List;

public class IflytekData {
	public List<DataEle> result;
}
