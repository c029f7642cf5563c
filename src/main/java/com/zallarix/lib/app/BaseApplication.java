package com.zallarix.lib.app;

import com.zallarix.lib.image.ImageLoader;

/**
 * Base of the game's Application class; subclasses add their start-up work in onCreate.
 */
public class BaseApplication extends ImageLoader {
}
