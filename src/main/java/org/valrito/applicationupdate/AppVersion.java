/*
 * Gson model of an app update record: app id, version name and numeric code, release note, links,
 * a force flag and the stores that offer the app. Fields map to JSON keys through @SerializedName.
 * Because the class has a no-argument constructor, the field initializers stay in place when a key
 * is absent from the response.
 */
package org.valrito.applicationupdate;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class AppVersion implements Serializable {

    @SerializedName("appId")
    private String appId;
    @SerializedName("markets")
    private List<AppMarket> markets;
    @SerializedName("name")
    private String name;
    /**
     * Stays -1 when the response has no code key.
     */
    @SerializedName("code")
    private Integer code = -1;
    /**
     * Empty rather than null when the response has no releaseNote key.
     */
    @SerializedName("releaseNote")
    private String releaseNote = "";
    @SerializedName("url")
    private String url;
    @SerializedName("downloadPage")
    private String downloadPage;
    @SerializedName("website")
    private String website;
    /**
     * Mapped from the isForce key; false unless the response sets it.
     */
    @SerializedName("isForce")
    private boolean force = false;

    public String getDownloadPage() {
        return downloadPage;
    }

    public List<AppMarket> getMarkets() {
        // Never returns null: a missing markets list becomes an empty immutable list, while a
        // present list is returned as-is.
        return markets == null ? Collections.emptyList() : markets;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public Integer getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getWebsite() {
        return website;
    }

    public boolean isForce() {
        return force;
    }


    /**
     * One store entry with a Market title, a link and a logo, each read from its JSON key; only
     * the title has a getter.
     */
    public static class AppMarket {

        @SerializedName("title")
        private Market title;
        @SerializedName("url")
        private String url;
        @SerializedName("logo")
        private String logo;

        public Market getTitle() {
            return title;
        }

    }
}
