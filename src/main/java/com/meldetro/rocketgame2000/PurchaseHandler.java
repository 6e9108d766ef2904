/*
 * Wraps the gdx-pay PurchaseSystem for purchases and restores. initialize() has to run first: it
 * stores a manager and installs the observer and config. It uses the manager passed in, or, when
 * that is null, one already registered with PurchaseSystem. purchase() and restorePurchases() only
 * forward to PurchaseSystem when a manager is known, and log an error otherwise. Logging goes to
 * the libGDX log, or to standard output when no application is set.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;

public abstract class PurchaseHandler {

    /**
     * Null until initialize() finds a manager; purchase() and restorePurchases() check it before
     * every call.
     */
    protected PurchaseManager purchaseManager = null;

    public void restorePurchases() {
        if (purchaseManager != null) {
            // get list of purchases
            PurchaseSystem.purchaseRestore();
        } else {
            log("ERROR", "gdx-pay: requestPurchaseRestore(): "
                    + "purchaseManager == null");
        }
    }

    public void initialize(PurchaseManager purchaseManager,
            PurchaseObserver observer, PurchaseManagerConfig config) {
        this.purchaseManager = purchaseManager;
        if (purchaseManager != null) {
            PurchaseSystem.setManager(purchaseManager);
            PurchaseSystem.install(observer, config);

        } else {
            log("", "gdx-pay: initializeIAP(): "
                    + "purchaseManager == null => call PurchaseSystem.hasManager()");
            // Fallback that adopts a manager registered earlier with PurchaseSystem; if there is
            // none, the field stays null.
            if (PurchaseSystem.hasManager()) {
                this.purchaseManager = PurchaseSystem.getManager();
                PurchaseSystem.install(observer, config);
                log("", "gdx-pay: installed manager: " + this.purchaseManager.toString());
            }
        }
    }

    public void purchase(String identifier) {
        logDebug("requestPurchase(" + identifier + ")");
        if (purchaseManager != null) {
            PurchaseSystem.purchase(identifier);
            log("gdx-pay", "PurchaseSystem.purchase");
        } else {
            log("ERROR", "gdx-pay: requestPurchase(): purchaseManager == null");
        }
    }

    /**
     * Gdx.app is null when no libGDX application is running, so the message is printed instead.
     */
    protected void log(String tag, String message) {
        if (Gdx.app == null) {
            System.out.println(tag + ": " + message);
        } else {
            Gdx.app.log(tag, message);
        }
    }

    protected void logDebug(String message) {
        log("rg2k", message);
    }
}
