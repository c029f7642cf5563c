/*
 * A Runnable that hands a stored string to the view renderer's insertText when it runs.
 */
package org.evtevel.lib;

class InsertTextTask implements Runnable {

	final Cocos2dxGLSurfaceView view;
	final String text;
	
	InsertTextTask(Cocos2dxGLSurfaceView in_view, String in_s) {
		view = in_view;
		text = in_s;
	}
	
	@Override
	public void run() {
		view.mRenderer.insertText(text);
	}
}
