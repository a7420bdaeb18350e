package com.fintech.h5container.core;

import java.io.Serializable;

/**
 * A plugin a page may call: its service name and class.
 */
public class PluginEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String service;
    public final String pluginClass;
    public PluginEntry(String service, String pluginClass) {
        this.service = service;
        this.pluginClass = pluginClass;
    }
}
