// Stand-in for the uni-app runtime: the hook it calls when the application starts.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
