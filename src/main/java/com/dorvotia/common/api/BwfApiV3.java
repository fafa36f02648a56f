/*
 * Describes the endpoints of the v3 backend as a Retrofit interface, which BwfApiV3Provider turns
 * into calls against Api.SERVER using a token-bearing OkHttp client and a Gson converter. Every
 * path starts with users/fb followed directly by the user id, so id 123 gives users/fb123/....
 * Several methods share one endpoint and differ only in which query parameters they send. Retrofit
 * leaves out any @Query whose value is null, which is why many settings use boxed Boolean and
 * Integer. Methods returning Call<ResponseBody> give the raw body, which the caller has to read or
 * close.
 */
package com.dorvotia.common.api;

import com.dorvotia.common.model.AttendeesFriends;
import com.dorvotia.common.model.BestFriends;
import com.dorvotia.common.model.BlockResponse;
import com.dorvotia.common.model.BwfAccessToken;
import com.dorvotia.common.model.CoinResponse;
import com.dorvotia.common.model.ConversationList;
import com.dorvotia.common.model.CrushResponse;
import com.dorvotia.common.model.FriendList;
import com.dorvotia.common.model.FriendsWrapper;
import com.dorvotia.common.model.HangBangResponse;
import com.dorvotia.common.model.InviteFriendsRequest;
import com.dorvotia.common.model.LocationList;
import com.dorvotia.common.model.MessageThread;
import com.dorvotia.common.model.MutualFriendsList;
import com.dorvotia.common.notifications.models.NotificationList;
import com.dorvotia.common.model.PartiesList;
import com.dorvotia.common.model.PaywallDisplaySettings;
import com.dorvotia.common.model.RSVPResponse;
import com.dorvotia.common.model.RedeemCoinResponse;
import com.dorvotia.common.model.RegisterUserRequest;
import com.dorvotia.common.model.SuperchargeActivateResponse;
import com.dorvotia.common.model.UpdateUserWrapper;
import com.dorvotia.common.model.User;
import com.dorvotia.common.model.ViewerList;
import com.dorvotia.common.model.gson.AppsflyerCredentialWrapper;
import com.dorvotia.common.model.gson.LocationUpdateWrapper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BwfApiV3 {

  /**
   * Sends the token as the fb_access_token query parameter, in the URL itself.
   */
  @GET("users/fb{id}/refresh_token") Call<BwfAccessToken> refreshAccessToken(@Path("id") String id,
      @Query("fb_access_token") String token);

  /**
   * One of six methods that post to update_settings; this one sends uuid, version, os and locale.
   */
  @POST("users/fb{id}/update_settings") Call<ResponseBody> updateDeviceInfo(@Path("id") String id,
      @Query("uuid") String uuid, @Query("version") String version, @Query("os") String os,
      @Query("locale") String locale);

  /**
   * The RegisterUserRequest is sent as a JSON body through the Gson converter.
   */
  @POST("users/fb{id}/register") Call<ResponseBody> registerDevice(@Path("id") String id,
      @Body RegisterUserRequest request);

  /**
   * Uses the same update_settings endpoint; a null argument is left out of the query, so only the
   * profile fields that are given get sent.
   */
  @POST("users/fb{id}/update_settings") Call<ResponseBody> updateAboutMe(@Path("id") String id,
      @Query("school") String school, @Query("work") String work,
      @Query("about_me") String aboutMe, @Query("profile_pic_url") String profilePicUrl,
      @Query("profile_pics") String profilePics);

  /**
   * showAll is a primitive, so show_all is always sent, as true or false.
   */
  @GET("users/fb{fb_id}")
  Call<FriendList> getFriendsOfFriends(@Path("fb_id") String id, @Query("interested_in") String interestedIn, @Query("show_all") boolean showAll, @Query("types") String types);

    /**
     * Coordinates go as strings, for example loc_lat=52.1&loc_lng=4.3 on the update_settings URL.
     */
    @POST("users/fb{id}/update_settings") Call<ResponseBody> updateLocation(@Path("id") String id,
      @Query("loc_lat") String loc_lat, @Query("loc_lng") String loc_lng);

  /**
   * Boxed Booleans let callers send only the flags they change, because each null is omitted from
   * the query.
   */
  @POST("users/fb{id}/update_settings") Call<ResponseBody> updateSettings(@Path("id") String id,
      @Query("email_about_actions") Boolean email_about_actions,
      @Query("email_about_bangability_update") Boolean email_about_bangability_update,
      @Query("email_about_events") Boolean email_about_events,
      @Query("email_about_product_updates") Boolean email_about_product_updates,
      @Query("loc_name") String loc_name, @Query("loc_lat") String loc_lat,
      @Query("loc_lng") String loc_lng,
      @Query("fb_bang_match_notification") Boolean fb_bang_match_notification);

  /**
   * Posts to update_settings, not to delete, with the same fields as updateSettings plus disabled;
   * realDeleteAccount is the method that calls the delete endpoint.
   */
  @POST("users/fb{id}/update_settings") Call<ResponseBody> deleteAccount(@Path("id") String id,
      @Query("email_about_actions") Boolean email_about_actions,
      @Query("email_about_bangability_update") Boolean email_about_bangability_update,
      @Query("email_about_events") Boolean email_about_events,
      @Query("email_about_product_updates") Boolean email_about_product_updates,
      @Query("loc_name") String loc_name, @Query("loc_lat") String loc_lat,
      @Query("loc_lng") String loc_lng,
      @Query("fb_bang_match_notification") Boolean fb_bang_match_notification,
      @Query("disabled") Boolean disabled);

  /**
   * Sends only disabled to update_settings.
   */
  @POST("users/fb{id}/update_settings") Call<ResponseBody> enableNotification(
      @Path("id") String id, @Query("disabled") Boolean disabled);

  @POST("users/fb{id}/delete") Call<ResponseBody> realDeleteAccount(@Path("id") String id);

  @GET("users/fb{id}/best_friends") Call<BestFriends> getBestFriends(@Path("id") String id);

  /**
   * A PUT whose body is the UpdateUserWrapper serialized to JSON.
   */
  @PUT("users/fb{id}/update") Call<ResponseBody> updateUser(@Path("id") String id,
      @Body UpdateUserWrapper updateUserWrapper);

  /**
   * The response body comes back raw, so the caller must parse it.
   */
  @GET("users/fb{fb_id}/authenticate") Call<ResponseBody> authenticate(@Path("fb_id") String id,
      @Query("fb_access_token") String fb_access_token);

  @GET("users/fb{id}/settings") Call<User> getSettings(@Path("id") String id);

    /**
     * limit is a primitive int, so it is always in the query.
     */
    @GET("users/fb{id}/mutual_friends")
    Call<MutualFriendsList> getMutualFriends(@Path("id") String id,
                                             @Query("other_fb_id") String other_fb_id,
                                             @Query("interested_in") String interestedIn,
                                            @Query("limit") int limit);

    @GET("users/fb{id}/notifications")
    Call<NotificationList> getNotifications(@Path("id") String id);

    /**
     * The InviteFriendsRequest goes as a JSON body.
     */
    @POST("users/fb{id}/private_message")
    Call<ResponseBody> sendPrivateMessage(@Path("id") String id,
                                          @Body InviteFriendsRequest request);

    /**
     * A null to_fb_id, to_name or number is left off the URL.
     */
    @POST("users/fb{id}/anon_sms") Call<ResponseBody> sendAnonymousInvite(@Path("id") String id,
          @Query("to_fb_id") String to_fb_id,  @Query("to_name") String to_name,  @Query("number") String number);

      /**
       * Takes two path values: the user id right after fb, and the friend uid as its own segment,
       * for example users/fb123/crush/456.
       */
      @GET("users/fb{fb_id}/crush/{friend_uid}") Call<CrushResponse> sendCrush(@Path("fb_id") String id, @Path("friend_uid") String friend_uid);

      /**
       * setBang and sweetLike both GET users/fb{id}/bang/{friend_uid}; sweetLike only adds
       * special_reason_type and special_reason_content, each omitted when null.
       */
      @GET("users/fb{id}/bang/{friend_uid}") Call<HangBangResponse> setBang(@Path("id") String id,
      @Path("friend_uid") String other_id);

      @GET("users/fb{id}/bang/{friend_uid}") Call<HangBangResponse> sweetLike(@Path("id") String id,
              @Path("friend_uid") String other_id, @Query("special_reason_type") String specialReasonType, @Query("special_reason_content") String specialReasonContent);

  /**
   * Uses the same bang path as setBang, with DELETE instead of GET.
   */
  @DELETE("users/fb{id}/bang/{friend_uid}") Call<HangBangResponse> cancelBang(@Path("id") String id,
      @Path("friend_uid") String other_id);

    @GET("users/fb{id}/hang/{friend_uid}") Call<HangBangResponse> setHang(@Path("id") String id,
      @Path("friend_uid") String other_id);

  /**
   * Sends DELETE on the hang path that setHang requests with GET.
   */
  @DELETE("users/fb{id}/hang/{friend_uid}") Call<HangBangResponse> cancelHang(@Path("id") String id,
      @Path("friend_uid") String uid);

  /**
   * Sent as an HTTP DELETE and answered with a BlockResponse.
   */
  @DELETE("users/fb{id}/block/{friend_uid}") Call<BlockResponse> block(@Path("id") String id,
      @Path("friend_uid") String friendId);

  /**
   * A form-encoded PUT, so reported_fb_id and reason go in the request body, not the URL.
   */
  @FormUrlEncoded @PUT("users/fb{id}/report_profile") Call<ResponseBody> reportUser(
      @Path("id") String id, @Field("reported_fb_id") String reported_fb_id,
      @Field("reason") String message);

    /**
     * Form-encoded body; the convoType argument fills convo_type.
     */
    @FormUrlEncoded @POST("users/fb{id}/bangs/{bang_id}/add_message") Call<ResponseBody>
     sendMessage(@Path("id") String id, @Path("bang_id") String bangId, @Field("convo_type") String convoType, @Field("message") String message);

    @GET("users/fb{id}/bangs") Call<ConversationList> getConversationList(@Path("id") String id);

    @GET("users/fb{id}/events") Call<PartiesList> getPartiesList(@Path("id") String id);

    /**
     * Uses the same users/fb{id} path as getFriendsOfFriends, but adds event_id and limit, both
     * primitive ints and always sent, and parses the reply as AttendeesFriends.
     */
    @GET("users/fb{id}") Call<AttendeesFriends> getAttendeesForEvent(@Path("id") String id, @Query("interested_in") String interestedIn, @Query("event_id") int eventId, @Query("types") String types, @Query("limit") int limit);

    /**
     * partyId is an int written into the path, so party 42 gives users/fb{id}/events/42/respond.
     */
    @POST("users/fb{id}/events/{party_id}/respond") Call<RSVPResponse> respondParty(@Path("id") String id, @Path("party_id") int partyId, @Query("status") String status);

    @GET("users/fb{id}/bangs/{conversation_id}") Call<MessageThread> getMessageThread(@Path("id") String id, @Path("conversation_id") String conversationId, @Query("type") String type);

    @GET("users/fb{fb_id}/location") Call<LocationList> getSavedLocation(@Path("fb_id") String id);

    /**
     * saveLocation and addNewLocation build identical requests: a POST of a LocationUpdateWrapper
     * to the location endpoint.
     */
    @POST("users/fb{fb_id}/location") Call<LocationList> saveLocation(@Path("fb_id") String id, @Body LocationUpdateWrapper location);

    @POST("users/fb{fb_id}/location") Call<LocationList> addNewLocation(@Path("fb_id") String id, @Body LocationUpdateWrapper location);



    /**
     * dp_message and use_credits are primitives and always sent. minAge and maxAge are boxed, so a
     * null age bound is left out, as are null coordinates or a null modifier.
     */
    @GET("users/fb{fb_id}/daily_picks") Call<FriendList> getDailyPicks(@Path("fb_id") String fbId, @Query("interested_in") String interestedIn, @Query("dp_message") boolean dpMessage, @Query("use_credits") boolean dpCredits, @Query("loc_lng") String lon, @Query("loc_lat") String lat, @Query("min_age") Integer minAge, @Query("max_age") Integer maxAge, @Query("modifier") String modifier);

    @GET("users/fb{fb_id}/coins") Call<CoinResponse> getCoinBalance(@Path("fb_id") String fb_id);

    /**
     * Posts the purchase token, transaction id and sku as query parameters and reads a
     * RedeemCoinResponse.
     */
    @POST("users/fb{fb_id}/googleplay") Call<RedeemCoinResponse> redeemCoin(@Path("fb_id") String fb_id, @Query("token") String token, @Query("external_trasnaction_id") String externalTransactionId, @Query("sku") String sku);

    /**
     * offset and limit page through viewers and are always sent; for example, offset=20&limit=20
     * asks for the second page of twenty.
     */
    @GET("users/fb{fb_id}/viewers") Call<ViewerList> getViewers(@Path("fb_id") String fb_id, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * One of three PUTs to upgrade, told apart only by which query parameters they carry.
     */
    @PUT("users/fb{fb_id}/upgrade") Call<ResponseBody> upgradeSubscriptionByType(@Path("fb_id") String fb_id, @Query("receipt") String receipt, @Query("experiment_id") String id, @Query("product_id") String product_id);

    @PUT("users/fb{fb_id}/upgrade") Call<ResponseBody> upgradeBuy(@Path("fb_id") String fb_id, @Query("experiment_id") String id);

    /**
     * creditAmount is boxed, so a null amount is omitted.
     */
    @PUT("users/fb{fb_id}/upgrade") Call<ResponseBody> redeemEarnedCredit(@Path("fb_id") String fb_id, @Query("experiment_id") String id, @Query("credit_amount") Integer creditAmount);

    /**
     * page is always sent.
     */
    @GET("users/fb{id}/my_likes") Call<FriendList> getMyLikes(@Path("id") String fb_id, @Query("page") int page);

    @POST("users/fb{fb_id}/googleplay") Call<SuperchargeActivateResponse> activateSupercharge(@Path("fb_id") String fb_id, @Query("token") String token,
                                                @Query("external_transaction_id") String
                                               externalTransactionId, @Query("sku") String sku);
    /**
     * Sends the purchase fields as query parameters and the AppsflyerCredentialWrapper as a JSON
     * body in the same POST.
     */
    @POST("users/fb{fb_id}/googleplay")
    Call<ResponseBody> activateSubscription(@Path("fb_id") String fbId,
                                            @Query("token") String token,
                                            @Query("external_transaction_id") String externalTransactionId,
                                            @Query("sku") String sku,
                                            @Query("experiment_id") String experimentId,
                                            @Body AppsflyerCredentialWrapper wrapper);
    @GET("users/fb{id}/purchases") Call<ResponseBody> getPurchases(@Path("id") String id);

    @GET("users/fb{fb_id}/clear_history") Call<ResponseBody> clearHistory(@Path("fb_id") String fb_id);

    /**
     * friend_id is appended straight after get_user with no slash, for example
     * users/fb123/get_user456.
     */
    @GET("users/fb{user_id}/get_user{friend_id}") Call<FriendsWrapper> getUserById(@Path("user_id") String fb_id, @Path("friend_id") String friendId);

    /**
     * Parsed by Gson into PaywallDisplaySettings.
     */
    @GET("users/fb{fb_id}/paywall_display_settings") Call<PaywallDisplaySettings> getPaywallDisplaySettings(@Path("fb_id") String fb_id);
}
