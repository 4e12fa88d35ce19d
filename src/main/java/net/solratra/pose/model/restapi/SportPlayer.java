package net.solratra.pose.model.restapi;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to login and registration: the token that signs later requests.
 */
public class SportPlayer {
    @SerializedName("key")
    private String key;

    public String getKey() {
        return key;
    }
}
