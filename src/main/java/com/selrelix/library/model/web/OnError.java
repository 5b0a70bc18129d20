/*
 * Callback that WebExecutor hands the failure's text when a request fails.
 */
package com.selrelix.library.model.web;

public interface OnError {
	public void error(String error);
}
