/*
 * Offer subclass holding two text strings and a round number, with its constructor setting the
 * type code OfferModel.equals reads.
 */
package com.welrinia.networking.model;

import java.io.Serializable;

public class TrialPayOfferWallModel extends OfferModel implements Serializable {
    private static final long serialVersionUID = -7659023535959014484L;

    public String text1;
    public String text2;
    public int trialPayRoundNumber;

    public TrialPayOfferWallModel() {
        super();
        this.type = OFFER_TYPE_TRIALPAY_OFFERWALL;
    }

    /**
     * Offers compare equal on round number only; the cast is reached through equals only after
     * both type codes matched.
     */
    public boolean same(Object object) {
        TrialPayOfferWallModel objectModel = (TrialPayOfferWallModel) object;
        return trialPayRoundNumber == objectModel.trialPayRoundNumber;
    }

    /**
     * Uses the round number as the hash, so equal offers land in the same bucket.
     */
    public int hashCode() {
        return trialPayRoundNumber;
    }
}
