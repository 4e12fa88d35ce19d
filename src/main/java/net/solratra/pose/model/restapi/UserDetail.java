/*
 * Gson-mapped holder for username and pk; @SerializedName binds each field to its JSON key, so
 * renaming a field does not break parsing.
 */
package net.solratra.pose.model.restapi;

import com.google.gson.annotations.SerializedName;

public class UserDetail {
    @SerializedName("username")
    private String username;
    @SerializedName("pk")
    private String pk;

    public String getUsername() {
        return username;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
