// Stand-in for uni-app's app hook interface: the host calls onCreate at app start.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
