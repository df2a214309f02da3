/*
 * Pairs a parsed command (iText) with a function id and fenci text.
 */
package com.elneria.tfzniot.vr;

import java.io.Serializable;

public class FuncData implements Serializable {
	public String fenci;
	public IText iText;
	/**
	 * 功能的id
	 */
	public long funcid;

}
