/*
 * Scan button handler that starts Bluetooth discovery through the activity, then hides the button
 * so it cannot be pressed again.
 */
package com.alnofen.emu;

import android.view.View;

class ScanClickListener 
implements View.OnClickListener {

    final DeviceListActivity activity;
    
    ScanClickListener(final DeviceListActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        this.activity.doDiscovery();
        v.setVisibility(View.GONE);
    }

}
