/*
 * Delivers the text-input result, as bytes, to the native callback when the runnable is executed.
 */
package org.evtevel.lib;

final class EditTextResultRunnable implements Runnable {
    final byte[] resultBytes;

    EditTextResultRunnable(byte[] resultBytes) {
        this.resultBytes = resultBytes;
    }

    public void run() {
        Cocos2dxHelper.nativeSetEditTextDialogResult(this.resultBytes);
    }
}
