/*
 * Declares DeviceHelper, a class with no fields or methods.
 */
package com.elneria.tfzniot.utils.devs;

public class DeviceHelper {

}
