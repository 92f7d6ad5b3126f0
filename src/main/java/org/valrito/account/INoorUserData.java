/*
 * Gson model of a user profile JSON, mapping claim names such as sub, given_name and phone_number
 * onto private fields that only have getters. AccountPickerDialog builds it from an account's
 * "userInfo" user data; any key absent from the JSON leaves its field null.
 */
package org.valrito.account;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class INoorUserData {

    @SerializedName("sub")
    private String subject;
    @SerializedName("name")
    private String name;
    @SerializedName("given_name")
    private String givenName;
    @SerializedName("family_name")
    private String familyName;
    @SerializedName("preferred_username")
    private String preferredUsername;
    @SerializedName("email")
    private String email;
    @SerializedName("picture")
    private String picture;
    @SerializedName("gender")
    private String gender;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("updated_at")
    private Date updatedAt;

    public String getPicture() {
        return picture;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getSubject() {
        return subject;
    }

    public String getFamilyName() {
        return familyName;
    }

    /**
     * Read by AccountPickerDialog as the display name of each account row.
     */
    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPreferredUsername() {
        return preferredUsername;
    }
}
