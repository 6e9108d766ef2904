/*
 * Receives the store's purchase and restore callbacks and turns them into pro-version state and
 * menu messages through the owning `ProVersionPurchase`. Any pro purchase or restore unlocks the
 * pro version. A restore that returns items without the pro product locks it again, and errors or
 * a cancel only update the menu. Every UI call casts the current screen to `MainMenuScreen`, so
 * these callbacks require the main menu to be the active screen, or a `ClassCastException` is
 * thrown.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

class PurchaseObserverImpl implements PurchaseObserver {

	// provide a reference to whatever object you want the calls back on
	final ProVersionPurchase pp;

	PurchaseObserverImpl(ProVersionPurchase pp) {
		this.pp = pp;
	}

	@Override
	public void handleInstall() {
		Gdx.app.log("handleInstall: ", "successfully..");
	}

	@Override
	public void handlePurchase(Transaction item) {
		// A completed purchase of any other identifier is reported to the menu as an error.
		if (pp.isProProduct(item.getIdentifier())) {
			pp.unlockPro();
			Gdx.app.debug("rg2k", "Pro version purchased.");
			((MainMenuScreen) pp.getScreen()).showPurchaseSuccessful();
		} else {
			Gdx.app.debug("rg2k", "Pro version purchase failed.");
			((MainMenuScreen) pp.getScreen()).showPurchaseError("Error");
		}
	}


	@Override
	public void handleInstallError(Throwable t) {
		Gdx.app.log("ERROR", "PurchaseObserver: handleInstallError!: " + t.getMessage());
	}

	@Override
	public void handlePurchaseCanceled() {
		Gdx.app.debug("rg2k", "handlePurchaseCanceled.");
		((MainMenuScreen) pp.getScreen()).showMainMenu();
	}

	@Override
	public void handlePurchaseError(Throwable t) {
		if ("There has been a Problem with your Internet connection. Please try again later".equals(t.getMessage())) {
		}

		Gdx.app.debug("rg2k", "handlePurchaseError: " + t.getMessage());
		((MainMenuScreen) pp.getScreen()).showPurchaseError(t.getMessage());
	}

	@Override
	public void handleRestore(Transaction[] items) {
		// Set when any restored item matches the pro product id; the loop stops at the first
		// match.
		boolean restore = false;
		// When purchases are restored (which is like checking inventory), it will call handleRestore() with all items that user has purchased.
		if (items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (pp.isProProduct(items[i].getIdentifier())) {
					restore = true;
					break;
				}
			}
			if (restore) {
				pp.unlockPro();
				Gdx.app.debug("rg2k", "Pro version restored.");
				((MainMenuScreen) pp.getScreen()).showRestoreSuccessful();
			} else {
				// Locks only when the store returned items but none of them is pro; an empty list
				// below leaves the saved state unchanged.
				pp.lockPro();
				Gdx.app.debug("rg2k", "Pro version lost.");
				((MainMenuScreen) pp.getScreen()).showRestoreError("Error");
			}
		} else {
			Gdx.app.debug("rg2k", "Restore had 0 transactions.");
			((MainMenuScreen) pp.getScreen()).showRestoreError("Error");
		}
	}

	@Override
	public void handleRestoreError(Throwable t) {
		Gdx.app.log("ERROR", "PurchaseObserver: handleRestoreError!: " + t.getMessage());
		((MainMenuScreen) pp.getScreen()).showRestoreError(t.getMessage());
	}
}
