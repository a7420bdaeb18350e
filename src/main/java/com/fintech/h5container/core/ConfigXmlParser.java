/*
 * Walks the pull-parser events of the container's XML config in one pass. The service and
 * pluginClass locals carry the current feature from its start tag to its end tag, where a
 * PluginEntry is added; preference tags fill the preferences object.
 */
package com.fintech.h5container.core;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.fintech.h5container.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads res/xml/yys_config_container.xml: each {@code <feature name="SERVICE">} with its
 * {@code <param name="android-package" value="CLASS"/>}, and each {@code <preference name="" value=""/>}.
 */
public class ConfigXmlParser {
    private final ArrayList<PluginEntry> pluginEntries = new ArrayList<>();
    private final CordovaPreferences preferences = new CordovaPreferences();

    /**
     * The list and the preferences are fields that are never cleared, so calling parse twice on
     * one parser adds every entry a second time.
     */
    public ConfigXmlParser parse(Context context) {
        XmlResourceParser xml = context.getResources().getXml(R.xml.yys_config_container);
        String service = null;
        String pluginClass = null;
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                // getName is null for text events; comparing from the literal side keeps that from
                // throwing.
                String name = xml.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("feature".equals(name)) {
                        service = xml.getAttributeValue(null, "name");
                        // Resetting here stops one feature's class from carrying over to the next
                        // feature.
                        pluginClass = null;
                    } else if ("param".equals(name) && service != null) {
                        if ("android-package".equals(xml.getAttributeValue(null, "name"))) {
                            pluginClass = xml.getAttributeValue(null, "value");
                        }
                    } else if ("preference".equals(name)) {
                        // Preferences are read wherever they appear, including inside a feature.
                        preferences.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(name)) {
                    // A feature without an android-package param adds no entry; a feature without
                    // a name attribute adds one with a null service.
                    if (pluginClass != null) {
                        pluginEntries.add(new PluginEntry(service, pluginClass));
                    }
                    service = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // On a read error the entries and preferences parsed so far stay in place, and parse
            // still returns this.
            LOG.e("ConfigXmlParser", "can't read the container config: " + e);
        } finally {
            xml.close();
        }
        return this;
    }

    /**
     * This returns the parser's own list, so entries a caller adds, as the screen adds launch
     * plugins, change it.
     */
    public ArrayList<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public CordovaPreferences getPreferences() {
        return preferences;
    }
}
