package com.dorvotia.common.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one shared BwfApiV3 instance.
 */
public class BwfApiV3Provider {

  private static BwfApiV3 mBwfApiV3;

  public static BwfApiV3 getBwfApiV3(String fbAccessToken) {
    // Built only on the first call.
    if (mBwfApiV3 == null)
      buildApi(fbAccessToken);

    return mBwfApiV3;
  }

  private static void buildApi(String fbAccessToken) {

    // Gson maps JSON bodies, and the OkHttp client is built with the token given here.
    mBwfApiV3 = new Retrofit.Builder().client(
        OkHttpProvider.get().buildDownClientWithToken(fbAccessToken))
        .baseUrl(Api.SERVER)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(BwfApiV3.class);
  }
}
