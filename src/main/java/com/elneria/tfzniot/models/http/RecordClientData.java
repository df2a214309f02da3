/*
 * Empty type used as RecordClientResult.clientInfo; it declares no fields.
 */
package com.elneria.tfzniot.models.http;

public class RecordClientData {

}
