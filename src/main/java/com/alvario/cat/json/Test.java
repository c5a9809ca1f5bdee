/*
 * Gson target for the test list; GetTestId reads only element zero.
 */
package com.alvario.cat.json;

public class Test {
    public TestDetail[] Test;
}
