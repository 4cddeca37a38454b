package com.eltenix.analytics.internal.modues.analytics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.eltenix.analytics.external.analytics.DTDAccrualType;
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters;
import com.eltenix.analytics.external.analytics.DTDReferralProperty;
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters;

import java.util.Map;

/**
 * Queries here answer through a callback instead of a return value;
 * getCustomEventParamsCount is the only member that returns its answer directly.
 */
public interface IAnalytics {

    void startActivity();

    void stopActivity();

    void setTrackingAvailability(boolean available);

    void getTrackingAvailability(Function1<Object, Unit> result);

    void referrer(Map<DTDReferralProperty, String> properties);

    void sendBufferedEvents();

    /**
     * purchaseAmount is an int, and resources map each name to an Integer.
     */
    void virtualCurrencyPayment(
            String purchaseId,
            String purchaseType,
            int purchaseAmount,
            Map<String, Integer> resources
    );

    void currencyAccrual(
            String currencyName,
            int currencyAmount,
            String source,
            DTDAccrualType accrualType
    );

    /**
     * Level parameters are Long values, unlike the Integer map of virtualCurrencyPayment.
     */
    void levelUp(int level, Map<String, Long> params);

    void socialNetworkConnect(String networkName);

    void socialNetworkPost(String networkName, String post);

    void getCurrentLevel(Function1<Object, Unit> result);

    void setCurrentLevel(int level);

    void tutorial(int tutorialState);

    /**
     * Parameter values are typed only as Object, so any value type compiles here.
     */
    void customEvent(String eventName, Map<String, ? extends Object> params);

    void currentBalance(Map<String, Long> currentBalance);

    void startProgressionEvent(
            String progressionName,
            DTDStartProgressionEventParameters params
    );

    void finishProgressionEvent(
            String progressionName,
            DTDFinishProgressionEventParameters params
    );

    /**
     * revenue is a double, while the currency calls above take whole-number amounts.
     */
    void adImpression(String network, double revenue, String placement, String unit);

    void setUserId(String newUserId);

    /**
     * Takes both the old and the new id, unlike setUserId, which takes only the new one.
     */
    void replaceUserId(String prevUserId, String newUserId);

    /**
     * get user id method
     */
    void getUserId(Function1<Object, Unit> callback);


    /**
     * Passes the current device id to the callback.
     */
    void getDeviceId(Function1<Object, Unit> callback);

    void getObfuscatedAccountId(Function1<Object, Unit> callback);

    void getSDKVersion(Function1<Object, Unit> callback);

    /**
     * Answered synchronously as an int, with no callback.
     */
    int getCustomEventParamsCount();
}
