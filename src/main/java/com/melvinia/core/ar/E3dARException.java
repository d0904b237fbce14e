package com.melvinia.core.ar;

/**
 * Why AR could not start; handed to E3dARActivity.onInitARDone.
 */
public class E3dARException extends Exception {
	/**
	 * This message is what onInitARDone logs.
	 */
	public E3dARException(String message) {
		super(message);
	}
}
