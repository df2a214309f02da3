/*
 * Password-change response carrying a result code and message string.
 */
package com.elneria.tfzniot.models.http;

public class ModifyPwdResult {

	public String code;
	public String mess;

}
