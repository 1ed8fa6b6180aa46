package com.alnofen.emu;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

/**
 * Dialog-style activity for two screen options, screen ratio and frame skip, each shown in a
 * spinner filled from a string array and preselected from ConfigWriter. Choices go to the two
 * spinner listeners, and three buttons get their own click listeners. A finger-down outside the
 * window finishes the activity.
 */
public class GameSettingScreen extends Activity {
   Button saveGameButton;
   /**
    * Working copies of ConfigWriter's values, taken once in onCreate.
    */
   int firstSelection;
   Spinner firstSpinner;
   Button clearButton;
   Button saveAllButton;
   int secondSelection;
   Spinner secondSpinner;

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_DOWN && this.isOutsideWindow(this, event)) {
         this.finish();
      }

      return super.onTouchEvent(event);
   }

   /**
    * Same outside test as the combination-key screen: a point is outside only when it lies more
    * than the scaled window slop beyond the decor view's edges.
    */
   private boolean isOutsideWindow(Activity activity, MotionEvent event) {
      int x = (int)event.getX();
      int y = (int)event.getY();
      int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
      View decorView = activity.getWindow().getDecorView();
      return x < -slop || y < -slop || x > decorView.getWidth() + slop || y > decorView.getHeight() + slop;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      AppContext.getInstance().addActivity(this);
      // Requested before setContentView, which is the only order the window accepts.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.setContentView(R.layout.game_setting_screen);
      this.firstSelection = ConfigWriter.firstSelection;
      this.secondSelection = ConfigWriter.secondSelection;
      this.firstSpinner = (Spinner)this.findViewById(R.id.spinScreenRatio);
      String[] items = this.getResources().getStringArray(R.array.screen_ratio_items);
      ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
      this.firstSpinner.setAdapter(adapter);
      // Setting the drop-down layout after setAdapter still works, because the adapter reads it
      // only when the list opens.
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      this.firstSpinner.setSelection(this.firstSelection);
      this.firstSpinner.setOnItemSelectedListener(new GameSettingFirstSpinnerListener(this));
      this.secondSpinner = (Spinner)this.findViewById(R.id.spinScreenFrameSkip);
      items = this.getResources().getStringArray(R.array.frame_skip_items);
      adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
      this.secondSpinner.setAdapter(adapter);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      // Item index is the stored value plus one, so a stored -1 selects the first entry and 0
      // selects the second.
      this.secondSpinner.setSelection(this.secondSelection + 1);
      this.secondSpinner.setOnItemSelectedListener(new GameSettingSecondSpinnerListener(this));
      this.clearButton = (Button)this.findViewById(R.id.btnScreenClear);
      this.clearButton.setOnClickListener(new GameSettingResetListener(this));
      this.saveAllButton = (Button)this.findViewById(R.id.btnScreenSaveAll);
      this.saveAllButton.setOnClickListener(new GameSettingSaveListener(this));
      this.saveGameButton = (Button)this.findViewById(R.id.btnScreenSaveGame);
      this.saveGameButton.setOnClickListener(new SaveSettingsListener(this));
      this.getWindow().setGravity(Gravity.CENTER);
   }
}
