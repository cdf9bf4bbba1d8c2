/*
 * Wraps an Activity with rotating full-screen ads from StartApp, AppNext and AppBrain, plus Play
 * Store rating and sharing intents. onCreate starts the SDKs, then initAds builds and preloads the
 * StartApp and AppNext ads against the subclass activity. maybeShowAd or showAdNow then drive
 * showNextAd, which picks a network from a shared rotation counter and falls back when that
 * network has nothing ready. indexCounter selects the network while callsSinceAd limits how often
 * a show is tried, and AppNext is used only on Lollipop or later.
 */
package com.selrilin.car.racing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.appbrain.AppBrain;
import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

/**
 * Subclasses supply the Activity that ads are shown on. initAds must run before StartApp or AppNext
 * can show anything, because until then their fields stay null.
 */
public abstract class AdChamberActivity extends Activity{

    private StartAppAd addStartApp ;
    private FullScreenVideo fullScreen_rewarded_ad  ;
    private Interstitial adinterstitial_Ad ;

    /**
     * Rotation position; showNextAd increments it before use, so the first attempt after a reset
     * uses index 1.
     */
    private int indexCounter =0;

    abstract Activity getmyactivity();

    private boolean startAppAd(){
        // A successful show at once starts loading the next StartApp ad so a later turn has one
        // ready.
        if(addStartApp != null &&  addStartApp.showAd()){
            addStartApp.loadAd();
            return true;
        }
        return false;
    }

    private boolean appBrainAd(){
        if(getmyactivity() != null){
            return AppBrain.getAds().showInterstitial(getmyactivity());
        }
        return false;
    }


  /**
   * Sends the next showNextAd back to index 1, the StartApp slot.
   */
  public void resetAdRotation(){
      AppBrain.init(this);
      indexCounter =0;
  }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        super.onCreate(savedInstanceState);
        AppBrain.init(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Appnext.init(this);
        }
    }

    protected void initAds(){

        addStartApp =new StartAppAd(getmyactivity());
        addStartApp.loadAd();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fullScreen_rewarded_ad= new FullScreenVideo(getmyactivity(), getResources().getString(R.string.id_app_next));
            fullScreen_rewarded_ad.loadAd();
            adinterstitial_Ad = new Interstitial(getmyactivity(), getResources().getString(R.string.id_app_next));
            adinterstitial_Ad.loadAd();
        }

    }


   // Rotates through the ad networks; anything that fails to show falls back to the AppNext interstitial, then AppBrain.
   private  boolean showNextAd() {
       boolean shown=false;
        indexCounter++;

        // Below Lollipop only slots 0 (AppBrain) and 1 (StartApp) exist; from Lollipop there are
        // five, e.g. counter 7 gives 7 % 5 = 2, which skips the StartApp and reward branches and
        // lands on the AppNext interstitial, as slot 4 does.
        int totalAds=2;
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

           totalAds=5;
       }

       if (indexCounter % totalAds == 0) {
           return appBrainAd();
       }

       if (indexCounter % totalAds == 1 && startAppAd()) {
           shown = true;
           Log.e("showAdsData", " startAppShow  ");
       } else if (indexCounter % totalAds == 3 && rewardAppNext()) {
           shown = true;
           Log.e("showAdsData", " showAppNextReward  ");
       } else if (interstitialAppNext()) {
           shown = true;
           Log.e("showAdsData", " showAppNextInterstitial  ");
       }

       // Any slot whose network had nothing ready, such as counter 3 with the rewarded video still
       // loading, reaches this AppBrain fallback after the interstitial also failed.
       if (!shown){
           shown=appBrainAd();
       }
       return shown;
    }

    public void  showAdNow(){

        // callsSinceAd is cleared only when some network actually showed, so after a failed
        // attempt every following maybeShowAd call tries again.
        if(showNextAd())
        callsSinceAd=0;
    }

    private int callsSinceAd=0;
    public void  maybeShowAd(){

        callsSinceAd++;

        // The count starts at 0, so the seventh call is the first that tries to show an ad.
        if(callsSinceAd>6){
            showAdNow();
        }
    }
    private boolean rewardAppNext(){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        if(fullScreen_rewarded_ad != null && fullScreen_rewarded_ad.isAdLoaded()){
            fullScreen_rewarded_ad.showAd();
            return true;
        }else if (fullScreen_rewarded_ad != null){
            // When the video is not ready this starts a load so a later slot-3 turn can show it,
            // but this call still returns false and the caller moves on to the interstitial.
            fullScreen_rewarded_ad.loadAd();
        }
        return false;
    }

    public void onRateApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the store page through the market scheme; any exception, such as no app
            // handling it, is ignored.
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {

        }

    }

    public void onShareApp() {
        try {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Try This "+getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "Hey Check out this awesome  " + getString(R.string.app_name) + " app \n"
                            + "Now available on Google play store,You can also download it from \"" + "https://play.google.com/store/apps/details?id="
                            + getPackageName() + "\"");
            startActivityForResult(Intent.createChooser(sendIntent, "Share via"), 200);
        } catch (Exception exp) {

        }


    }


    private boolean interstitialAppNext() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        if (adinterstitial_Ad != null && adinterstitial_Ad.isAdLoaded()) {
            adinterstitial_Ad.showAd();
            return true;
        }else if (adinterstitial_Ad!=null){
            adinterstitial_Ad.loadAd();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
