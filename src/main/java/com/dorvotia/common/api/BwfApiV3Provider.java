package com.dorvotia.common.api;

import android.text.TextUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one shared BwfApiV3 instance for the token it was last asked with.
 */
public class BwfApiV3Provider {

  private static BwfApiV3 mBwfApiV3;
  private static String mToken;

  public static BwfApiV3 getBwfApiV3(String fbAccessToken) {
    // Built on the first call and again whenever another token is asked for.
    if (mBwfApiV3 == null || !TextUtils.equals(mToken, fbAccessToken))
      buildApi(fbAccessToken);

    return mBwfApiV3;
  }

  private static void buildApi(String fbAccessToken) {
    mToken = fbAccessToken;

    // Gson maps JSON bodies, and the OkHttp client is built with the token given here.
    mBwfApiV3 = new Retrofit.Builder().client(
        OkHttpProvider.get().buildDownClientWithToken(fbAccessToken))
        .baseUrl(Api.SERVER)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(BwfApiV3.class);
  }
}
