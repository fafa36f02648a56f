package com.dorvotia.common.events;

/**
 * Requests free picks for the given experiment.
 */
public class GetFreePicksEvent {
    public final String expirementId;
    
    private GetFreePicksEvent()
    {
        expirementId = "";
    }
    
    /**
     * Stores the experiment id as given in expirementId. Null is not rejected.
     */
    public GetFreePicksEvent(String iExperimentId)
    {
        expirementId = iExperimentId;
    }
}
