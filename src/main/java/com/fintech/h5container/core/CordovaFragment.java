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
    protected CordovaInterfaceImpl cordovaInterface;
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
        cordovaInterface = new CordovaInterfaceImpl(getActivity());
        appView.init(cordovaInterface, parser.getPluginEntries(), preferences);
        if (launchUrl != null) {
            appView.loadUrlIntoView(launchUrl, true);
        }
        return contentView;
    }

    /** The host activity hands its permission results on here, for the plugin that asked. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        if (appView != null) {
            appView.handleDestroy();
        }
        super.onDestroy();
    }
}
