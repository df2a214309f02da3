/*
 * Declares an empty class with no fields or methods.
 */
package com.elneria.tfzniot.models.http.param;

public class VerPass {
}
