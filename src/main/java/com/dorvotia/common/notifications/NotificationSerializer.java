/*
 * Persists the NotificationList as JSON in an app-private file. The Gson from BwfApiV3Service_ is
 * used for both writing and reading, so the two sides agree on the format. Failures are printed
 * and swallowed, and a failed read returns null.
 */
package com.dorvotia.common.notifications;

import android.content.Context;

import com.dorvotia.common.api.BwfApiV3Service_;
import com.dorvotia.common.notifications.models.NotificationList;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class NotificationSerializer {
    public static final String NOTIFICATION_LIST_FILENAME = "notification_list";

    public static void serializeToFile(Context context, NotificationList notificationList) {
        Gson gson = BwfApiV3Service_.getInstance_(context).getGson();

        // A null list deletes the file instead of writing "null" to it.
        if(notificationList == null) {
            clearCache(context);
        } else {
            String json = gson.toJson(notificationList);
            // getBytes uses the platform default charset, which matches the default that
            // InputStreamReader uses when reading the file back.
            byte[] data = json.getBytes();

            // MODE_PRIVATE replaces any previous contents rather than appending to them.
            try (FileOutputStream outputStream = context.openFileOutput(NOTIFICATION_LIST_FILENAME, Context.MODE_PRIVATE)) {
                outputStream.write(data);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static NotificationList deserializeFromFile(Context context) {
        Gson gson = BwfApiV3Service_.getInstance_(context).getGson();

        try (FileInputStream fileInputStream = context.openFileInput(NOTIFICATION_LIST_FILENAME)) {
            // An empty file makes fromJson return null, the same result as a missing file.
            return gson.fromJson(new JsonReader(new InputStreamReader(fileInputStream)), NotificationList.class);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void clearCache(Context context) {
        // Deleting a file that does not exist is harmless, because deleteFile just returns false.
        context.deleteFile(NOTIFICATION_LIST_FILENAME);
    }
}
