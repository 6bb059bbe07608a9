/*
 * Support-library Fragment base that requires each subclass to implement a no-argument refresh
 * method.
 */
package com.dalberix.ciloyalty;

import android.support.v4.app.Fragment;

public abstract class BaseRefreshFragment extends Fragment {
    public abstract void refresh();    
}
