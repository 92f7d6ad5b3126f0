/*
 * Serializable model of a version-check reply, filled by Gson through the keys named in
 * SerializedName. Fields missing from the JSON keep their defaults: code -1, an empty release note
 * and not forced. getMarkets returns an empty list instead of null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.valrito.applicationupdate.Market;

public class UpdateInfo implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("code")
    private Integer code = -1;

    @SerializedName("releaseNote")
    private String releaseNote = "";

    @SerializedName("isForce")
    private boolean isForce = false;

    @SerializedName("downloadPage")
    private String downloadPage;

    @SerializedName("website")
    private String website;

    @SerializedName("markets")
    private List<MarketEntry> markets;

    /**
     * No-arg constructor for Gson, so the field initializers above run before the JSON is applied.
     */
    UpdateInfo() {
    }

    public String getName() {
        return name;
    }

    public Integer getCode() {
        return code;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public boolean isForce() {
        return isForce;
    }

    public String getDownloadPage() {
        return downloadPage;
    }

    public String getWebsite() {
        return website;
    }

    public List<MarketEntry> getMarkets() {
        if (markets == null)
            return Collections.emptyList();
        return markets;
    }

    public static class MarketEntry implements Serializable {
        /**
         * Maps the JSON key "title" onto a Market value.
         */
        @SerializedName("title")
        private Market market;

        public Market getMarket() {
            return market;
        }
    }
}
