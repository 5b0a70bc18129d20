/*
 * ActionMode callback that is also told of each item's checked-state change, with its position, id
 * and new state.
 */
package com.selrelix.library.view.horizontallistview;

import android.annotation.TargetApi;
import android.view.ActionMode;

@TargetApi(11)
public interface MultiChoiceModeListener extends ActionMode.Callback {

  public void onItemCheckedStateChanged(ActionMode mode,
                                        int position, long id, boolean checked);
}
