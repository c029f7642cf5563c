/*
 * Masked view of a text: it reports the source's length but returns '*' at every index, so a field
 * draws one asterisk per character, while subSequence still returns the unmasked slice of the
 * source.
 */
package org.evtevel.lib;

class MaskedCharSequence
        implements CharSequence {
    final Cocos2dxGLSurfaceView surfaceView;
    private CharSequence source;

    public MaskedCharSequence(Cocos2dxGLSurfaceView view, CharSequence source) {
        this.surfaceView = view;
        this.source = source;
    }

    public char charAt(int pIndex) {
        return '*';//42
    }

    public int length() {
        return this.source.length();
    }

    public CharSequence subSequence(int pStart, int pEnd) {
        return this.source.subSequence(pStart, pEnd);
    }
}
