/*
 * Carries a redemption outcome as one of three string constants.
 */
package com.welrinia.networking.model;

public class RedemptionResultModel extends CommonModel {
    private static final long serialVersionUID = -7987695741227719169L;

    public static final String REDEMPTION_RESULT_SUCCESS = "success";
    public static final String REDEMPTION_RESULT_FAILED = "failed";
    public static final String REDEMPTION_RESULT_REGISTERED = "registered";

    public String redemptionResult;

    /**
     * Defaults to the failed constant, so a result that is never filled in reads as a failure
     * rather than null.
     */
    public RedemptionResultModel() {
        super();
        redemptionResult = REDEMPTION_RESULT_FAILED;
    }
}
