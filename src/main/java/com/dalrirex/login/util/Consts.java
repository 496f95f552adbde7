package com.dalrirex.login.util;

/**
 * Consts utilizadas para pasar dados entre activitys
 */

public class Consts {

    /**
     * Intent extra keys; the sender and receiver must use the same string.
     */
    public static final String ARRAY_TEXT_VIES = "array_text_views";

    public static final String EMAIL_DEFAULT = "email_default";
    public static final String PASS_DEFAULT  = "pass_default";
}
