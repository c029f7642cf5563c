/*
 * Lists the resource paths, relative to the engine resource path, that GameActivity checks for and
 * copies from the Resources assets.
 */
package com.zallarix.m2kd;

public class GameAssets {
	public static final String[] assetPaths = {
			//MAIN
			"Script",
			"music",
			"otherres",
			"ini/tg.id",
			"ini/update.ini",
			"paklist.ini",
			//PACK
			"Resources.pak",
			//UPDATE
			"Default.jpg",
			"ProgressBar.png",
			"ProgressBar_back.png",
	};
	
}
