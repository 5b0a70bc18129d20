/*
 * Callback told whether a permission was granted; Serializable, so implementations can be
 * serialized.
 */
package com.selrelix.library.utils;

import java.io.Serializable;

public interface PermissionListener extends Serializable {

    public void permissionResult(final boolean granted);
}
