package com.raltaro.waybackfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The system's part that Robolectric leaves out. */
class Host {
    /** Creates Service as BIND_AUTO_CREATE would, and lets bindService reach it. */
    static Service bindableService() {
        Application app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.buildService(Service.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Service.class), service.onBind(null));
        return service;
    }
}
