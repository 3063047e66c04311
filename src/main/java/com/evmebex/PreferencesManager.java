/*
 * Wraps the application's default SharedPreferences in typed getters and setters, one key constant
 * per setting, with each getter supplying the value used while its key was never written. Every
 * write goes through apply(), so later reads in this process see it at once while the disk write
 * runs in the background. getInstance hands out one shared instance per application context, and
 * getIntFromString accepts numbers stored either as int or as text.
 */
package com.evmebex;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evmebex.models.purchase.PurchaseState;

/**
 * All app settings, in the default SharedPreferences, so that the preference screens
 * (preferences_autopause.xml) and this class read and write the same keys.
 */
public class PreferencesManager {

    /**
     * Stored under the season-end offer key as getValue's int; 0, NOT_DICED, is also what the
     * getter returns while nothing was stored.
     */
    public enum AB_STATE {
        NOT_DICED(0),
        DICED_NEGATIVE_A(1),
        DICED_POSITIVE_B(2);

        private final int value;

        AB_STATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Indices 0 to 11 are used by the tutorials. */
    private static final int TUTORIAL_STATES_COUNT = 12;

    /**
     * The two limit keys may hold text written by a preference screen, so they are only read
     * through getIntFromString, never with getInt.
     */
    private static final String KEY_AUTOPAUSE_ACTIVATED = "preference_autopause_activated";
    private static final String KEY_AUTOPAUSE_LIMIT_KMH = "preference_autopause_limit_kmh";
    private static final String KEY_AUTOPAUSE_LIMIT_SECONDS = "preference_autopause_limit_seconds";
    /**
     * Defaults used while the screen has stored nothing.
     */
    private static final int DEFAULT_AUTOPAUSE_LIMIT_KMH = 5;
    private static final int DEFAULT_AUTOPAUSE_LIMIT_SECONDS = 10;

    /**
     * The curve and hazard switches below all default to on.
     */
    private static final String KEY_CURVE_ASSISTANT_ACTIVATED = "preference_curve_assistant_activated";
    private static final String KEY_CURVE_ASSISTANT_ACOUSTIC = "preference_curve_assistant_acoustic_activated";
    private static final String KEY_CURVE_WARNING_SENTINEL = "preference_curve_warning_sentinel_activated";
    private static final String KEY_CURVE_ASSISTANT_VOLUME = "preference_curve_assistant_volume";
    private static final String KEY_CURVE_ASSISTANT_SPEEDRATIO = "preference_curve_assistant_speedratio";
    private static final String KEY_CURVE_ASSISTANT_TIMING = "preference_curve_assistant_notification_timing";
    private static final String KEY_HAZARD_WARNING = "preference_hazard_warning_activated";
    private static final String KEY_HAZARD_WARNING_ACOUSTIC = "preference_hazard_warning_acoustic_activated";
    private static final String KEY_HAZARD_WARNING_SENTINEL = "preference_hazard_warning_sentinel_activated";
    private static final String KEY_FIRST_TIME_SENTINEL_CONNECTION = "preference_first_time_sentinel_connection";
    private static final String KEY_BLUETOOTH_PERMISSION_ASKED = "preference_bluetooth_permission_asked_before";

    private static final String KEY_DAY_NIGHT = "preference_day_night";
    private static final String KEY_IMPERIAL = "preference_imperial_activated";
    private static final String KEY_MAP_STYLE_INDEX = "preference_map_style_selected_index";
    /**
     * A prefix: the tutorial index is appended, so tutorial 3 lives under
     * preference_tutorial_state_3.
     */
    private static final String KEY_TUTORIAL_STATE = "preference_tutorial_state_";
    private static final String KEY_TUTORIAL_CHAT_SHOWN = "preference_tutorial_chat_shown";
    private static final String KEY_WEBVIEWER_BANNER_SHOWN = "preference_webviewer_banner_shown";
    private static final String KEY_DEMO_RIDE_REVOKED = "preference_demo_ride_revoked";
    private static final String KEY_PROMOTION_VERSION_SERVER = "preference_promotion_version_server";
    private static final String KEY_PROMOTION_VERSION_SHOWN = "preference_promotion_version_shown";
    private static final String KEY_ONBOARDING_DONE = "preference_onboarding_done";
    private static final String KEY_DEBUG_MODE = "preference_debug_mode";
    private static final String KEY_DEBUG_MOCKED_GPS_SENSORS = "preference_debug_mocked_gps_and_sensors";

    /**
     * Only the premium flag of a purchase state is kept under this key.
     */
    private static final String KEY_PURCHASE_STATE_PREMIUM = "preference_purchase_state_premium";
    private static final String KEY_CAN_HAVE_TRIAL_AND_OFFERS = "preference_can_have_trial_and_offers";
    private static final String KEY_AB_SEASON_END_OFFER_2023 = "preference_ab_season_end_offer_2023";
    private static final String KEY_PRICE_CURRENCY = "preference_price_currency";
    private static final String KEY_PRICE_MONTHLY = "preference_price_sku_monthly";
    /**
     * Micros keys hold the price in millionths of the currency unit, e.g. 7990000 for 7.99; each
     * sits beside a display-text key written in the same edit.
     */
    private static final String KEY_PRICE_MONTHLY_MICROS = "preference_price_sku_monthly_micros";
    private static final String KEY_PRICE_6_MONTHS = "preference_price_sku_6_months";
    private static final String KEY_PRICE_6_MONTHS_MICROS = "preference_price_sku_6_months_micros";
    private static final String KEY_PRICE_YEARLY = "preference_price_sku_yearly";
    private static final String KEY_PRICE_YEARLY_MICROS = "preference_price_sku_yearly_micros";
    private static final String KEY_PRICE_YEARLY_NO_TRIAL = "preference_price_sku_yearly_no_trial";
    private static final String KEY_PRICE_STARTER_FULL = "preference_price_sku_starter_full";
    private static final String KEY_PRICE_STARTER_INTRO = "preference_price_sku_starter_intro";
    private static final String KEY_PRICE_OFFER_FULL = "preference_price_sku_offer_full";
    private static final String KEY_PRICE_OFFER_INTRO = "preference_price_sku_offer_intro";

    /**
     * Replaced whenever getInstance sees a different application context.
     */
    private static PreferencesManager instance;

    /**
     * Kept only so getInstance can tell which application this instance belongs to.
     */
    private final Context context;
    /**
     * Every getter reads from here each time; this class caches no values itself.
     */
    private final SharedPreferences sharedPreferences;

    private PreferencesManager(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * One instance per application; a new application (as in each Robolectric test) gets a new one.
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        // Always stored as the application context, so the static instance never holds an
        // activity.
        Context appContext = context.getApplicationContext();
        // Identity comparison: a new application object, even of the same class, gets a fresh
        // instance over its own preferences.
        if (instance == null || instance.context != appContext) {
            instance = new PreferencesManager(appContext);
        }
        return instance;
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        // A key written with a different type makes SharedPreferences throw ClassCastException
        // here rather than return the default.
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    private void putBoolean(String key, boolean value) {
        // apply() updates the in-memory map at once and writes to disk later; the write result is
        // not reported.
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * getInt on a key stored as text, as a preference screen may write, throws ClassCastException;
     * such keys go through getIntFromString.
     */
    private int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    private void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * ListPreference and EditTextPreference store their values as strings.
     */
    private int getIntFromString(String key, int defaultValue) {
        // getAll finds the value whatever type it was stored with; toString then gives the same
        // text for an Integer 7 and a String "7".
        Object value = sharedPreferences.getAll().get(key);
        if (value == null) {
            // A key never written returns the default without any parsing.
            return defaultValue;
        }
        // Trimming lets " 12 " read as 12; text that is not a whole number makes parseInt throw
        // NumberFormatException to the caller.
        return Integer.parseInt(value.toString().trim());
    }

    // Autopause

    public boolean isAutopauseActivated() {
        // Off by default, unlike the curve and hazard warnings, which default to on.
        return getBoolean(KEY_AUTOPAUSE_ACTIVATED, false);
    }

    public void setAutopauseActivated(boolean activated) {
        putBoolean(KEY_AUTOPAUSE_ACTIVATED, activated);
    }

    public int getAutopauseLimitKMH() {
        return getIntFromString(KEY_AUTOPAUSE_LIMIT_KMH, DEFAULT_AUTOPAUSE_LIMIT_KMH);
    }

    public int getAutopauseLimitSeconds() {
        return getIntFromString(KEY_AUTOPAUSE_LIMIT_SECONDS, DEFAULT_AUTOPAUSE_LIMIT_SECONDS);
    }

    // Curve assistant and Sentinel

    public boolean isCurveAssistantActivated() {
        return getBoolean(KEY_CURVE_ASSISTANT_ACTIVATED, true);
    }

    public void setCurveAssistantActivated(boolean activated) {
        putBoolean(KEY_CURVE_ASSISTANT_ACTIVATED, activated);
    }

    public boolean isCurveAssistantAcousticActivated() {
        return getBoolean(KEY_CURVE_ASSISTANT_ACOUSTIC, true);
    }

    public void setCurveAssistantAcousticActivated(boolean activated) {
        putBoolean(KEY_CURVE_ASSISTANT_ACOUSTIC, activated);
    }

    public boolean isCurveWarningSentinelActivated() {
        return getBoolean(KEY_CURVE_WARNING_SENTINEL, true);
    }

    public void setCurveWarningSentinelActivated(boolean activated) {
        putBoolean(KEY_CURVE_WARNING_SENTINEL, activated);
    }

    /** An index on the music stream's volume. */
    public int getVolumeCurveAssistant() {
        // Default 7 when no volume was ever set.
        return getInt(KEY_CURVE_ASSISTANT_VOLUME, 7);
    }

    public void setVolumeCurveAssistant(int volume) {
        putInt(KEY_CURVE_ASSISTANT_VOLUME, volume);
    }

    /** 0 low, 1 medium, 2 high. */
    public int getCurveAssistantSpeedratioSetting() {
        // Default 1, medium.
        return getInt(KEY_CURVE_ASSISTANT_SPEEDRATIO, 1);
    }

    public void setPreferenceCurveAssistantSpeedratioSetting(int setting) {
        putInt(KEY_CURVE_ASSISTANT_SPEEDRATIO, setting);
    }

    /** 0 early, 1 normal, 2 late. */
    public int getCurveAssistantNotificationTiming() {
        // Default 1, normal.
        return getInt(KEY_CURVE_ASSISTANT_TIMING, 1);
    }

    public void setCurveAssistantNotificationTiming(int setting) {
        putInt(KEY_CURVE_ASSISTANT_TIMING, setting);
    }

    public boolean isHazardWarningActivated() {
        return getBoolean(KEY_HAZARD_WARNING, true);
    }

    public boolean isHazardWarningAcousticActivated() {
        return getBoolean(KEY_HAZARD_WARNING_ACOUSTIC, true);
    }

    public boolean isHazardWarningSentinelActivated() {
        return getBoolean(KEY_HAZARD_WARNING_SENTINEL, true);
    }

    /**
     * True only on the first call: the first connection is then recorded.
     */
    public boolean isFirstTimeSentinelConnection() {
        // Read and cleared in one call: the first call returns true and stores false, so every
        // later call returns false.
        boolean firstTime = getBoolean(KEY_FIRST_TIME_SENTINEL_CONNECTION, true);
        if (firstTime) {
            putBoolean(KEY_FIRST_TIME_SENTINEL_CONNECTION, false);
        }
        return firstTime;
    }

    public boolean getBluetoothPermissionAskedBefore() {
        // False until setBluetoothPermissionAskedBefore(true) stores it.
        return getBoolean(KEY_BLUETOOTH_PERMISSION_ASKED, false);
    }

    public void setBluetoothPermissionAskedBefore(boolean askedBefore) {
        putBoolean(KEY_BLUETOOTH_PERMISSION_ASKED, askedBefore);
    }

    // Display

    /** 0 day, 1 night, 2 follow the system. */
    public int getDayNight() {
        // Default 2, follow the system.
        return getInt(KEY_DAY_NIGHT, 2);
    }

    public void setDayNight(int dayNight) {
        putInt(KEY_DAY_NIGHT, dayNight);
    }

    public boolean isImperialActivated() {
        // Default false: metric units unless imperial was turned on.
        return getBoolean(KEY_IMPERIAL, false);
    }

    public void setImperialActivated(boolean activated) {
        putBoolean(KEY_IMPERIAL, activated);
    }

    public int getMapStyleSelectedIndex() {
        // Default 0 selects the first entry of MotobitApplication.getMapStyleList; no range check
        // is made, so callers must keep the index within that list.
        return getInt(KEY_MAP_STYLE_INDEX, 0);
    }

    public void setMapStyleSelectedIndex(int index) {
        putInt(KEY_MAP_STYLE_INDEX, index);
    }

    // Tutorials, banners, promotion

    public Boolean[] getTutorialStates() {
        // Always 12 entries; a tutorial whose key was never written reads as false.
        Boolean[] states = new Boolean[TUTORIAL_STATES_COUNT];
        for (int i = 0; i < states.length; i++) {
            states[i] = getBoolean(KEY_TUTORIAL_STATE + i, false);
        }
        return states;
    }

    public void setTutorialStates(Boolean[] states) {
        // One editor and one apply, so all states are written together.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes one key per array entry: entries past index 11 get keys getTutorialStates never
        // reads, a shorter array leaves the later keys as they were, and a null entry throws
        // NullPointerException on unboxing.
        for (int i = 0; i < states.length; i++) {
            editor.putBoolean(KEY_TUTORIAL_STATE + i, states[i]);
        }
        editor.apply();
    }

    public boolean isTutorialChatShown() {
        // The chat tutorial is tracked under its own key, not among the 12 indexed states.
        return getBoolean(KEY_TUTORIAL_CHAT_SHOWN, false);
    }

    public void setTutorialChatShown(boolean shown) {
        putBoolean(KEY_TUTORIAL_CHAT_SHOWN, shown);
    }

    public boolean isWebviewerBannerShown() {
        return getBoolean(KEY_WEBVIEWER_BANNER_SHOWN, false);
    }

    public void setWebviewerBannerShown(boolean shown) {
        putBoolean(KEY_WEBVIEWER_BANNER_SHOWN, shown);
    }

    public boolean isDemoRideRevoked() {
        return getBoolean(KEY_DEMO_RIDE_REVOKED, false);
    }

    /**
     * Both promotion versions default to 0, so with nothing stored the server's version equals the
     * shown one.
     */
    public int getPromotionVersionServer() {
        return getInt(KEY_PROMOTION_VERSION_SERVER, 0);
    }

    public int getPromotionVersionShown() {
        return getInt(KEY_PROMOTION_VERSION_SHOWN, 0);
    }

    public void setPromotionVersionShown(int version) {
        putInt(KEY_PROMOTION_VERSION_SHOWN, version);
    }

    // Onboarding

    /** False until the user has gone through the onboarding slides once. */
    public boolean isOnboardingDone() {
        return getBoolean(KEY_ONBOARDING_DONE, false);
    }

    public void setOnboardingDone(boolean done) {
        putBoolean(KEY_ONBOARDING_DONE, done);
    }

    // Debug

    public boolean isInDebugMode() {
        // Both debug switches default to off.
        return getBoolean(KEY_DEBUG_MODE, false);
    }

    public boolean isDebugWithMockedGPSAndSensors() {
        return getBoolean(KEY_DEBUG_MOCKED_GPS_SENSORS, false);
    }

    // Purchase, offers and prices

    /** The stored purchase state; unpaid until a purchase is stored. */
    public PurchaseState getPurchaseState() {
        // A fresh object on each call; only isPremium is filled from storage, other fields keep
        // whatever PurchaseState's constructor gives them.
        PurchaseState purchaseState = new PurchaseState();
        purchaseState.isPremium = getBoolean(KEY_PURCHASE_STATE_PREMIUM, false);
        return purchaseState;
    }

    public boolean getCanHaveTrialAndOffers() {
        // True by default: trials and offers are allowed until false is stored.
        return getBoolean(KEY_CAN_HAVE_TRIAL_AND_OFFERS, true);
    }

    public int getABSeasonEndOffer2023() {
        // Default is NOT_DICED's value, 0; setABSeasonEndOffer2023 takes any int, so values
        // outside AB_STATE's 0..2 come back unchanged.
        return getInt(KEY_AB_SEASON_END_OFFER_2023, AB_STATE.NOT_DICED.getValue());
    }

    public String getPriceCurrency() {
        // Default symbol while no currency was stored.
        return sharedPreferences.getString(KEY_PRICE_CURRENCY, "€");
    }

    public String getPriceSKUMonthly8Euros() {
        // Until a setter stores another text, each price getter returns a fixed default display
        // string.
        return sharedPreferences.getString(KEY_PRICE_MONTHLY, "7,99 €");
    }

    public Long getPriceSKUMonthly8EurosMicros() {
        // Default 7990000 micros is 7.99, matching the default text.
        return sharedPreferences.getLong(KEY_PRICE_MONTHLY_MICROS, 7990000L);
    }

    public String getPriceSku6Months2499NoTrial() {
        return sharedPreferences.getString(KEY_PRICE_6_MONTHS, "24,99 €");
    }

    public Long getPriceSku6Months2499NoTrialMicros() {
        // Default 24990000 micros, 24.99.
        return sharedPreferences.getLong(KEY_PRICE_6_MONTHS_MICROS, 24990000L);
    }

    public String getPriceSKUYearlyAbcTest30Euros() {
        return sharedPreferences.getString(KEY_PRICE_YEARLY, "29,99 €");
    }

    public Long getPriceSKUYearlyAbcTest30EurosMicros() {
        // Default 29990000 micros, 29.99.
        return sharedPreferences.getLong(KEY_PRICE_YEARLY_MICROS, 29990000L);
    }

    public String getPriceSkuYearlyNoTrial30euros() {
        return sharedPreferences.getString(KEY_PRICE_YEARLY_NO_TRIAL, "29,99 €");
    }

    public String getPriceSKUStarterFullPrice30Euro() {
        // Starter and offer prices have no micros keys; only their display text is kept.
        return sharedPreferences.getString(KEY_PRICE_STARTER_FULL, "29,99 €");
    }

    public String getPriceSKUStarterIntro1Euro() {
        return sharedPreferences.getString(KEY_PRICE_STARTER_INTRO, "0,99 €");
    }

    public String getPriceSKUOffer33FullPrice30Euro() {
        return sharedPreferences.getString(KEY_PRICE_OFFER_FULL, "29,99 €");
    }

    public String getPriceSKUOffer33Intro20Euro() {
        return sharedPreferences.getString(KEY_PRICE_OFFER_INTRO, "19,99 €");
    }
    /**
     * Only isPremium is persisted; any other field of the object is dropped.
     */
    public void setPurchaseState(PurchaseState purchaseState) {
        putBoolean(KEY_PURCHASE_STATE_PREMIUM, purchaseState.isPremium);
    }

    public void setCanHaveTrialAndOffers(boolean canHaveTrialAndOffers) {
        putBoolean(KEY_CAN_HAVE_TRIAL_AND_OFFERS, canHaveTrialAndOffers);
    }

    /**
     * Expects an AB_STATE value from getValue; the int is stored as given.
     */
    public void setABSeasonEndOffer2023(int abState) {
        putInt(KEY_AB_SEASON_END_OFFER_2023, abState);
    }

    public void setPriceCurrency(String currency) {
        // Any string is stored, including null, which removes the key so the default symbol
        // returns.
        sharedPreferences.edit().putString(KEY_PRICE_CURRENCY, currency).apply();
    }

    public void setPriceSKUMonthly8Euros(String price, long micros) {
        // Text and micros go in one edit, so a reader never sees one updated without the other.
        sharedPreferences.edit().putString(KEY_PRICE_MONTHLY, price).putLong(KEY_PRICE_MONTHLY_MICROS, micros).apply();
    }

    public void setPriceSku6Months2499NoTrial(String price, long micros) {
        sharedPreferences.edit().putString(KEY_PRICE_6_MONTHS, price).putLong(KEY_PRICE_6_MONTHS_MICROS, micros).apply();
    }

    public void setPriceSKUYearlyAbcTest30Euros(String price, long micros) {
        sharedPreferences.edit().putString(KEY_PRICE_YEARLY, price).putLong(KEY_PRICE_YEARLY_MICROS, micros).apply();
    }

    public void setPriceSkuYearlyNoTrial30euros(String price) {
        sharedPreferences.edit().putString(KEY_PRICE_YEARLY_NO_TRIAL, price).apply();
    }

    /**
     * Full and intro price are stored together in one edit.
     */
    public void setPriceSKUStarter(String fullPrice, String introPrice) {
        sharedPreferences.edit().putString(KEY_PRICE_STARTER_FULL, fullPrice).putString(KEY_PRICE_STARTER_INTRO, introPrice).apply();
    }

    public void setPriceSKUOffer33(String fullPrice, String introPrice) {
        sharedPreferences.edit().putString(KEY_PRICE_OFFER_FULL, fullPrice).putString(KEY_PRICE_OFFER_INTRO, introPrice).apply();
    }

    // Public rides filter: the slider positions (0..1) of ActivityPublicRidesFilter

    public float getPublicRidesFilterPosition(String name, float defaultPosition) {
        // The key is the prefix plus the slider's name, e.g. name distance gives
        // publicrides_filter_distance; the value is not clamped to 0..1.
        return sharedPreferences.getFloat("publicrides_filter_" + name, defaultPosition);
    }

    public void setPublicRidesFilterPosition(String name, float position) {
        // Stored as a float; the same name must be used for reading back.
        sharedPreferences.edit().putFloat("publicrides_filter_" + name, position).apply();
    }

    /** Whether the user accepted the route planner's routing disclaimer. */
    public boolean isRouteplannerDisclaimerAccepted() {
        // The key is written out here and in the setter, so both must change together.
        return getBoolean("preference_routeplanner_disclaimer_accepted", false);
    }

    public void setRouteplannerDisclaimerAccepted(boolean accepted) {
        putBoolean("preference_routeplanner_disclaimer_accepted", accepted);
    }

    // Rides tab: the share-us dialog is asked once

    private static final String KEY_SHARE_US_DIALOG_SHOWN = "preference_share_us_dialog_shown";

    /**
     * False until the setter stores true, so the dialog can be offered once.
     */
    public boolean isShareUsDialogShown() {
        return getBoolean(KEY_SHARE_US_DIALOG_SHOWN, false);
    }

    public void setShareUsDialogShown(boolean shown) {
        putBoolean(KEY_SHARE_US_DIALOG_SHOWN, shown);
    }
}
