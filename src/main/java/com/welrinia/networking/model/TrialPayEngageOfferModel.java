/*
 * Offer subclass holding two text strings and a round number, with its constructor setting the
 * type code that OfferModel.equals dispatches on.
 */
package com.welrinia.networking.model;

import java.io.Serializable;

public class TrialPayEngageOfferModel extends OfferModel implements Serializable {
    private static final long serialVersionUID = 2608083792853715039L;

    public String text1;
    public String text2;
    public int trialPayRoundNumber;

    public TrialPayEngageOfferModel() {
        super();
        this.type = OFFER_TYPE_TRIALPAY_ENGAGE;
    }

    /**
     * Two such offers match whenever their round numbers match, regardless of text; the unchecked
     * cast relies on equals having compared type codes.
     */
    public boolean same(Object object) {
        TrialPayEngageOfferModel objectModel = (TrialPayEngageOfferModel) object;
        return trialPayRoundNumber == objectModel.trialPayRoundNumber;
    }

    /**
     * Hash is the round number itself, so offers that same() treats as equal share a hash.
     */
    public int hashCode() {
        return trialPayRoundNumber;
    }
}
