package org.evtevel.lib;

import android.content.DialogInterface;

/**
 * Yes in the add-shortcut dialog creates the shortcut with the given title and icon.
 */
class DialogButtonListener implements DialogInterface.OnClickListener {
    final Cocos2dxActivity activity;
    final String title;
    final int iconId;

    DialogButtonListener(Cocos2dxActivity activity, String title, int iconId) {
        this.activity = activity;
        this.title = title;
        this.iconId = iconId;
    }

    /**
     * The button in which is not checked, so this listener must be set on the Yes button only.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.activity.createShortcut(this.title, this.iconId);
    }
}
