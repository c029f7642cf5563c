package com.zallarix.lib.app;

import android.app.Application;

/**
 * Base of the game's Application class; subclasses add their start-up work in onCreate.
 */
public class BaseApplication extends Application {
}
