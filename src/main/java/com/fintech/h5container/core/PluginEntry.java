package com.fintech.h5container.core;

import java.io.Serializable;

/**
 * A plugin a page may call: its service name and class, and whether it is created when the page
 * view starts rather than on the first call.
 */
public class PluginEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String service;
    public final String pluginClass;
    public final boolean onload;

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
    }
}
