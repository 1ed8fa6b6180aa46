package com.alnofen.emu;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tracks whether a finger is down through letterIndexEnabled (true on down, false on up) and hides
 * the letter overlay on both when one exists. It always returns false, so the touch goes on to
 * other handlers.
 */
class TouchHideListener implements View.OnTouchListener {
   final GameListAct list;
   TouchHideListener(GameListAct act) {
      this.list = act;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      switch(event.getAction()) {
      case MotionEvent.ACTION_DOWN:
         this.list.letterIndexEnabled = true;
         if(this.list.letterOverlay == null) {
            return false;
         }
         break;
      // Cancel leaves letterIndexEnabled as it was.
      case MotionEvent.ACTION_CANCEL:
      default:
         return false;
      case MotionEvent.ACTION_UP:
         this.list.letterIndexEnabled = false;
         if(this.list.letterOverlay == null) {
            return false;
         }
      }

      this.list.letterOverlay.setVisibility(View.INVISIBLE);
      return false;
   }
}
