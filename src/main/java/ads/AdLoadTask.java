/*
 * Runnable that carries one ad-loading request: the action code picks which load runs on the
 * target. Codes 0 to 2 cast the target to AdManager and do nothing once the app settings report
 * ads removed.
 */
package ads;

import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;

import settings.AppSettings;

public final class AdLoadTask implements Runnable {

  public final int action;
  public final AdLoader target;

  public AdLoadTask(AdLoader ad, int action) {
    this.action = action;
    this.target = ad;
  }

  @Override
  public final void run() {
    switch (action) {
      case 0:
        AdManager manager = (AdManager) target;
        BannerAdView bannerAdView = manager.bannerView;
        if (bannerAdView != null && !AppSettings.getInstance().adsRemoved) {
          AdRequest request = new AdRequest.Builder().build();
          BannerAdView adView = manager.bannerView;
          if (adView != null) {
            adView.loadAd(request);
          }
          // Set only after a banner load was issued, so a skipped request leaves the flag as it
          // was.
          manager.bannerRequested = true;
          return;
        }
        return;
      case 1:
        AdManager manager2 = (AdManager) target;
        // getClass() throws NullPointerException here if the target is null.
        manager2.getClass();
        if (!AppSettings.getInstance().adsRemoved) {
          manager2.loadInterstitial();
          return;
        }
        return;
      case 2:
        AdManager manager3 = (AdManager) target;
        manager3.getClass();
        if (!AppSettings.getInstance().adsRemoved) {
          manager3.loadNative();
          return;
        }
        return;
      // Any other action code calls load() on the target without the ads-removed check.
      default:
        target.load();
        return;
    }
  }
}
