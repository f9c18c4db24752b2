/*
 * Status response that also carries a primary address, a second address and that second address's
 * type.
 */
package com.welrinia.networking.model;

public class SponsoredStatusModel extends StatusModel {
    private static final long serialVersionUID = -4772316542804759865L;

    public String address;
    public String address2;
    public String address2Type;
}
