package com.velraria.info;

/**
 * Thrown when the page script reports an error or does not answer in time.
 */
public class PayloadException extends Exception {

	/**
	 * The message is the page's error text or the timeout notice; tests compare it exactly.
	 */
	public PayloadException(String message) {
		super(message);
	}
}
