/*
 * Gson target for the registration reply; result stays null when absent.
 */
package com.alvario.cat.json;

import com.google.gson.annotations.SerializedName;

public class RegisterResponse {

    @SerializedName("result")
    public String result;

}
