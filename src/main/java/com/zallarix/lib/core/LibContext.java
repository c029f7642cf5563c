package com.zallarix.lib.core;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The image library's shared parts: the Universal Image Loader that loads remote images (with its
 * memory and disk caches), set up once with the application's context.
 */
public class LibContext {

	private static LibContext instance;

	public final ImageLoader imageLoader = ImageLoader.getInstance();

	private LibContext() {
		// The loader is process-wide, so it is initialised only if no other code has done so.
		if (!imageLoader.isInited()) {
			// The application object is the context. It must exist before the first getInstance
			// call, or the context here is null.
			imageLoader.init(ImageLoaderConfiguration.createDefault(com.zallarix.lib.image.ImageLoader.getInstance()));
		}
	}

	public static synchronized LibContext getInstance() {
		if (instance == null) {
			instance = new LibContext();
		}
		return instance;
	}
}
