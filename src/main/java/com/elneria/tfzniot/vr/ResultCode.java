/*
 * Index, type and error number are ints. corpus_no and sn are strings, and sn's sample value
 * exceeds the range of a long.
 */
package com.elneria.tfzniot.vr;

public class ResultCode {
	/**
	 * idx : 872
	 * res_type : 0
	 * corpus_no : 6531678785251548689
	 * err_no : 0
	 * sn : 1235636167631488623626
	 */

	public int idx;
	public int res_type;
	public String corpus_no;
	public int err_no;
	public String sn;
}
