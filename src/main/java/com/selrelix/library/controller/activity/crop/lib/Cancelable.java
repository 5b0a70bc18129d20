/*
 * Defines a generic handle to a task result that can be fetched, awaited, or asked to cancel.
 */
package com.selrelix.library.controller.activity.crop.lib;

import java.util.concurrent.ExecutionException;

public interface Cancelable <T> {
    public T get() throws InterruptedException, ExecutionException;
    public void await() throws InterruptedException;
    public boolean requestCancel();
}
