/*
 * Sends a fixed URL string through DES encode and then decode, printing the cipher text and the
 * recovered text to standard output.
 */
package com.elneria.tfzniot.security;

public class TestDes {
	public static void test() {
		DES des = new DES();
		String input = "http://172.19.17.27:8901/Portal/ac.se";
		//加密
		 String pwd = des.encode(input);
		 System.out.println("==============>" + pwd);

		//解密
		String result = des.decode(pwd);
		System.out.println("<===============" + result);
	}
}
