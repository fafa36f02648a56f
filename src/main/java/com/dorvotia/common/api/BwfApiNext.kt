/*
 * Declares the Retrofit endpoints that the service calls: token exchange, a user check, the
 * picture upload link, the direct upload and its review, user creation and blocking. Each method
 * returns a Call that the caller must execute or enqueue.
 */
package com.dorvotia.common.api

import com.dorvotia.common.model.BlockUserRequest
import com.dorvotia.common.model.JWTToken
import com.dorvotia.common.model.NewUser
import com.dorvotia.common.model.ReviewResponse
import com.dorvotia.common.model.UploadLinkResponse

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

interface BwfApiNext {

    @POST("auth/facebook")
    fun postFacebookToken(@Body body: RequestBody): Call<JWTToken>

    @POST("auth/account-kit")
    fun postAccountKitCode(@Body body: RequestBody): Call<JWTToken>

    /**
     * HEAD returns no body, so only the status code of the response carries the result.
     */
    @HEAD("user")
    fun getUserObject(): Call<Void>

    @GET("pictures/upload-link")
    fun getUploadLink(): Call<UploadLinkResponse>

    /**
     * The full URL passed in replaces the base URL for this one request.
     */
    @PUT
    fun putImageToAmazonServer(@Url url: String, @Body body: RequestBody): Call<ResponseBody>

    @POST("pictures/review")
    fun validateImageIntoServer(@Body body: UploadLinkResponse): Call<ReviewResponse>

    @POST("new")
    fun postUserIntoServer(@Body body: NewUser): Call<ReviewResponse>

    @POST("user/blocked")
    fun blockUser(@Body body: BlockUserRequest): Call<ResponseBody>

}
