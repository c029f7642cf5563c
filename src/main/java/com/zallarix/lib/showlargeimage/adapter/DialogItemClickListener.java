/*
 * Dismisses the options dialog on any item tap. It forwards the tap with the long-clicked item to
 * onDialogItemSelected only if the position falls inside dialogItems, so a null item array just
 * closes the dialog.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.view.View;
import android.widget.AdapterView;

class DialogItemClickListener implements AdapterView.OnItemClickListener {

  final LargeImageActivity activity;

  DialogItemClickListener(LargeImageActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (activity.optionsDialog != null) {
      activity.optionsDialog.dismiss();
      if (activity.dialogItems != null && activity.dialogItems.length > position) {
        activity.onDialogItemSelected(activity.longClickedItem, parent, view, position,
            id);
      }
    }
  }
}
