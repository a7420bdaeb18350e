package com.fintech.h5container.core;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The container as a Fragment inside a host's own Activity. Its page comes from the argument
 * "launchUrl"; the plugins are those of the container's config.
 */
public abstract class CordovaFragment extends Fragment {
    protected String launchUrl;
    protected CordovaPreferences preferences;
    protected CordovaWebView appView;
    private View contentView;

    protected abstract CordovaWebView makeWebView();

    /** Lays out the page view; a subclass calls {@link #setContentView}. */
    protected void createViews() {
    }

    protected void setContentView(View view) {
        contentView = view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConfigXmlParser parser = new ConfigXmlParser().parse(getActivity());
        preferences = parser.getPreferences();
        if (getArguments() != null) {
            launchUrl = getArguments().getString("launchUrl");
        }
        appView = makeWebView();
        createViews();
        appView.init(new CordovaInterfaceImpl(getActivity()), parser.getPluginEntries(), preferences);
        if (launchUrl != null) {
            appView.loadUrlIntoView(launchUrl, true);
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        if (appView != null) {
            appView.handleDestroy();
        }
        super.onDestroy();
    }
}
