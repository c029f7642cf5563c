/*
 * Holds one shared DefaultConfig, reached through the static instance and returned by getRoot.
 */
package org.obverel.holder;

import org.obverel.Config;
import org.obverel.impl.DefaultConfig;

public class ServiceLocator {
    public static final ServiceLocator instance = new ServiceLocator();
    final Config config = new DefaultConfig();
    private ServiceLocator() {
    }

    public Config getRoot() {
        return config;
    }
}
