package com.dorvotia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotia.common.api.BwfApiNextService_;
import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.api.Datastore;
import com.dorvotia.common.events.BusProvider;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.squareup.otto.Bus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import standin.backend.Backend;

/** Runs the app under Robolectric as Android would: launches activities, follows the ones they start, reads the screen. */
public final class AppHarness {
    private static Backend backend;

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

    /** Runs the main looper (and lets background work go on) until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
        return Robolectric.buildActivity(type, intent).setup().get();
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
        List<String[]> lines = new ArrayList<>();
        for (View root : roots) collect(root, lines);
        StringBuilder out = new StringBuilder();
        for (String[] line : lines) out.append(line[1]).append('\n');
        return out.toString();
    }

    private static void collect(View view, List<String[]> lines) {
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
        if (line != null) lines.add(new String[] {"", line});
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), lines);
        }
    }

    /** Draws the top window into a PNG file. */
    public static void png(File file) throws IOException {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        View root = roots.get(roots.size() - 1);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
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
    /**
     * A fresh app process for the next launch: Robolectric gives each test a new Application, so the singletons and
     * bus subscribers that an earlier test of the same class left behind are dropped.
     */
    public static void newProcess() {
        try {
            for (Class<?> type : new Class<?>[] {BwfApiV3Service_.class, BwfApiNextService_.class, Datastore.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            Field handlers = Bus.class.getDeclaredField("handlersByType");
            handlers.setAccessible(true);
            ((Map<?, ?>) handlers.get(BusProvider.get())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
