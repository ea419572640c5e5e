/*
 * Holds the interface through which the offer wall reports an installed offer's activation to the
 * host app.
 */
package com.nd.dianjin;

/**
 * The offer wall's callbacks to the host app.
 */
public class DianJinPlatform {
    /**
     * Told the outcome of an installed offer's activation: 7 with the reward, or 8 with 0.
     */
    public interface AppActivatedListener {
        void onAppActivatedResponse(int code, int money);
    }
}
