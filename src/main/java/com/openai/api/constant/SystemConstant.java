/*
 * Defines one shared string constant, a prefix ending in a colon.
 */
package com.openai.api.constant;

public class SystemConstant {
    public static final String USERTOKEN = "usertoken:";
}
