/*
 * Receives BaseAd callbacks for load, show, click, finish and error, each with the ad, its format
 * and unit id.
 */
package ads;

public interface AdEventListener {
    void onAdFinished(BaseAd ad, int adFormat, String adUnitId);
    void onAdShown(BaseAd ad, int adFormat, String adUnitId);
    void onAdClicked(BaseAd ad, int adFormat, String adUnitId);
    void onAdError(BaseAd ad, int adFormat, String adUnitId, String errorMessage);

    void onAdLoaded(BaseAd ad, int adFormat, String adUnitId);
}
