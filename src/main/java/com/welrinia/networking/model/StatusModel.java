/*
 * Base response with a responseType and error text; SUCCESS_RESPONSE_TYPE is the value callers can
 * compare responseType with.
 */
package com.welrinia.networking.model;

public class StatusModel extends CommonModel {
    private static final long serialVersionUID = 599542703534542358L;
    public static final String SUCCESS_RESPONSE_TYPE = "Success";

    public String responseType;
    public String error;
}
