/*
 * Gson-mapped profile of another user, carrying identity, pictures, mutual friends, location and
 * swipe state. Pictures arrive as one comma-separated string that is split on demand, either
 * freshly on each call or once into photoUrls. Swipe state lives in two fields, the hangOrBangSet
 * flag and the nullable typeFlag: getProfileMode reads them, while setProfileMode and sendCrush
 * write them, and the crush flag's meaning depends on the build flavor. The same class also
 * carries title, description, button and banner fields with FRIEND and AD type constants.
 */
package com.dorvotia.common.model;

import com.dorvotia.common.utils.ProductFlavor;
import com.dorvotia.common.utils.StringUtils;
import com.dorvotia.common.views.ProfileMode;
import com.dorvotia.flavor.util.Config;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Friend extends ApiResponse implements Serializable {
    /**
     * Sentinel badge value meaning not a daily pick; it is also the default for
     * mDailyPicksBadgeNumber.
     */
    public static final int NOT_DAILY_PICK = -1;
    public static final int LAST_PAGE = 1;

    @SerializedName("fuck_location")
    public Location locationStructure;

    @SerializedName("name")
    public String name;

    /**
     * Defaults to an empty string, so a friend whose JSON lacks fb_id has "" rather than null.
     */
    @SerializedName("fb_id")
    public String fbId = "";

    @SerializedName("matched")
    public String matched;

    @SerializedName("friend_type")
    public String friendType;

    @SerializedName("loc")
    public String location;

    @SerializedName("mutual_friends")
    public List<MutualFriend> mutualFriends;

    /**
     * Boxed so that null can mean no recorded swipe; getTypeFlag turns that null into -1.
     */
    @SerializedName("type_flag")
    public Integer typeFlag;

    /**
     * Set from the server's fucked key or by setProfileMode; getProfileMode ignores typeFlag
     * unless this is true.
     */
    @SerializedName("fucked")
    private boolean hangOrBangSet;

    /**
     * Accepts either the pics key or the pictures key.
     */
    @SerializedName(value = "pics", alternate = "pictures")
    public String mCommaSeparatedPics;

    @SerializedName("profile_pic_url")
    public String profilePicUrl;

    @SerializedName("bangability_score")
    public int bangabilityScore;

    @SerializedName("mutual_string")
    public String mutualString;

    @SerializedName("node_id")
    public String nodeId;

    @SerializedName("about_me")
    public String about;

    @SerializedName("sex")
    public String sex;

    @SerializedName("age")
    public String age;

    @SerializedName("relationship_status")
    public String relationshipStatus;

    /**
     * Cache filled by parsePhotoUrls, where null means not parsed yet; Gson can also fill it
     * directly from a photoUrls key.
     */
    @SerializedName("photoUrls")
    public ArrayList<String> photoUrls;

    @SerializedName("school")
    public String school;

    @SerializedName("work")
    public String work;

    @SerializedName("dailyPicksBadgeNumber")
    int mDailyPicksBadgeNumber = NOT_DAILY_PICK;

    @SerializedName("isEventUser")
    boolean isEventUser = false;

    /**
     * Transient, so both Gson and Java serialization skip it, and it reads false after either
     * round trip.
     */
    private transient boolean mIsNewFriend;

    public boolean isIsNewFriend() {
        return mIsNewFriend;
    }

    public void setIsNewFriend(boolean newFriend) {
        mIsNewFriend = newFriend;
    }

    public void setIsEventUser(boolean isEventUser) {
        this.isEventUser = isEventUser;
    }

    public void setDailyPicksBadgeNumber(int badgeNumber) {
        mDailyPicksBadgeNumber = badgeNumber;
    }

    public int getDailyPicksBadgeNumber() {
        return mDailyPicksBadgeNumber;
    }

    public void setMutualFriends(List<MutualFriend> mutualFriendList) {
        mutualFriends = mutualFriendList;
    }

    public List<MutualFriend> getMutualFriends() {
        return mutualFriends;
    }

    /**
     * Splits the comma separated picture list into a new list without storing it.
     * Use {@link #parsePhotoUrls()} to ensure the comma separated list is parsed once.
     * @return array of photo urls
     */
    public ArrayList<String> retrievePhotoUrlsFromCommaSeparatedList(){
        if (StringUtils.isNotBlank(mCommaSeparatedPics)) {
            // The regex trims spaces around each comma, so "a.jpg , b.jpg" gives [a.jpg, b.jpg].
            List<String> urls = Arrays.asList(mCommaSeparatedPics.split("\\s*,\\s*"));
            // Arrays.asList is fixed-size, so it is copied into an ArrayList that the caller can
            // grow.
            return new ArrayList<>(urls);
        }
        else {
            return new ArrayList<>();
        }
    }

    /**
     * will provide a way to parse photos on demand and will ensure comma-separated string does not get parsed more than once.
     * Typically the use of this method should be
     * parsePhotoUrls();
     * for (String photoUrl : photoUrls) {
     *     photo =  photoUrl;
     * }
     */
    public void parsePhotoUrls() {
        // Parses only once: after the first call photoUrls is non-null, so later changes to the
        // comma string are ignored.
        if (photoUrls == null) {
            photoUrls = new ArrayList<>();
            // This check tests only null and empty, so a string of just spaces passes it and
            // becomes a single entry.
            if (mCommaSeparatedPics != null && !mCommaSeparatedPics.isEmpty()) {
                List<String> urls = Arrays.asList(mCommaSeparatedPics.split("\\s*,\\s*"));
                photoUrls.addAll(urls);
            }
        }
    }

    public boolean isFriendOfFriend() {
        // Matches the exact value "fof"; any other type, or none, gives false.
        return StringUtils.isNotBlank(friendType) && friendType.equals("fof");
    }

    public boolean isNearbyFriend() {
        return StringUtils.isNotBlank(friendType) && friendType.equals("local");
    }

    public boolean isEventUser() {
        return isEventUser;
    }

    public Friend() {}

    /**
     * Fields keep their declared defaults, so fbId is "" and the badge number is NOT_DAILY_PICK.
     */
    public Friend(final JSONObject userdataJson) throws JSONException {
        // JSON parsing is not performed here; Gson is used instead
    }

    /**
     * Will check personal {@code ProfileMode} for card picker usage.
     * @return the {@code ProfileMode} meant for card picker usage.
     */
    public ProfileMode getProfileMode() {
        // Without the flag, the type is ignored: the flag false with typeFlag 1 still gives NONE.
        if (hangOrBangSet) {
            // Comparing typeFlag with the int constants unboxes it, which is why null is checked
            // first.
            if (typeFlag == null) {
                return ProfileMode.NONE;
            }
            else if (typeFlag == BANG_TYPE_FLAG) {
                return ProfileMode.SWIPED_DOWN;
            }
            else if (typeFlag == HANG_TYPE_FLAG) {
                return ProfileMode.SWIPED_UP;
            }
            else if (typeFlag == SWEET_LIKE_OR_CRUSH_TYPE_FLAG) {
                // Flag 2 depends on flavor: DOWN shows no swipe and SWEET shows an up swipe, while
                // any other flavor falls through to NONE.
                if(Config.FLAVOR == ProductFlavor.DOWN) {
                    return ProfileMode.NONE;
                }
                else if(Config.FLAVOR == ProductFlavor.SWEET) {
                    return ProfileMode.SWIPED_UP;
                }
            }
        }
        return ProfileMode.NONE;
    }

    /**
     * Use to set user profile mode after voting in card picker.
     * @param profileMode the {@code ProfileMode} of the swiped profile.
     */
    public void setProfileMode(ProfileMode profileMode) {
        // A null profileMode throws from this switch.
        switch (profileMode) {
            case SWIPED_UP:
            case SWIPED_DOWN:
                hangOrBangSet = true;
                // SWIPED_DOWN stores 0 and SWIPED_UP stores 1; both also set hangOrBangSet, so
                // getProfileMode returns the same mode back.
                typeFlag = (profileMode == ProfileMode.SWIPED_DOWN) ? BANG_TYPE_FLAG : HANG_TYPE_FLAG;
                break;
            case NONE:
                hangOrBangSet = false;
                typeFlag = null;
                break;
        }
    }

    public int getTypeFlag() {
        // Null maps to -1, which matches none of the 0, 1 or 2 flag constants.
        return typeFlag == null ? -1 : typeFlag;
    }

    public void sendCrush() {
        // Only the DOWN flavor records a crush, and hangOrBangSet is left alone, so getProfileMode
        // reflects the change only if that flag was already true.
        if(Config.FLAVOR == ProductFlavor.DOWN) {
            typeFlag = SWEET_LIKE_OR_CRUSH_TYPE_FLAG;
        }
    }

    public String getStringLocation(){
        // Prefers the name from the structured location and falls back to the loc string; a
        // structure with a null name still returns null.
        if (locationStructure != null){
            return locationStructure.name;
        }

        return location;
    }

    public void deepCopy(Friend friend) {
        // Lists are assigned by reference, so photoUrls and mutualFriends are shared with the
        // source. Fields not listed here, such as locationStructure, about, school and work, keep
        // this object's own values.
        this.name = friend.name;
        this.hangOrBangSet = friend.hangOrBangSet;
        this.typeFlag = friend.typeFlag;
        this.matched = friend.matched;
        this.friendType = friend.friendType;
        this.mCommaSeparatedPics = friend.mCommaSeparatedPics;
        this.bangabilityScore = friend.bangabilityScore;
        this.mutualString = friend.mutualString;
        this.nodeId = friend.nodeId;
        this.fbId = friend.fbId;
        this.location = friend.location;
        this.sex = friend.sex;
        this.age = friend.age;
        this.relationshipStatus = friend.relationshipStatus;
        this.photoUrls = friend.photoUrls;
        this.mutualFriends = friend.mutualFriends;
        this.mDailyPicksBadgeNumber = friend.mDailyPicksBadgeNumber;
        this.isEventUser = friend.isEventUser;
    }


    @Override
    public String toString() {
        return "Friend{" +
                "name='" + name + '\'' +
                ", fbId='" + fbId + '\'' +
                '}';
    }

    /**
     * Fields for list entries told apart by mObjectType; its default of 0 equals FRIEND.
     */
    public String mTitle;
    public String mDesc;
    public String mButtonText;
    public String mBannerUrl;
    public int mObjectType;
    public static final int FRIEND = 0;
    public static final int AD = 2;

    /**
     * Values stored in typeFlag: 0 is bang (down swipe), 1 is hang (up swipe) and 2 is sweet like
     * or crush.
     */
    public static final int SWEET_LIKE_OR_CRUSH_TYPE_FLAG = 2;
    public static final int BANG_TYPE_FLAG = 0;
    public static final int HANG_TYPE_FLAG = 1;
}
