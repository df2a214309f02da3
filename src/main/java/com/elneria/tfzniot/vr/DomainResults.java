package com.elneria.tfzniot.vr;

public class DomainResults {


	/**
	 * Domain strings such as "weather" match the keys of DomainConstant.domainMap.
	 */
	public String domain;
	public DomainObj object;

	/**
	 "results": [{

        "domain": "weather",
                "object": {},
	}]
	 */
}
