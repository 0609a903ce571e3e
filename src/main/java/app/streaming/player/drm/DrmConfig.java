/*
 * Holds a DRM asset's license server URL, merchant and asset id. It answers the DRM framework's
 * provisioning and key requests by passing them to an HTTP callback built for that license server
 * URL. Construction fails unless both the URL and the asset id are non-empty, so every instance
 * has both.
 */
package app.streaming.player.drm;

import android.text.TextUtils;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.UUID;

/**
 * The Widevine license of a DRM asset: license requests go to its license server.
 */
public class DrmConfig implements MediaDrmCallback {

  private final String licenseUrl;
  private final String merchant;
  private final String assetId;
  private final MediaDrmCallback callback;

  /**
   * @throws IllegalArgumentException without a license server URL or an asset id
   */
  public DrmConfig(String licenseUrl, String merchant, String assetId, long startPosition) {
    // TextUtils.isEmpty treats null and an empty string alike, so this refuses a value that is
    // either missing or empty.
    if (TextUtils.isEmpty(licenseUrl) || TextUtils.isEmpty(assetId)) {
      throw new IllegalArgumentException("A DRM asset needs a license server URL and an asset id");
    }
    this.licenseUrl = licenseUrl;
    this.merchant = merchant;
    this.assetId = assetId;
    // Built once per asset. Both request methods below pass their requests to it unchanged and
    // return its answer.
    callback = new HttpMediaDrmCallback(licenseUrl, new DefaultHttpDataSource.Factory());
  }

  public String getAssetId() {
    return assetId;
  }

  public String getMerchant() {
    return merchant;
  }

  public String getWidevineLicenseServerUrl() {
    return licenseUrl;
  }

  @Override
  public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request)
      throws MediaDrmCallbackException {
    return callback.executeProvisionRequest(uuid, request);
  }

  @Override
  public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
    return callback.executeKeyRequest(uuid, request);
  }
}
