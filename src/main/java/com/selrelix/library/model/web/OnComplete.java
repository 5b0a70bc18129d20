/*
 * Callback that WebExecutor hands a request's non-null result on success.
 */
package com.selrelix.library.model.web;

public interface OnComplete<T> {
	public void complete(T result);
}
