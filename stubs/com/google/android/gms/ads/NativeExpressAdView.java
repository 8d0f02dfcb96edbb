/*
 * Stand-in for Google Mobile Ads' NativeExpressAdView; the ad network is not rebuilt. A load with
 * an ad unit id succeeds and shows a plain placeholder creative with the word "Ad"; a load
 * without one fails. Results come from the main thread's queue, as the real SDK's do.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressAdView extends FrameLayout {

    private String adUnitId;
    private AdListener adListener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A missing ad unit id becomes a failed load here; the real view's loadAd throws
                // IllegalStateException when the ad size or ad unit id is unset.
                if (TextUtils.isEmpty(adUnitId)) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                removeAllViews();
                TextView creative = new TextView(getContext());
                creative.setText("Ad");
                creative.setTextColor(Color.BLACK);
                creative.setBackgroundColor(Color.rgb(255, 214, 0));
                creative.setGravity(Gravity.CENTER);
                // The height is fixed at 50 dp here (100 px at density 2), whereas the real view
                // takes its size from setAdSize.
                int height = (int) (50 * getResources().getDisplayMetrics().density);
                addView(creative, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * The placeholder has no refresh to pause or resume.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
