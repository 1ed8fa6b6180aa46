/*
 * Handles the buttons of the layout-editing popup. Alpha changes in steps of 10 and scale changes
 * in steps of 0.1, for both the buttons and the stick; each value is read from the input overlay,
 * adjusted and written back, with no bound applied here. layout_select asks the overlay for layout
 * -1. layout_done leaves edit mode and hides the layout. layout_edit shows the layout and enters
 * edit mode. Both of the last two close the popup and resume the game.
 */
package com.alnofen.fba;

import android.view.View;

import com.alnofen.emu.R;

class PadButtonClickListener implements  View.OnClickListener{
final FbaActivity.PlayerMenuPopup pp;
PadButtonClickListener(FbaActivity.PlayerMenuPopup m){
	pp=m;
}
	 @Override
	 public void onClick(View v) {
		 
         switch (v.getId()) {
         case R.id.alphainc:
         {
        	 // Read through getPadAlpha but written through setAlpha; for example, 120 becomes
        	 // 130.
        	 int t=pp.activity.inputOverlay.getPadAlpha();
        	 t+=10;
        	pp.activity.inputOverlay.setAlpha(t);
         }  break;
         case R.id.alphadec:
        	 {
        		 int t=pp.activity.inputOverlay.getPadAlpha();
            	 t-=10;
            	pp.activity.inputOverlay.setAlpha(t);
        	 }
        	break;
         case R.id.button_scale_increase: {
        	 // The local named brightness holds the button scale; one tap turns 1.0 into 1.1,
        	 // subject to float rounding.
        	 float brightness = pp.activity.inputOverlay.getButtonsScale();
        	 brightness += 0.1f;
        	 pp.activity.inputOverlay.setButtonsScale(brightness);
         }
             break;
         case R.id.button_scale_decrease: {
        	 float brightness = pp.activity.inputOverlay.getButtonsScale();
        	 brightness -= 0.1f;
        	 pp.activity.inputOverlay.setButtonsScale(brightness);
         }
             break;
         case R.id.dpad2_scale_increase: {
        	 // Same stepping as the button scale, applied to the stick scale.
        	 float brightness = pp.activity.inputOverlay.getStickScale();
        	 brightness += 0.1f;
        	 pp.activity.inputOverlay.setStickScale(brightness);
         }
            break;
         case R.id.dpad2_scale_decrease: {
        	 float brightness = pp.activity.inputOverlay.getStickScale();
        	 brightness -= 0.1f;
        	 pp.activity.inputOverlay.setStickScale(brightness);
         }
             break;
         case R.id.layout_select:
        	 pp.activity.inputOverlay.selectLayout(-1);
             break;
         case R.id.layout_done:
        	 // Resumes the game that the options menu paused when layout editing began.
        	 pp.activity.inputOverlay.setEditMode(false);
        	 pp.activity.inputOverlay.setLayoutVisible(false);
        	 pp.dismiss();
             pp. activity.emulatorView.setPaused(false);
        	 break;
         case R.id.layout_edit:
        	 // Shows the layout before enabling edit mode, then also resumes play.
        	 pp.activity.inputOverlay.setLayoutVisible(true);
        	 pp.activity.inputOverlay.setEditMode(true);
        	 pp.dismiss();
             pp. activity.emulatorView.setPaused(false);
        	 break;
         default:
             break;
     }
	 }
}
