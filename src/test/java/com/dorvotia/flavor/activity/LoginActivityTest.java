/*
 * Robolectric tests of the login screens, which cover phone sign-up through the name, birthday,
 * gender, interest and photo steps, a known user's login, the photo checks, screen recreation, the
 * Facebook logins and the error banner. Phone and Facebook logins are finished by handing the
 * screens the result intents their SDK activities would return, built by reflection from
 * non-public SDK classes. The fields hold the start screen, the login screen and any recreated
 * controller. signOut runs before and after every test to tear these down and clear SDK and
 * file-provider state. step, current and next drive the FragmentAddInfo held in R.id.rl_root.
 */
package com.dorvotia.flavor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvotia.AppHarness;
import com.dorvotia.common.R;
import com.dorvotia.common.activities.ActivityWebView;
import com.dorvotia.common.activities.ActivityDailyPick_;
import com.dorvotia.common.activities.ActivityMain_;
import com.dorvotia.common.api.ErrorType;
import com.dorvotia.common.fragment.FragmentAddInfo;
import com.dorvotia.common.model.enums.FragmentAddType;
import com.dorvotia.flavor.app.ApplicationMain;
import com.facebook.FacebookActivity;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

/**
 * Native graphics makes drawing, PNG compression and decoding work on real pixels, which the
 * pictures from face() need. The config installs GalleryPictures for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LoginActivityTest.GalleryPictures.class)
public class LoginActivityTest {
    /** Reads the picked picture as Android does; Robolectric's own MediaStore hands back a blank one. */
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryPictures {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // try-with-resources closes the stream even when decoding throws. decodeStream returns
            // null for data it cannot decode.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * The start screen's controller, set by openIntro or phoneLogin, paused and stopped there, and
     * restarted by backToMain to receive the login's result.
     */
    private ActivityController<ActivityMain_> main;
    /**
     * The login screen under test. recreate() replaces it with the new instance, so helpers always
     * act on the live one.
     */
    private LoginActivity_ login;
    /**
     * Non-null only after recreate(). signOut destroys it if it is still alive.
     */
    private ActivityController<LoginActivity_> recreated;

    @Test
    public void phoneSignUpCreatesTheProfileAndOpensTheMainScreen() throws Exception {
        phoneLogin("ak-new");
        step(FragmentAddType.NAME).<EditText>findViewById(R.id.et_name).setText("Alice");
        next();
        step(FragmentAddType.BIRTHDAY).findViewById(R.id.tv_birthday).performClick();
        // The birthday view opens a date picker, and the latest dialog is that picker.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, Calendar.MAY, 17);
        // The positive button applies the set date. The wait lets the dismissal finish before
        // Continue is pressed.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor(() -> !picker.isShowing(), 1000);
        next();
        step(FragmentAddType.GENDER).findViewWithTag("female").performClick();
        next();
        step(FragmentAddType.INTRESTING).findViewWithTag("male").performClick();
        next();
        // One face is the only count the photo step accepts: zero and two both give errors in
        // photoPhotoNeedsExactlyOneFace.
        pickFromGallery(face(1));
        // Continue becomes enabled only after the asynchronous face check passes, so it is polled
        // for up to 5 s.
        assertTrue(AppHarness.waitFor(() -> step(FragmentAddType.PHOTO).findViewById(R.id.btn_continue).isEnabled(), 5000));
        next();
        // The login screen finishes only once the profile has been sent, so it is polled for up to
        // 10 s.
        assertTrue(AppHarness.waitFor(login::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        JsonObject user = AppHarness.backend().user("ak-new");
        assertEquals("Alice", user.get("name").getAsString());
        // The birthday is stored as month/day/year without leading zeros, so May 17, 1990 becomes
        // "5/17/1990".
        assertEquals("5/17/1990", user.get("dob").getAsString());
        assertEquals("female", user.get("gender").getAsString());
        assertEquals("male", user.get("interested_in").getAsString());
        // Handing the result back to the start screen must lead on to the daily-pick screen.
        assertTrue(backToMain() instanceof ActivityDailyPick_);
    }

    @Test
    public void knownPhoneUserGoesStraightToTheMainScreen() throws Exception {
        // The backend already holds a profile for this phone id, so no profile step should be
        // shown after login.
        AppHarness.backend().addUser("ak-known", "Bob", "male", "female", "1/2/1990");
        phoneLogin("ak-known");
        assertTrue(AppHarness.waitFor(login::isFinishing, 10000));
        // An empty rl_root proves that no FragmentAddInfo step was added before the screen
        // finished.
        assertNull(login.getSupportFragmentManager().findFragmentById(R.id.rl_root));
        assertTrue(backToMain() instanceof ActivityDailyPick_);
    }

    @Test
    public void nameNeedsThreeLettersAndBirthdayEighteenYears() throws Exception {
        phoneLogin("ak-young");
        EditText name = step(FragmentAddType.NAME).findViewById(R.id.et_name);
        // Two letters keep Continue disabled and three enable it, which makes three the minimum
        // length.
        name.setText("Al");
        assertFalse(step(FragmentAddType.NAME).findViewById(R.id.btn_continue).isEnabled());
        name.setText("Ali");
        next();
        step(FragmentAddType.BIRTHDAY).findViewById(R.id.tv_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's latest allowed date must fall exactly 18 years before today.
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        // Both sides are compared as yyyy-MM-dd strings, so the time of day in either value cannot
        // make them differ.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        assertEquals(day.format(adult.getTime()), day.format(new Date(picker.getDatePicker().getMaxDate())));
        // No date has been picked yet, so Continue stays disabled on the birthday step.
        assertFalse(step(FragmentAddType.BIRTHDAY).findViewById(R.id.btn_continue).isEnabled());
    }

    @Test
    public void photoNeedsExactlyOneFaceAndAPassedReview() throws Exception {
        photoStep("ak-photo");
        // face(0) draws only the plain wall, so the face check finds nothing.
        pickFromGallery(face(0));
        assertError("We could not find a face in this photo.");
        // Two faces are rejected even when the picture comes from the camera rather than the
        // gallery.
        takeWithCamera(face(2));
        assertError("Please choose a photo with only you in it.");
        // From here on the backend turns down ak-photo's pictures. The one-face picture passes the
        // local check and enables Continue, but the send fails with the message below.
        AppHarness.backend().moderatePictures("ak-photo");
        pickFromGallery(face(1));
        assertTrue(AppHarness.waitFor(() -> step(FragmentAddType.PHOTO).findViewById(R.id.btn_continue).isEnabled(), 5000));
        next();
        assertError("This photo is not allowed. Please choose another one.");
    }

    /** The camera's picture comes back to a login screen that Android recreated meanwhile. */
    @Test
    public void cameraPictureReachesTheRecreatedPhotoStep() throws Exception {
        photoStep("ak-camera");
        // The shot is requested from the old instance and its file is already in place before the
        // screen is recreated.
        Intent shot = cameraShot(face(2));
        recreate();
        // The result reaches the new instance. The two-face error shows that this instance found
        // and checked the camera file.
        shadowOf(login).receiveResult(shot, Activity.RESULT_OK, null);
        assertError("Please choose a photo with only you in it.");
    }

    /** Continue still leads on from a step of a login screen that Android recreated. */
    @Test
    public void recreatedStepLeadsOnToTheNext() throws Exception {
        phoneLogin("ak-recreated");
        // The name step is awaited first, so the saved state holds it when the screen is
        // recreated.
        step(FragmentAddType.NAME);
        recreate();
        // step() now reads the recreated screen's fragment, and Continue must still advance it to
        // the birthday step.
        step(FragmentAddType.NAME).<EditText>findViewById(R.id.et_name).setText("Alice");
        next();
        step(FragmentAddType.BIRTHDAY);
    }

    /** A new phone-number user is signed in and shown the photo step. */
    private void photoStep(String user) throws Exception {
        phoneLogin(user);
        // Waiting for the name step means the jump to the photo step starts from where a new user
        // lands after login.
        step(FragmentAddType.NAME);
        // showNewAddingFragment takes the step's int value, not the enum.
        login.showNewAddingFragment(FragmentAddType.PHOTO.getValue());
    }

    /** Ends the login screen and starts it again from its saved state, as Android does after reclaiming it. */
    private void recreate() {
        Bundle state = new Bundle();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The calls follow Android's order of pause, save state, stop and destroy, so the state is
        // saved while the screen is still alive.
        instrumentation.callActivityOnPause(login);
        instrumentation.callActivityOnSaveInstanceState(login, state);
        instrumentation.callActivityOnStop(login);
        instrumentation.callActivityOnDestroy(login);
        // setup(state) creates, starts, restores and resumes a new instance from the saved bundle.
        // The same intent makes it start as the old one did.
        recreated = Robolectric.buildActivity(LoginActivity_.class, login.getIntent()).setup(state);
        login = recreated.get();
    }

    /** The login screen closed while the face check runs: the check's end changes nothing. */
    @Test
    public void closingDuringTheFaceCheckIsQuiet() throws Exception {
        photoStep("ak-close");
        pickFromGallery(face(1));
        // The screen is torn down while the face check for the picked picture may still be
        // pending.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(login);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(login);
        // Idling runs the check's queued callbacks against the destroyed screen. The test passes
        // only if none of them throws.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void facebookLoginBringsTheStartScreenBackToTheMainScreen() throws Exception {
        AppHarness.backend().addUser("4101", "Carol", "female", "male", "3/3/1991");
        openIntro();
        login.findViewById(R.id.btn_start_login_with_facebook).performClick();
        // All of the app's Facebook permissions are granted, so the login is accepted.
        facebookResult(login, started(), "4101", ApplicationMain.FACEBOOK_PERMISSIONS_STRINGS);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(backToMain() instanceof ActivityDailyPick_);
    }

    @Test
    public void facebookLoginWithoutGenderLogsOutAndSaysWhy() throws Exception {
        AppHarness.backend().addUser("4102", "Dan", "male", "female", "3/3/1991");
        openIntro();
        login.findViewById(R.id.btn_start_login_with_facebook).performClick();
        // Only "public_profile" and "user_photos" are granted here, so the gender permission is
        // missing.
        facebookResult(login, started(), "4102", "public_profile", "user_photos");
        // The screen must log the Facebook session out, stay open, and tell the user why.
        assertNull(com.facebook.AccessToken.getCurrentAccessToken());
        assertFalse(login.isFinishing());
        assertTrue(AppHarness.screen().contains(login.getString(R.string.gender_permission_required)));
    }

    /** The no-internet banner, shown within three seconds of an error, stays when that error's hide comes due. */
    @Test
    public void noInternetBannerOutlastsTheErrorBeforeIt() {
        openIntro();
        // An error popup is shown first, and the lost-connection banner follows at once, inside
        // the error's display time.
        login.mErrorPopupView.setPopup(ErrorType.BWF_API, null, login);
        login.onInternetConnectivityChanged(false);
        // idleFor runs every delayed message due within 4 s, including the earlier error's hide.
        // The banner must still be shown after that.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertTrue(login.mErrorPopupView.isShown());
    }

    @Test
    public void newLoginScreenShowsTermsAndLogsInWithFacebook() throws Exception {
        AppHarness.backend().addUser("4103", "Eve", "female", "male", "3/3/1991");
        // LoginActivity2 is started directly with an empty intent, without going through the start
        // screen.
        LoginActivity2 screen = AppHarness.launch(LoginActivity2.class, new Intent());
        screen.findViewById(R.id.tv_tos).performClick();
        // The terms open in the next activity. Its content root's first child is taken as the
        // WebView that loaded them.
        WebView terms = (WebView) ((android.view.ViewGroup) AppHarness.follow(screen).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://app.example/terms", shadowOf(terms).getLastLoadedUrl());

        screen.findViewById(R.id.tv_login).performClick();
        // started(screen) reads the request this screen made, not the one made by the login field.
        facebookResult(screen, started(screen), "4103", ApplicationMain.FACEBOOK_PERMISSIONS_STRINGS);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void cancelledNewLoginShowsTheCard() {
        LoginActivity2 screen = AppHarness.launch(LoginActivity2.class, new Intent());
        screen.findViewById(R.id.tv_login).performClick();
        // A cancelled result for the screen's own request must show the cancel card and keep the
        // screen open.
        shadowOf(screen).receiveResult(started(screen).intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.card_canceled).getVisibility());
        assertFalse(screen.isFinishing());
    }

    private void openIntro() {
        main = Robolectric.buildActivity(ActivityMain_.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // With no user signed in, the start screen goes on to the login screen within 5 s.
        login = (LoginActivity_) AppHarness.awaitNext(main.get(), 5000);
        // The start screen is paused and stopped as Android does when another screen covers it, so
        // backToMain can restart it.
        main.pause().stop();
    }

    /** Ends the Facebook login that {@code screen} started as the SDK's login activity does, granting the given permissions. */
    private static void facebookResult(Activity screen, ShadowActivity.IntentForResult fb, String userId, String... granted) throws Exception {
        // The login button must have started the SDK's FacebookActivity.
        assertEquals(FacebookActivity.class.getName(), fb.intent.getComponent().getClassName());
        // signIn leaves a current Facebook token. It is copied with this user id and only the
        // granted permissions, and the declined list is null.
        AppHarness.signIn(userId);
        com.facebook.AccessToken t = com.facebook.AccessToken.getCurrentAccessToken();
        com.facebook.AccessToken token = new com.facebook.AccessToken(t.getToken(), t.getApplicationId(), userId, Arrays.asList(granted),
                null, t.getSource(), t.getExpires(), t.getLastRefresh(), t.getDataAccessExpirationTime());
        // The SDK's login request travels in a bundle extra on its intent. It is read back so the
        // result can answer that same request.
        Parcelable request = fb.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // createTokenResult is not public, so it is reached by reflection and made accessible
        // before it is invoked.
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), com.facebook.AccessToken.class);
        result.setAccessible(true);
        // The result goes under the extra key the SDK reads when the login activity returns.
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token));
        shadowOf(screen).receiveResult(fb.intent, Activity.RESULT_OK, data);
        // Idling lets the screen's callbacks for the result run before the test asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the app with no user, taps the phone button and ends the Account Kit login as the SDK would. */
    private void phoneLogin(String userId) throws Exception {
        // Each user gets its own token string, and the backend maps that token to the user id.
        String token = "ak-token-" + userId;
        AppHarness.backend().addToken(token, userId);
        main = Robolectric.buildActivity(ActivityMain_.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        login = (LoginActivity_) AppHarness.awaitNext(main.get(), 5000);
        main.pause().stop();
        login.findViewById(R.id.btn_start_login_with_phone_number).performClick();
        // started() consumes this request, so later started() calls see only newer activities.
        ShadowActivity.IntentForResult kit = started();
        assertEquals(AccountKitActivity.class.getName(), kit.intent.getComponent().getClassName());
        // The phone login must be started with request code 99, since the result below is matched
        // against this same intent.
        assertEquals(99, kit.requestCode);

        // A new token for this user and the SDK's application id. Its refresh interval of 0 and
        // its time of now are all this test sets.
        AccessToken akToken = new AccessToken(token, userId, AccountKit.getApplicationId(), 0, new Date());
        // The SDK's current token must be set before the result arrives, because the screen may
        // read it from there.
        setAccountKitToken(akToken);
        // The result class's constructor is not public. Only its token argument is set, and the
        // rest are null, 0 or false.
        Constructor<?> result = Class.forName("com.facebook.accountkit.ui.AccountKitLoginResultImpl")
                .getDeclaredConstructor(AccessToken.class, String.class, String.class, long.class,
                        com.facebook.accountkit.AccountKitError.class, boolean.class);
        result.setAccessible(true);
        Parcelable loginResult = (Parcelable) result.newInstance(akToken, null, null, 0L, null, false);
        shadowOf(login).receiveResult(kit.intent, Activity.RESULT_OK, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, loginResult));
    }

    /** Sets the Account Kit SDK's current token, as its login does when it ends. */
    private static void setAccountKitToken(AccessToken token) throws Exception {
        // The chain reaches the SDK's token manager through the static initializer field, then
        // calls its setCurrentAccessToken. Passing null clears the token.
        Field initializer = Class.forName("com.facebook.accountkit.internal.AccountKitController").getDeclaredField("initializer");
        initializer.setAccessible(true);
        Object init = initializer.get(null);
        Method manager = init.getClass().getDeclaredMethod("getAccessTokenManager");
        manager.setAccessible(true);
        Object tokens = manager.invoke(init);
        Method set = tokens.getClass().getDeclaredMethod("setCurrentAccessToken", AccessToken.class);
        set.setAccessible(true);
        set.invoke(tokens, token);
    }

    /**
     * Running both before and after each test means a test never starts with state left by a
     * failed one.
     */
    @Before
    @After
    public void signOut() throws Exception {
        // The isDestroyed check avoids destroying a screen a second time, for example after
        // closingDuringTheFaceCheckIsQuiet.
        if (recreated != null && !recreated.get().isDestroyed()) recreated.pause().stop().destroy();
        recreated = null;
        AppHarness.freshProcess();
        // Clears the phone-login token so the next test starts without a signed-in Account Kit
        // user.
        setAccountKitToken(null);
        // The file provider keeps the folders of the first test's app for every later one.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so reflection empties it and getUriForFile builds its
        // paths again for the current app.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The shown profile step's view, once it is of the given type. */
    private View step(FragmentAddType type) {
        // Waits up to 5 s for a FragmentAddInfo of this type with a created view. If the wait
        // times out, the assert then reports the type actually shown.
        AppHarness.waitFor(() -> current() != null && current().getType() == type && current().getView() != null, 5000);
        assertEquals(type, current().getType());
        return current().getView();
    }

    private FragmentAddInfo current() {
        // Returns null while no fragment sits in rl_root.
        return (FragmentAddInfo) login.getSupportFragmentManager().findFragmentById(R.id.rl_root);
    }

    private void next() {
        // Presses Continue on whatever step is current, without waiting for a particular type.
        current().getView().findViewById(R.id.btn_continue).performClick();
    }

    /** The activity the login screen started last, taken off the record. */
    private ShadowActivity.IntentForResult started() {
        return started(login);
    }

    private static ShadowActivity.IntentForResult started(Activity screen) {
        // A startActivityForResult is recorded both as a started activity and as a for-result
        // request. Taking one of each keeps the two records in step for later calls and peeks.
        shadowOf(screen).getNextStartedActivity();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** Taps the photo, picks the gallery, grants the prompt and hands back the picture as the gallery would. */
    private void pickFromGallery(File picture) {
        // Item 0 of the source dialog is the gallery and item 1 is the camera.
        choosePhotoSource(0);
        // A permission prompt, if one comes first, is recorded as a started activity with this
        // action. It is consumed and granted before the gallery request is read.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(shadowOf(login).peekNextStartedActivity().getAction())) {
            started();
            ShadowActivity.PermissionsRequest ask = shadowOf(login).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
            // The screen's callback is called with the request's own code and permissions, and a
            // single GRANTED result.
            login.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        }
        ShadowActivity.IntentForResult pick = started();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery's answer carries the picture's file Uri as its data.
        shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Takes the picture with the camera app, which writes it where the app's file provider points. */
    private void takeWithCamera(File picture) throws Exception {
        shadowOf(login).receiveResult(cameraShot(picture), Activity.RESULT_OK, null);
    }

    /** Opens the camera app, which writes the picture where the app's file provider points; returns the request. */
    private Intent cameraShot(File picture) throws Exception {
        // A resolvable camera activity is registered so that the capture intent finds an app to
        // start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(login.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The camera permission is granted up front, so no prompt comes between the source choice
        // and the capture request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        choosePhotoSource(1);
        ShadowActivity.IntentForResult capture = started();
        // The capture intent's output Uri must come from the app's file provider, whose authority
        // is the package name plus ".provider".
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(login.getPackageName() + ".provider", output.getAuthority());
        // The provider's last path segment names the file in the external Pictures folder. Moving
        // the picture there does what the camera app would.
        File target = new File(login.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // renameTo returns false when the move fails, and the assert stops the test in that case.
        assertTrue(picture.renameTo(target));
        return capture.intent;
    }

    private void choosePhotoSource(int which) {
        step(FragmentAddType.PHOTO).findViewById(R.id.iv_add_photo).performClick();
        // The latest alert dialog is the photo-source chooser opened by the tap above.
        AlertDialog sources = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sources).clickOnItem(which);
    }

    private void assertError(String message) {
        assertTrue(AppHarness.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Waits up to 10 s for an error dialog that is showing, has a visible OK button, and
            // shows exactly the expected message.
            return dialog.isShowing() && dialog.findViewById(R.id.tv_ok).getVisibility() == View.VISIBLE
                    && message.equals(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        }, 10000));
        // After an error, the step's Continue must be disabled again.
        assertFalse(current().getView().findViewById(R.id.btn_continue).isEnabled());
        // Pressing OK closes the dialog so the next pick starts from a clean screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
    }

    /** A picture with the given number of face-like ovals (skin tone, two dark eyes) on a plain wall. */
    private static File face(int faces) throws Exception {
        // The 480×320 canvas fits at most two faces, because face i is centred at x = 120 + 240·i,
        // giving 120 and then 360.
        Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(70, 110, 160));
        Paint skin = new Paint();
        skin.setColor(Color.rgb(224, 172, 105));
        Paint eye = new Paint();
        eye.setColor(Color.rgb(30, 20, 20));
        for (int i = 0; i < faces; i++) {
            float cx = 120 + i * 240;
            // Each oval is 160 px wide and 240 px tall. With i = 1 it spans x 280 to 440, which
            // stays inside the canvas.
            canvas.drawOval(cx - 80, 40, cx + 80, 280, skin);
            // The eyes have a 14 px radius and sit 35 px either side of the centre at y = 120, in
            // the upper part of the oval.
            canvas.drawCircle(cx - 35, 120, 14, eye);
            canvas.drawCircle(cx + 35, 120, 14, eye);
        }
        // The file goes in the app's cache folder and gets a unique temporary name, so the
        // pictures of one test never clash.
        File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality of 100, so the decoded pixels match the
            // drawn ones.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Hands the login's result back to the start screen, which resumes as Android would, and follows it on. */
    private Activity backToMain() {
        // The start screen comes back from stopped first, as Android restarts it before delivering
        // a result.
        main.restart();
        // The login's own intent is used to match the start screen's pending request, and the
        // login's result code and data are handed over unchanged.
        shadowOf(main.get()).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        main.resume();
        // After the resume, the start screen's next activity is awaited for up to 10 s and
        // returned.
        return AppHarness.awaitNext(main.get(), 10000);
    }
}
