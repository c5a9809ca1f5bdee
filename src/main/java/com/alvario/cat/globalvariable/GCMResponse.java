/*
 * Plain holder for a received push message's type and text.
 */
package com.alvario.cat.globalvariable;

public class GCMResponse {
    public String type;
    public String message;
}
