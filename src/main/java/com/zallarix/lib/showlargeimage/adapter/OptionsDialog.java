/*
 * A title-less dialog whose only content is a ListView, filled from a string array.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The long-press dialog: one text row per item.
 */
public class OptionsDialog extends Dialog {

  private final ListView listView;

  public OptionsDialog(Context context) {
    super(context);
    // Window features must be requested before setContentView adds content, so this call comes
    // first.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    listView = new ListView(context);
    setContentView(listView);
  }

  public void setItems(String[] items) {
    // A null array leaves the current adapter, if any, in place.
    if (items != null) {
      listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
    }
  }

  /**
   * The position passed to the listener is the index into the array given to setItems.
   */
  public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    listView.setOnItemClickListener(listener);
  }
}
