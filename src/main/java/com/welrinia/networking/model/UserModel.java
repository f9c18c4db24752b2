/*
 * Plain user record: name, email, a date-time string, a level count and an ID.
 */
package com.welrinia.networking.model;

public class UserModel extends CommonModel {
    public String firstName;
    public String lastName;
    public String email;
    public String dateTime;
    public int appLevels;
    public int userID;
}
