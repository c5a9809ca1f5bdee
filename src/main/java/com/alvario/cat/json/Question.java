/*
 * Gson target for the question reply; the "Questions" key fills the array.
 */
package com.alvario.cat.json;

public class Question {
    public QuestionDetails[] Questions;
}
