package com.velraria.info;

/**
 * Filled from page script and read after the wait. The fields are not volatile; visibility relies
 * on the monitor of this object.
 */
final class JsResultHolder {
	String jscError = null;
	String jscResult = null;
}
