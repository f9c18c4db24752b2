/*
 * One reward entry. Every field, points and dollar value included, is held as a String, so no
 * number parsing happens here.
 */
package com.welrinia.networking.model;

import java.io.Serializable;

public class UserRewardModel extends CommonModel implements Serializable {
    private static final long serialVersionUID = -5721342835508658872L;

    public String type;
    public String status;
    public String date;
    public String points;
    public String dollarValue;
}
