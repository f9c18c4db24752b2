/*
 * Offer subclass with two text fields and a round number, tagged with its type code so
 * OfferModel.equals delegates here.
 */
package com.welrinia.networking.model;

import java.io.Serializable;

public class TapjoyOfferModel extends OfferModel implements Serializable {
    private static final long serialVersionUID = 1038741980229203084L;

    public String text1;
    public String text2;
    public int tapjoyRoundNumber;

    public TapjoyOfferModel() {
        super();
        this.type = OFFER_TYPE_TAPJOY;
    }

    /**
     * Equality rests on the round number alone; the cast assumes object is this class, which
     * equals ensures by matching type codes first.
     */
    public boolean same(Object object) {
        TapjoyOfferModel objectModel = (TapjoyOfferModel) object;
        return tapjoyRoundNumber == objectModel.tapjoyRoundNumber;
    }

    /**
     * Returns the round number, consistent with same(), so equal offers hash alike.
     */
    public int hashCode() {
        return tapjoyRoundNumber;
    }
}
