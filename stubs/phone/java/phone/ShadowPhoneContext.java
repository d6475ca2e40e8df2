// Stands in for Android's activity manager: services the app starts and stops (also through
// PendingIntent.getService(...).send()) are created, given their commands and destroyed on the main looper.
package phone;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's ContextImpl shadow, which still records every call, plus delivery of service
 * starts and stops after the caller returns. The running services live on the shadow of the
 * application's own ContextImpl, which Robolectric makes anew for every test.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowPhoneContext extends ShadowContextImpl {
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private int lastStartId;

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        if (intent.getComponent() != null) post(() -> phone().deliver(intent));
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        boolean started = super.stopService(intent);
        if (intent.getComponent() != null) post(() -> {
            ServiceController<?> service = phone().running.remove(intent.getComponent().getClassName());
            if (service != null) service.destroy();
        });
        return started;
    }

    /** One instance per service class: onCreate on its first start, then onStartCommand for each start. */
    private void deliver(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = running.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("No service " + name, e);
            }
            running.put(name, service);
            service.create();
        }
        // Start IDs here count across every service of this context, while Android numbers each
        // service's starts from 1 on its own.
        service.get().onStartCommand(intent, 0, ++lastStartId);
    }

    /** The services of this test's process: those of the application's ContextImpl. */
    static ShadowPhoneContext phone() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext());
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
