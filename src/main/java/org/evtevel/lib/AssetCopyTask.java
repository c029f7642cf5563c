/*
 * Copies a list of bundled asset entries into a destination directory, then tells the native
 * engine the copy has finished. Entries with no dot in their name are passed to
 * Cocos2dxHelper.CopyAssets as whole directories. Each other entry is copied as a single file
 * after its parent directory is created. The shared Cocos2dxHelper.sCopiedBytes counter is reset
 * to 0 at the start of each run.
 */
package org.evtevel.lib;

import com.zallarix.m2kd.R;
import android.util.Log;

import java.io.File;

public class AssetCopyTask implements Runnable {

	final Cocos2dxActivity activity;
	private String destDir;
	private String[] assetPaths;

	public AssetCopyTask(Cocos2dxActivity in_activity, String in_DestDir,String[] in_assetPaths)
	{
		activity = in_activity;
		destDir = in_DestDir;
		assetPaths = in_assetPaths;
	}
	@Override
	public void run()
	{
		Cocos2dxHelper.sCopiedBytes = 0;
		// entries without an extension are treated as asset directories
		for (int i = 0; i < assetPaths.length ; i++) {
			String srcfile = assetPaths[i];
			if (!srcfile.contains(".")) {
				Cocos2dxHelper.CopyAssets(srcfile, destDir+srcfile);
			} else {
				// destDir is joined without a separator, so it must end in "/". For example,
				// destDir "out/" with "img/a.png" gives "out/img/a.png", and its parent "out/img"
				// is created below.
				String outFileName=destDir+srcfile;
				if (outFileName.contains("/")){
					String outPath = outFileName.substring(0,outFileName.lastIndexOf("/"));
					File   outpath = new File(outPath);
					// mkdirs also returns false when the directory already exists, so isDirectory
					// tells that case apart from a real failure. On a real failure a dialog is
					// shown and only this entry is skipped.
					if (!outpath.mkdirs())
					{
						if(!outpath.isDirectory()){
							Cocos2dxHelper.LogToEngine("ERROR:copy makedirs failed!:"+outPath);
							// check file path can not create
							Cocos2dxHelper.showDialogAndExit(Cocos2dxActivity.instance.getResources().getString(R.string.error_msg_title), "ERROR:Can not create directory!:"+outPath);
							continue;
						}
					}
				}
				Cocos2dxHelper.CopyFile(srcfile, outFileName, true);
			}
		}
		// copy done, notify the engine.
		Log.d("System.out", "copy done, call Engine to complete!");		
		// This is reached after the loop over every entry, including entries skipped because their
		// directory could not be created.
		Cocos2dxHelper.nativeCopyAssetsComplete();
	}
}
