package sdk.core;

import android.content.Context;

import services.ServiceRegistry;

import services.ManagerProvider;

import utils.ArgumentChecks;

import services.TrackerHub;

import utils.ContextBinder;

/**
 * SdkController initializes the SDK's components once and keeps track of that state.
 */
public class SdkController {
    private boolean initialized;

    /**
     * Checks that the application context is not null.
     */
    private void checkContext(final Context context) {
        ArgumentChecks.checkNotNull(context, "Application Context cannot be null");
    }

    /**
     * Returns the current version of this SDK.
     *
     * @return version in string format.
     */
    String getVersion() {
        return "1.2.19-Acme";
    }

    /**
     * Initializes SDK provided with the application context; only the first call has an effect.
     */
    void initialize(final Context applicationContext) {
        // Null is rejected on every call, even after initialization has already happened.
        checkContext(applicationContext);
        if (!isInitialized()) {
            // The flag is set before any component starts, so if one of them throws, later calls
            // still skip initialization and do not retry.
            setInitialized(true);
            ManagerProvider.getInstance().init(applicationContext);
            TrackerHub.getInstance().init(applicationContext);
            ContextBinder.init(applicationContext);
            ServiceRegistry.getInstance().init(applicationContext);
        }
    }

    void setInitialized(boolean val) {
        initialized = val;
    }

    boolean isSupported(String param) {
        // Every parameter, including null, is reported as supported.
        return true;
    }

    boolean isInitialized() {
        return initialized;
    }
}
