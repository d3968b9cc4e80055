/*
 * Declares two setters for an empty view, one public and one internal.
 */
package com.ixvizo.pfys.wight.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyViewInternal(View emptyView);

    public void setEmptyView(View emptyView);

}
