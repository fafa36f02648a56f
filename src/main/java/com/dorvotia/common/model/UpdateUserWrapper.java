package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Body of the user update: {"user":{"dob":"M/D/YYYY"}}.
 */
public class UpdateUserWrapper {
    @SerializedName("user")
    public UserData user;

    public static class UserData {
        @SerializedName("dob")
        public String dob;

        /**
         * month runs 1-12; no zero padding, as ActivityMain sends it.
         */
        public void setDateOfBirth(int year, int month, int dayOfMonth) {
            dob = String.format(Locale.US, "%d/%d/%d", month, dayOfMonth, year);
        }
    }
}
