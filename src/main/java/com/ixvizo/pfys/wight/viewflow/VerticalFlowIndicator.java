package com.ixvizo.pfys.wight.viewflow;

/**
 * This interface must be implemented by all components, which can act as an indicator for the {@link VerticalViewFlow}
 *
 */
public interface VerticalFlowIndicator extends ViewFlow.ViewSwitchListener {

    /**
     * This binds to VerticalViewFlow but still hears switches through ViewFlow.ViewSwitchListener.
     */
    public void onScrolled(int h, int v, int oldh, int oldv);
    
 /**
  * Set the viewflow instance
  */
    public void setViewFlow(VerticalViewFlow view);
}
