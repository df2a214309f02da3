/*
 * Parsed and raw text plus a list of per-domain results.
 */
package com.elneria.tfzniot.vr;

import java.util.List;

public class JsonRes{
	public List<DomainResults> results;
	public String parsed_text;
	public String raw_text;
}
