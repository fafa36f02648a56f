package com.dorvotia.common.api;

import android.content.Context;

import com.dorvotia.common.model.Friend;
import com.dorvotia.common.model.FriendList;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Caches a friend list as JSON in app-private storage. It uses the API service's Gson so that
 * reading and writing share one format.
 */
public class FriendListSerializer {

    public static final String FRIEND_LIST_FILENAME = "friend_list";

    /**
     * Writes a friend list object to a local file
     */
    public static void serializeToFile(Context context, FriendList friendList) {
        // A null list deletes the cached file instead of writing one.
        Gson gson = BwfApiV3Service_.getInstance_(context).getGson();
        if (friendList == null) {
            clearCache(context);
            return;
        }
        int truncatedTo = 100;
        List<Friend> friends = friendList.friends;
        int stop = friends.size();
        // With 250 friends, start is 150 and indexes 150–249 are kept; with 100 or fewer, start is
        // 0 and all are kept. The caller's FriendList is changed in place to hold a copy of them.
        int start = Math.max(0, stop - truncatedTo);

        // keep only the last 100 friends
        friendList.friends = new CopyOnWriteArrayList<>(friends.subList(start, stop));
        try {
            byte[] bytes = gson.toJson(friendList).getBytes();
            // MODE_PRIVATE replaces any earlier file of the same name.
            try (FileOutputStream outputStream = context.openFileOutput(FRIEND_LIST_FILENAME, context.MODE_PRIVATE)) {
                outputStream.write(bytes);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a FriendList object from a local file
     * @return The FriendList object, or null if it failed to be read
     */
    public static FriendList deserializeFromFile(Context context) {

        Gson gson = BwfApiV3Service_.getInstance_(context).getGson();
        try (FileInputStream inputStream = context.openFileInput(FRIEND_LIST_FILENAME)) {
            JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));
            return gson.fromJson(jsonReader, FriendList.class);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedJsonException e){
            e.printStackTrace();
            clearCache(context);
        } catch (JsonSyntaxException e){
            e.printStackTrace();
            clearCache(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void clearCache(Context context) {
        context.deleteFile(FRIEND_LIST_FILENAME);
    }
}
