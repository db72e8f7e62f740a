// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus of the Google Mobile
// Ads SDK (play-services-ads).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {}
