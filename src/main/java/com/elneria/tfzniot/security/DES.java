package com.elneria.tfzniot.security;

import com.elneria.tfzniot.security.v2.Des3;

/** Instance form of Des3, kept for TestDes. */
public class DES {

    public String encode(String plain) {
        return Des3.encode(plain);
    }

    public String decode(String encoded) {
        return Des3.decode(encoded);
    }
}
