/*
 * A thread that passes url, path and overwrite to DYUtility.unzipFile, with two fixed true flags.
 * Calling start() runs this work away from the caller's thread.
 */
package org.evtevel.lib;

final class ResourceDownloadThread extends Thread{
	final String url;
	final String path;
	final boolean overwrite;

	ResourceDownloadThread(String url, String path, boolean overwrite){
		super();
		
		this.url = url;
		this.path = path;
		this.overwrite = overwrite;
	}

	@Override
	public void run() {
		com.evtevel.extend.DYUtility.unzipFile(url, path, overwrite, true, true);
	}
}
