/*
 * Builds the game's entry object, sets up the store offer for a single pro entitlement and
 * prepares per-platform settings before the first screen opens. The full constructor stores the
 * launcher's values, picks the product id and registers one entitlement offer, and `create()`
 * later loads settings, works out the user id and platform, loads assets and shows the main menu.
 * `PurchaseObserverImpl` calls back into `unlockPro`, `lockPro` and `isProProduct`, so purchase
 * results end up in `GameSettings.isFullVersion`. Music is paused and resumed with the app
 * lifecycle.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;

import java.math.BigInteger;
import java.security.SecureRandom;

public class ProVersionPurchase extends BaseGame {
	/**
	 * Static, so the reporter passed to the most recent constructor call is shared by every
	 * instance.
	 */
	public static ScoreListSource reporter;
	/**
	 * Stays 1 unless `create()` runs on iOS, where it becomes 5.
	 */
	public static int platformCode = 1;
	Preferences preferences;
	boolean isDesktop = false;
	boolean isAndroid = false;
	boolean isIos = false;
	boolean proUnlocked = false;
	boolean restoring = false;
	boolean ready = true;
	String playerName = "";
	String osVersion = "";
	public String userId = "";
	public boolean isDesktopIos = false;
	public final String proVersionId = "pro_version";
	public final String proVersionIosId = "pro_version_ios";

	/**
	 * Must equal the identifier the store reports, because `isProProduct` compares against this
	 * value.
	 */
	public String productId = proVersionId;
	public PurchaseObserver purchaseObserver;
	public ActivityControl listener; // declare a reference to whatever object you want the calls back on
	int index;
	String appName;
	String platform;
	TextStore storeHelper;
	public PurchaseManagerConfig purchaseManager;

	public ProVersionPurchase() {
		purchaseObserver = new PurchaseObserverImpl(this);
	}

	/**
	 *
	 * @param callback ActivityControl notified when the pro version is unlocked
	 * @param proStillUnlocked1 pro version purchased yet
	 * @param playerName1 the device / player id
	 * @param osVersion1 the version of the OS
	 * @param platform1 platform (android / ios / ...)
	 */
	public ProVersionPurchase(ActivityControl callback, boolean proStillUnlocked1, String playerName1, String osVersion1, int index1, String appName1, String platform1,
							  TextStore storeHelp, ScoreListSource reporter1, boolean restoring1) {
		purchaseObserver = new PurchaseObserverImpl(this);
		listener = callback;
		this.proUnlocked = proStillUnlocked1;
		playerName = playerName1;
		osVersion = osVersion1;
		index = index1;
		appName = appName1;
		platform = platform1;
		storeHelper = storeHelp;
		reporter = reporter1;
		restoring = restoring1;
		// This check ignores case, while the iPhone check below is case-sensitive.
		isDesktopIos = platform1.equalsIgnoreCase("DesktopIOS");
		if (platform1.equals("iPhone")) {
			productId = proVersionIosId;
		}

		// Registers exactly one entitlement offer, using whichever product id was chosen above.
		purchaseManager = new PurchaseManagerConfig();
		purchaseManager.addOffer(new Offer()
						.setType(OfferType.ENTITLEMENT)
						.setIdentifier(productId));
	}

	/**
	 * Saves the flag before notifying the listener, so the listener sees the persisted state.
	 */
	final void unlockPro() {
		GameSettings.isFullVersion = true;
		GameSettings.saveSettings(this);
		listener.onProChanged();
	}

	/**
	 * Unlike `unlockPro`, this does not notify the listener.
	 */
	final void lockPro() {
		GameSettings.isFullVersion = false;
		GameSettings.saveSettings(this);
	}


	@Override
	public void create() {
		Gdx.app.setLogLevel(Application.LOG_DEBUG);
		String secretKey = "YOUR_SECRET_KEY";
		storeHelper.setSecret(secretKey, true);

		preferences = Gdx.app.getPreferences("RocketGame");
		GameSettings.loadSettings(this);

		// Defaults to the launcher's platform string, which the iOS and Desktop branches below
		// overwrite.
		GameSettings.platform = platform;
		switch (Gdx.app.getType()) {
			case Android:
				isAndroid = true;
				String secretMtwo = "YOUR_USER_ID_SECRET";
				userId = storeHelper.encode(playerName, secretMtwo);
				// An `"error"` result from `encode` is treated as having no id, so the fallback
				// below applies.
				if (userId.equals("error")) {
					userId = "";
				}
				Gdx.app.debug("rg2k", "osVersion: " + osVersion);
				break;
			case iOS:
				isIos = true;
				platformCode = 5;
				// A random id is generated only when no id was saved; 130 random bits in base 32
				// give about 26 characters.
				if (GameSettings.userID.length() == 0) {
					SecureRandom random = new SecureRandom();
					userId = (new BigInteger(130, random)).toString(32);
				}
				GameSettings.platform = "iOS";
				osVersion = "" + Gdx.app.getVersion();
				Gdx.app.debug("rg2k", "osVersion: " + osVersion);
				break;
			case Desktop:
				isDesktop = true;
				GameSettings.platform = "Desktop";
				userId = playerName;
				Gdx.app.debug("rg2k", playerName + ", userID=" + userId);
				osVersion = "" + Gdx.app.getVersion();
				Gdx.app.debug("rg2k", "osVersion: " + osVersion);
				Gdx.app.debug("rg2k", "pro: " + GameSettings.isFullVersion + ", ghost_mode: " + GameSettings.ghostEnabled);
				break;
			default:
				break;
		}
		// Any platform that produced no id, including the default branch, gets this fixed id.
		if (userId.isEmpty()) {
			userId = "libGDX_Test";
		}

		// GameSettings.userID holds a previously saved id if there is one
		if (GameSettings.userID.length() == 0 && userId.length() > 0) {
			GameSettings.userID = userId;
			GameSettings.usingNewId = true;
		}

		ready = true;
		GameSettings.hasNewId = proUnlocked;
		if (!proUnlocked) {
			GameSettings.vibrationEnabled = false;
		}
		// Chooses the iOS asset set for real iOS and for the DesktopIOS platform string.
		Assets.loadAssets(isIos || isDesktopIos);
		setScreen(new MainMenuScreen(this));
	}

	protected boolean isProProduct(String s) {
		return (productId.equals(s));
	}

	@Override
	public void resume() {
		super.resume();
		if (GameSettings.musicEnabled) Assets.bossRideMusic.play();
	}

	@Override
	public void pause() {
		super.pause();
		if (GameSettings.musicEnabled) {
			Assets.bossRideMusic.pause();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		Assets.dispose();
	}
}
