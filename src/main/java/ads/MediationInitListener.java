/*
 * AdManager calls this after MAX initialization, passing "MAX" and 0.
 */
package ads;

public interface MediationInitListener {
    void onInitialized(String mediationProvider, int error);
}
