/*
 * One test entry from the server; JsonUtils reads only its ID.
 */
package com.alvario.cat.json;

import com.google.gson.annotations.SerializedName;

public class TestDetail {

    @SerializedName("ID")
    public String ID;
    public String Name;
    public String Date;
}
