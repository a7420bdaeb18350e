/*
 * Builds plugin entries from the host app's manifest meta-data, through one shared instance. Each
 * key starting with PREFIX yields one entry: the rest of the key is the service name, and the
 * value is the plugin's class name.
 */
package com.fintech.h5container.extension;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fintech.h5container.core.PluginEntry;
import com.fintech.h5container.utils.LogUtil;

import java.util.ArrayList;

/**
 * Plugins that a host app adds without the container's config: each application meta-data
 * {@code yys_h5container.plugin.SERVICE} whose value is the plugin's class.
 */
public class ExtendPluginLoader {
    private static final String PREFIX = "yys_h5container.plugin.";
    private static final ExtendPluginLoader INSTANCE = new ExtendPluginLoader();

    public static ExtendPluginLoader getInstance() {
        return INSTANCE;
    }

    public ArrayList<PluginEntry> loadExtendPlugins(Context context) {
        ArrayList<PluginEntry> plugins = new ArrayList<>();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                // A key yys_h5container.plugin.Scan with value a.b.ScanPlugin gives service "Scan"
                // and class a.b.ScanPlugin; keys without the prefix are skipped.
                for (String key : metaData.keySet()) {
                    if (key.startsWith(PREFIX)) {
                        plugins.add(new PluginEntry(key.substring(PREFIX.length()), metaData.getString(key)));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The error is logged and the list returned as it stands, empty when no meta-data was
            // read.
            LogUtil.error("ExtendPluginLoader", e.toString());
        }
        return plugins;
    }
}
