/*
 * One question, matched by field name both to its JSON keys and to DatabaseHandler columns; Gson
 * parses ID as an int.
 */
package com.alvario.cat.json;

import com.google.gson.annotations.SerializedName;

public class QuestionDetails {

    @SerializedName("ID")
    public int ID;
    public String TestID;
    public String Question;
    public String Option1;
    public String Option2;
    public String Option3;
    public String Option4;
    public String ANS;
    public String Date;

}
