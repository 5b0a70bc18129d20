// Stand-in for AppsFlyer's AppsFlyerConversionListener (not served): the listener the app hands to
// AppsFlyerLib.init. The stand-in has no attribution data, so it never calls it.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
