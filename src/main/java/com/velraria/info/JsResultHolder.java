/*
 * Receives the page's result or error through the JavaScript bridge and wakes any thread waiting
 * on this holder's monitor.
 */
package com.velraria.info;

import android.webkit.JavascriptInterface;

final class JsResultHolder {
	String jscError = null;
	String jscResult = null;

	@JavascriptInterface
	public synchronized void setJscResult(String value) {
		jscResult = value;
		notifyAll();
	}

	@JavascriptInterface
	public synchronized void setJscError(String message) {
		jscError = message;
		notifyAll();
	}
}
