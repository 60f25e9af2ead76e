/*
 * Stand-in for Unity Ads, which is not served here and whose ad service is not rebuilt:
 * initialize marks it initialized, and no placement is ever ready to show.
 */
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
