/*
 * Referral offer with two text fields, tagged with the referral code so OfferModel.equals routes
 * to its same().
 */
package com.welrinia.networking.model;

import java.io.Serializable;

public class ReferralModel extends OfferModel implements Serializable {
    private static final long serialVersionUID = 6563684634797228359L;

    public String text1;
    public String text2;

    public ReferralModel() {
        super();
        this.type = OFFER_TYPE_REFERRAL;
    }

    /**
     * Identity only: two distinct referral objects are never equal, even with identical text.
     */
    public boolean same(Object object) {
        return this == object;
    }

    public int hashCode() {
        return super.hashCode();
    }
}
