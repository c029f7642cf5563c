/*
 * Watches the edit field's text and replays each edit onto the GL surface view as a delete, insert
 * or replace, then notifies the view. For one edit the three TextWatcher callbacks must arrive in
 * order: the before callback saves the old text, the on callback classifies the change and records
 * its start, removed and added counts, and the after callback reads the added substring from the
 * new text and reports it. The after callback then resets the counts and keeps the new text as the
 * previous one. Editor actions close the edit box and end input.
 */
package org.evtevel.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

class InputTextWatcher
        implements TextWatcher, TextView.OnEditorActionListener {
    final Cocos2dxGLSurfaceView surfaceView;
    /**
     * 120 无变化，121 删除，122 插入，123 替换
     */
    private int changeType;

    private String previousText;
    private String text;
    private int editStart;
    private int editBefore;
    private int editCount;

    InputTextWatcher(Cocos2dxGLSurfaceView view) {
        this.surfaceView = view;
        this.changeType = 120;
        this.previousText = "";
        this.editStart = 0;
        this.editBefore = 0;
        this.editCount = 0;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void beforeTextChanged(CharSequence pChars, int pStart, int pCount, int pAfter) {
        this.previousText = pChars.toString();
    }

    /**
     * 只是记录
     */
    public void onTextChanged(CharSequence pChars, int pStart, int pBefore, int pCount) {
        //删除
        if (pCount == 0) {
            // Zero added characters counts as a deletion, even when nothing was removed either.
            this.changeType = 121;
        } else if (pBefore == 0) {
            this.changeType = 122;
        } else {
            this.changeType = 123;
        }

        this.editStart = pStart;
        this.editBefore = pBefore;
        this.editCount = pCount;
    }

    public void afterTextChanged(Editable pNewChars) {
        if (this.changeType == 121) {
            this.surfaceView.deleteText(this.previousText, this.editStart, this.editBefore);
            this.surfaceView.notifyTextChanged();
        } else if (this.changeType == 122) {
            // Example: typing c after ab gives start 2 and count 1, so substring(2, 3) is c.
            String str = pNewChars.toString().substring(this.editStart, this.editStart + this.editCount);
            this.surfaceView.insertText(this.previousText, str, this.editStart, this.editCount);
            this.surfaceView.notifyTextChanged();
        } else if (this.changeType == 123) {
            String str = pNewChars.toString().substring(this.editStart, this.editStart + this.editCount);
            this.surfaceView.replaceText(this.previousText, str, this.editStart, this.editBefore, this.editCount);
            this.surfaceView.notifyTextChanged();
        }

        this.editStart = 0;
        this.editBefore = 0;
        this.editCount = 0;
        this.previousText = pNewChars.toString();
    }

    public boolean onEditorAction(TextView pTextView, int pIMEAction, KeyEvent pEvent) {
        // For these action ids the edit box is closed and input finished; returning false leaves
        // the event to the view's default handling.
        if ((pIMEAction == 6) || (pIMEAction == 3) || (pIMEAction == 2) || (pIMEAction == 5) || (pIMEAction == 4) || (pIMEAction == 0)) {
            this.surfaceView.setEditBoxState(false, false, false);
            this.surfaceView.finishInput();
        }

        return false;
    }
}
