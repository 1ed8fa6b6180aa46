package com.alnofen.emu;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

/**
 * Two-spinner settings screen seeded from ConfigWriter. A tap outside the window closes it.
 */
public class GameSettingScreen extends Activity {
   Button defaultButton;
   int firstSelection;
   Spinner firstSpinner;
   Button applyButton;
   Button backButton;
   int secondSelection;
   Spinner secondSpinner;

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // A touch-down outside the window closes the screen.
      if (event.getAction() == MotionEvent.ACTION_DOWN && this.isOutsideWindow(this, event)) {
         this.finish();
      }

      return super.onTouchEvent(event);
   }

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
      // FEATURE_NO_TITLE must be requested before setContentView.
      this.requestWindowFeature(1);
      this.setContentView(2131492927);
      this.firstSelection = ConfigWriter.firstSelection;
      this.secondSelection = ConfigWriter.secondSelection;
      this.firstSpinner = (Spinner)this.findViewById(2131296616);
      String[] items = this.getResources().getStringArray(2130903054);
      ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
      this.firstSpinner.setAdapter(adapter);
      // This is the same adapter object already set on the spinner, so the dropdown layout still
      // takes effect.
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      this.firstSpinner.setSelection(this.firstSelection);
      this.firstSpinner.setOnItemSelectedListener(new GameSettingFirstSpinnerListener(this));
      this.secondSpinner = (Spinner)this.findViewById(2131296615);
      items = this.getResources().getStringArray(2130903047);
      adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
      this.secondSpinner.setAdapter(adapter);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      // The stored value is one less than the position. -1 selects item 0, and 2 selects item 3.
      this.secondSpinner.setSelection(this.secondSelection + 1);
      this.secondSpinner.setOnItemSelectedListener(new GameSettingSecondSpinnerListener(this));
      this.applyButton = (Button)this.findViewById(2131296329);
      this.applyButton.setOnClickListener(new GameSettingResetListener(this));
      this.backButton = (Button)this.findViewById(2131296330);
      this.backButton.setOnClickListener(new GameSettingSaveListener(this));
      this.defaultButton = (Button)this.findViewById(2131296331);
      this.defaultButton.setOnClickListener(new SaveSettingsListener(this));
      this.getWindowManager();
      this.getWindow().setGravity(17);
   }
}
