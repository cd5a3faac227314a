// Stand-in for the ad service's banner view: no ad network is reached. It is a plain empty view
// that records its unit id, size and the request it was asked to load; with no ad loaded it takes
// no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private String adUnitId_;
    private AdSize adSize_;
    private AdRequest request_;

    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdUnitId(String adUnitId) {
        adUnitId_ = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        adSize_ = adSize;
    }

    public void loadAd(AdRequest request) {
        request_ = request;
    }

    public void destroy() {
        request_ = null;
    }
}
