package com.ixvizo.pfys.wight.viewflow;

/**
 * This interface must be implemented by all components, which can act as an indicator for the {@link ViewFlow}
 *
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    /**
     * Implementations also receive view switches through the inherited
     * ViewFlow.ViewSwitchListener.
     */
    public void onScrolled(int h, int v, int oldh, int oldv);
    
 /**
  * Set the viewflow instance
  */
    public void setViewFlow(ViewFlow view);
}
