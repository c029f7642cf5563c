/*
 * Overrides PasswordTransformationMethod so the displayed text is always a MaskedCharSequence over
 * the source, drawn as one asterisk per character.
 */
package org.evtevel.lib;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

class PasswordMaskTransformation extends PasswordTransformationMethod
{
    final Cocos2dxGLSurfaceView surfaceView;

    PasswordMaskTransformation(Cocos2dxGLSurfaceView view)
    {
        this.surfaceView = view;
    }

    public CharSequence getTransformation(CharSequence source, View view)
    {
        return new MaskedCharSequence(surfaceView, source);
    }
}
