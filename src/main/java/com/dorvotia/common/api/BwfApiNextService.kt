/*
 * Wraps the API in a singleton that exchanges a login token for a JWT and then makes user calls
 * through a second API instance built with that JWT. The calls need an order: fetchJWTToken or
 * addInterceptorIfNeeded sets mBwfApiNext, then postUserPhotoToServer puts the reviewed picture
 * into newUser, then postUserToServer sends newUser. Requests run synchronously inside @Background
 * methods, so callbacks run on that background thread, except blockUser's.
 */
package com.dorvotia.common.api

import android.graphics.Bitmap

import com.dorvotia.common.model.BlockUserRequest
import com.dorvotia.common.model.JWTToken
import com.dorvotia.common.model.NewUser
import com.dorvotia.common.model.NewUserPictures
import com.dorvotia.common.model.ReviewType
import com.dorvotia.common.model.enums.CreateUserErrorType
import com.dorvotia.common.utils.BitmapUtils
import com.dorvotia.common.utils.StringUtils

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import org.androidannotations.annotations.AfterInject
import org.androidannotations.annotations.Background
import org.androidannotations.annotations.EBean
import org.androidannotations.annotations.UiThread

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@EBean(scope = EBean.Scope.Singleton)
open class BwfApiNextService {
    /**
     * This is lateinit, so any call that uses it before a JWT has set it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBwfApiNext: BwfApiNext
    private lateinit var mBwfApiNextWithAuthHeader: BwfApiNext
    /**
     * It is shared between calls, and its pictures field is filled only when a photo passes
     * review.
     */
    open val newUser: NewUser = NewUser()

    @AfterInject
    internal open fun init() {
        val client = OkHttpProvider.get().client
        mBwfApiNextWithAuthHeader = createRetrofit(client).create(BwfApiNext::class.java)
    }

    open fun createRetrofit(client: OkHttpClient): Retrofit =
            Retrofit.Builder()
                    .client(client).baseUrl(Api.NEW_API)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

    @Background
    open fun getUserFromAccountKit(accessToken: String, onSuccess: (code: Int) -> Unit) {
        // getUserObject runs only inside this callback. If no token came back, the token
        // request's code is handed on instead.
        fetchJWTToken("application/down.account_kit_authorization_code", accessToken) {
            if (it.body() == null) return@fetchJWTToken onSuccess(it.code())
            // Uses mBwfApiNext, which fetchJWTToken rebuilt just before calling back because the
            // body was non-null.
            val execute = mBwfApiNext.getUserObject().execute()
            onSuccess(execute.code())
        }
    }

    @Background
    open fun fetchJWTToken(type: String, accessToken: String, onSuccess: (response: Response<JWTToken>) -> Unit) {
        val body = RequestBody.create(MediaType.parse(type), accessToken)
        // Only this exact media type goes to the account-kit endpoint, and any other string is
        // posted to the Facebook endpoint.
        val execute = if (type == "application/down.account_kit_authorization_code") {
            mBwfApiNextWithAuthHeader.postAccountKitCode(body).execute()
        } else {
            mBwfApiNextWithAuthHeader.postFacebookToken(body).execute()
        }
        // A failed exchange leaves mBwfApiNext as it was, and the callback still gets the raw
        // response, so it must check the body or code itself.
        execute.body()?.let {
            val client = OkHttpProvider.get().buildDownClientWithToken(it.jwtToken)
            mBwfApiNext = createRetrofit(client).create(BwfApiNext::class.java)
        }
        onSuccess(execute)

    }

    open fun addInterceptorIfNeeded(jwtToken: String) {
        val client = OkHttpProvider.get().buildDownClientWithToken(jwtToken)
        mBwfApiNext = createRetrofit(client).create(BwfApiNext::class.java)
    }

    @Background
    open fun postUserPhotoToServer(bitmap: Bitmap?, onSuccess: (url: String) -> Unit, onFailure: (CreateUserErrorType) -> Unit, onImageUpload: (() -> Unit)? = null) {
        val linkResponse = mBwfApiNext.getUploadLink().execute().body()
        linkResponse?.let {
            val byteArrayFromBitmap = BitmapUtils.getByteArrayFromBitmap(bitmap)
            val fileBody = RequestBody.create(MediaType.parse("image/jpg"), byteArrayFromBitmap)
            // The PUT goes to the link's full address with its parameters, through the client
            // built at injection rather than the JWT one.
            val putImageToAmazonServer = mBwfApiNextWithAuthHeader.putImageToAmazonServer(it.linkWithParams, fileBody).execute()
            // Called once the PUT returns, whether or not it succeeded.
            onImageUpload?.invoke()
            if (putImageToAmazonServer.isSuccessful) {
                val urlWithoutParams = StringUtils.getUrlWithoutParameters(it.linkWithParams)
                // The review request carries the link with its parameters removed, and that same
                // value is what gets stored and returned.
                linkResponse.linkWithoutParams = urlWithoutParams
                val execute = mBwfApiNext.validateImageIntoServer(linkResponse).execute()
                execute.body()?.let {
                    if (it.status == ReviewType.PASS) {
                        newUser.pictures = NewUserPictures(linkResponse.linkWithoutParams)
                        onSuccess(linkResponse.linkWithoutParams)
                    } else onFailure(CreateUserErrorType.FOUND_NUDITY)
                }
            } else {
                onFailure(CreateUserErrorType.WRONG_LOADING_IMAGE)
            }
        // A missing upload link or a missing review body both end up here
        } ?: onFailure(CreateUserErrorType.WRONG_IMAGE_URL)
    }

    @Background
    open fun postUserToServer(onSuccess: () -> Unit, onFailure: (CreateUserErrorType) -> Unit) {
        // Sends whatever newUser holds at this moment, so without an earlier passed review its
        // pictures have not been set by this class.
        val execute = mBwfApiNext.postUserIntoServer(newUser).execute()
        if (execute.isSuccessful) onSuccess() else onFailure(CreateUserErrorType.ERROR_CREATE_USER)
    }

    @Background
    open fun blockUser(blockedId: String, onComplete: (errorMessage: String?) -> Unit) {
        val execute = mBwfApiNext.blockUser(BlockUserRequest(blockedId)).execute()
        // An error body wins over a body: its text is read once and passed as the message, while a
        // success passes null.
        if (execute.errorBody() != null) {
            returnBlockUser(onComplete, execute.errorBody()?.string())
        } else if (execute.body() != null) {
            returnBlockUser(onComplete, null)
        }
    }

    /**
     * Runs onComplete on the UI thread, unlike the other callbacks here, which run on the
     * background thread.
     */
    @UiThread
    open fun returnBlockUser(onComplete: (errorMessage: String?) -> Unit, errorMessage: String?) {
        onComplete(errorMessage)
    }
}
