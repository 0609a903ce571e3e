/*
 * Stand-in for ExoPlayer's IMA extension (an ad service, not served by Maven Central): an ads
 * loader for one ad tag that keeps the AdEvent listener it is given and reports an ad playback
 * state with no ads, so the content plays. Only the members the player calls.
 */
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class ImaAdsLoader implements AdsLoader {

    private final Uri adTagUri;
    private final AdEvent.AdEventListener adEventListener;

    private ImaAdsLoader(Uri adTagUri, AdEvent.AdEventListener adEventListener) {
        this.adTagUri = adTagUri;
        this.adEventListener = adEventListener;
    }

    public AdEvent.AdEventListener getAdEventListener() {
        return adEventListener;
    }

    @Override
    public void setPlayer(Player player) {
        // With no ads to insert, the loader never needs the player.
    }

    @Override
    public void release() {
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
            AdViewProvider adViewProvider, EventListener eventListener) {
        // Reports an ad playback state with no ad groups at once and never loads adTagUri. The IMA
        // extension requests the tag and reports its ad breaks.
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup,
            IOException exception) {
    }

    public static final class Builder {

        private AdEvent.AdEventListener adEventListener;

        public Builder(Context context) {
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public ImaAdsLoader buildForAdTag(Uri adTagUri) {
            return new ImaAdsLoader(adTagUri, adEventListener);
        }
    }
}
