package com.dorvotia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotia.common.activities.ActivityMain_;
import com.dorvotia.common.api.BwfApiNextService_;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.api.Datastore;
import com.dorvotia.common.events.BusProvider;
import com.dorvotia.common.prefs.GlobalData_;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.accountkit.AccountKit;
import com.squareup.otto.Bus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.backend.Backend;

/** Runs the app under Robolectric as Android would: launches activities, follows the ones they start, reads the screen. */
public final class AppHarness {
    /** The waits' times are for a quiet machine; a busy one (two cores, a build beside) gets this many times as long. */
    private static final int SLOW_MACHINE = 4;

    private static Backend backend;
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    private AppHarness() {}

    /** The backend stand-in, started once; the app's base URLs point at it before the app first reads them. */
    public static Backend backend() {
        if (backend == null) {
            try {
                backend = new Backend().start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("down.api.host", backend.baseUrl());
        }
        return backend;
    }

    /** Signs the user in as a finished Facebook login would: the SDK holds a current access token the backend knows. */
    public static void signIn(String userId) {
        String token = "fb-token-" + userId;
        backend().addToken(token, userId);
        Date later = new Date(System.currentTimeMillis() + 3600_000L);
        AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(), userId,
                Arrays.asList("public_profile", "user_gender", "user_photos"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                later, new Date(), later));
    }

    /**
     * Runs the main looper, its clock moving on with the wall clock so that delayed work comes due, and lets background
     * work go on, until the condition holds or the time is up.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis * SLOW_MACHINE;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        backend();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /** The controller that launched this activity, to take it through its lifecycle as Android would, or null. */
    public static ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> controller : launched) {
            if (controller.get() == activity) return controller;
        }
        return null;
    }

    /** The activity that {@code from} started last, launched as Android would, or null. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        ShadowActivity shadow = shadowOf(from);
        Intent next = shadow.peekNextStartedActivity();
        if (next == null) return null;
        shadow.getNextStartedActivity();
        try {
            return launch((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until {@code from} starts an activity and launches it. */
    public static Activity awaitNext(Activity from, long millis) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, millis);
        return follow(from);
    }

    /** The visible texts and controls of every window, top to bottom, one a line. */
    public static String screen() {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        List<String> lines = new ArrayList<>();
        for (View root : roots) collect(root, lines);
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(line).append('\n');
        return out.toString();
    }

    private static void collect(View view, List<String> lines) {
        if (!view.isShown()) return;
        String line = null;
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            line = "[field] " + (edit.getText().length() > 0 ? edit.getText() : edit.getHint());
        } else if (view instanceof CompoundButton) {
            CompoundButton box = (CompoundButton) view;
            line = (box.isChecked() ? "[x] " : "[ ] ") + box.getText();
        } else if (view instanceof Button) {
            line = "[button] " + ((Button) view).getText();
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) line = (view.isClickable() ? "[button] " : "") + text;
        } else if (view instanceof ImageView && view.isClickable()) {
            line = "[image button]";
        }
        if (line != null && view.getGlobalVisibleRect(new Rect())) lines.add(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), lines);
        }
    }

    /** Draws the windows that show, each over the one before, into a PNG file. */
    public static void png(File file) throws IOException {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        View screen = roots.get(0).getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            if (!root.isShown()) continue;
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
    /**
     * Signs the user in as a finished Account Kit login would. The SDK offers no public way to set its current token,
     * so its token manager is handed one directly.
     */
    public static void signInWithAccountKit(String userId) {
        String token = "ak-token-" + userId;
        backend().addToken(token, userId);
        try {
            Field initializer = Class.forName("com.facebook.accountkit.internal.AccountKitController").getDeclaredField("initializer");
            initializer.setAccessible(true);
            Object init = initializer.get(null);
            Method manager = init.getClass().getDeclaredMethod("getAccessTokenManager");
            manager.setAccessible(true);
            Object tokens = manager.invoke(init);
            Method set = tokens.getClass().getDeclaredMethod("setCurrentAccessToken", com.facebook.accountkit.AccessToken.class);
            set.setAccessible(true);
            set.invoke(tokens, new com.facebook.accountkit.AccessToken(token, userId, AccountKit.getApplicationId(), 3600, new Date()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the backend stand-in as another client would (e.g. "GET", "api/v3/users/fb1/coins"); returns the body. */
    public static String call(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(backend().baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One JVM runs every test of a class and the app's statics outlive each test's app: starts the next one as a fresh
     * process would, with no screens, no signed-in user, no subscribers on the bus and no API singletons from before.
     */
    public static void freshProcess() {
        closeAll();
        try {
            Field handlers = Bus.class.getDeclaredField("handlersByType");
            handlers.setAccessible(true);
            ((Map<?, ?>) handlers.get(BusProvider.get())).clear();
            for (Class<?> type : new Class<?>[] {BwfApiV3Service_.class, BwfApiNextService_.class, Datastore.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores the user in the backend stand-in (unless stored), signs them in past the tutorial and starts the app with the intent up to its main screen. */
    public static Activity openMain(String userId, Intent intent) {
        freshProcess();
        if (backend().user(userId) == null) backend().addUser(userId, "Alex Doe", "male", "female", "4/12/1990");
        signIn(userId);
        new GlobalData_(RuntimeEnvironment.getApplication()).hasShownTutorial().put(true);
        return awaitNext(launch(ActivityMain_.class, intent), 5000);
    }

    /** {@link #openMain} from the launcher. */
    public static Activity mainScreen(String userId) {
        return openMain(userId, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Ends a test: its screens close as leaving the app would (their polling and bus handlers stop), its user signs out. */
    public static void closeAll() {
        AccessToken.setCurrentAccessToken(null);
        for (ActivityController<?> controller : launched) {
            try {
                if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
            } catch (RuntimeException endedWithAnEarlierTest) {
                // its receivers and bus handlers went with that test's application
            }
        }
        launched.clear();
    }

    /** The view with this id in the topmost window that holds one (dialogs included), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findInWindows(int id) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = roots.get(i).findViewById(id);
            if (found != null && found.isShown()) return (T) found;
        }
        return null;
    }

    /** Hands the result that {@code child} finished with to {@code parent}, which started it with {@code request}. */
    public static void returnResult(Activity parent, Intent request, Activity child) {
        ShadowActivity result = shadowOf(child);
        shadowOf(parent).receiveResult(request, result.getResultCode(), result.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
