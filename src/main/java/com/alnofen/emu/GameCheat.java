/*
 * Builds one toggle button for each cheat the emulator reports and tracks which cheats are enabled
 * and which option each uses. A spinner shows the options of the most recently tapped cheat. Three
 * parallel arrays indexed by cheat number hold the enabled flag, the option index and the button.
 * setupButtons sizes these arrays, so it must run before any handler that reads them. The OK
 * button, the reset button and the spinner are wired to listener classes built with this activity.
 * A touch that starts outside the window by more than the touch slop closes it.
 */
package com.alnofen.emu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.alnofen.fba.FbaEmu;

public class GameCheat extends Activity implements View.OnClickListener {
   Button okButton;
   boolean[] cheatEnabled;
   int[] cheatOptions;
   Button[] cheatButtons;
   int cheatCount;
   /**
    * Index of the most recently tapped cheat. It falls back to 0 when the tapped view matches no
    * button.
    */
   int selectedCheat;
   int selectedOption;
   String[] optionNames;

   Spinner optionSpinner;

   Button resetButton;

   /**
    * Left-hand icons: enabledDrawable marks the cheat just toggled on, otherEnabledDrawable marks
    * any other enabled cheat, and disabledDrawable marks cheats that are off.
    */
   BitmapDrawable enabledDrawable;
   BitmapDrawable disabledDrawable;
   BitmapDrawable otherEnabledDrawable;



   /**
    * Event coordinates are relative to the window, so a point lies outside when it is below -slop
    * or beyond the decor view's size plus slop. If the slop were 16 and the window 400 wide, an x
    * of 417 would count as outside and 416 would not.
    */
   private boolean isTouchOutside(final Activity activity, final MotionEvent event) {
      int x = (int)event.getX();
      int y = (int)event.getY();
      int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
      View decorView = activity.getWindow().getDecorView();
      return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) ||(y >(decorView.getHeight() + slop));
   }

   /**
    * Enabled cheats are sent with their chosen option index, disabled ones with option 0, which
    * turns them off in the game.
    */
   void enableCheats() {
      for (int i = 0; i < cheatCount; i++) {
         if (cheatEnabled[i]) {
            FbaEmu.cheatEnable(i, cheatOptions[i]);
         } else {
            FbaEmu.cheatEnable(i, 0);
         }
      }
   }

   /**
    * Clears every cheat to disabled with option 0 and redraws each label and icon. It sends no
    * cheat change to the emulator; that happens only when enableCheats runs.
    */
   void resetCheats() {
      selectedCheat = 0;
      selectedOption = 0;

      for (int i = 0; i < cheatCount; i++) {
         cheatOptions[i] = 0;
         cheatEnabled[i] = false;

         // Uses the same label lookup as setupButtons.
         cheatButtons[i].setText(FbaEmu.getRomText("", 1, i));
         cheatButtons[i].setCompoundDrawablesWithIntrinsicBounds(disabledDrawable, null, null, null);
      }

      // The spinner keeps the options of the last tapped cheat; only its selection goes back to 0.
      optionSpinner.setSelection(0);
   }

   void setupButtons() {
      String s = "";
      LinearLayout ll = (LinearLayout) this.findViewById(R.id.layout_check);

      // This count sizes all three arrays. With a count of 0, no buttons are added and every loop
      // over cheatCount does nothing.
      cheatCount = FbaEmu.getRomInfo(s, 2);
      cheatEnabled = new boolean[cheatCount];
      cheatOptions = new int[cheatCount];
      cheatButtons = new Button[cheatCount];

      for (int i = 0; i < cheatCount; i++) {
         cheatEnabled[i] = false;
         cheatOptions[i] = 0;

         cheatButtons[i] = new Button(this);
         cheatButtons[i].setText(FbaEmu.getRomText(s, 1, i));
         cheatButtons[i].setTextColor(Color.BLACK);
         cheatButtons[i].setPadding(10, 0, 0, 0);
         cheatButtons[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
         cheatButtons[i].setOnClickListener(this);
         cheatButtons[i].setCompoundDrawablesWithIntrinsicBounds(disabledDrawable, null, null, null);
         // Buttons are appended in index order, so a button's position on screen matches the cheat
         // index passed to the emulator calls.
         ll.addView(cheatButtons[i]);
      }

      resetButton = (Button) findViewById(R.id.cheat_reset);
      resetButton.setOnClickListener(new CheatResetListener(this));

      okButton = (Button) findViewById(R.id.cheat_button_ok);
      okButton.setOnClickListener(new CheatSaveListener(this));

      optionSpinner = (Spinner) findViewById(R.id.cheat_options);
      optionSpinner.setOnItemSelectedListener(new CheatSpinnerListener(this));
   }

   @Override
   public void onClick(View v) {
      ArrayAdapter<String> aa = null;

      // Finds the tapped button by identity. A view that matches no button leaves the index at 0.
      selectedCheat = 0;
      for (int i = 0; i < cheatCount; i++) {
         if (cheatButtons[i] == v) {
            selectedCheat = i;
            break;
         }
      }

      cheatEnabled[selectedCheat] = !cheatEnabled[selectedCheat];

      if (cheatEnabled[selectedCheat]) {
         cheatButtons[selectedCheat].setCompoundDrawablesWithIntrinsicBounds(enabledDrawable, null, null, null);
      } else {
         cheatButtons[selectedCheat].setCompoundDrawablesWithIntrinsicBounds(disabledDrawable, null, null, null);
      }

      // Only the button just tapped can show enabledDrawable. Every other enabled cheat is shown
      // with otherEnabledDrawable.
      for (int i = 0; i < cheatCount; i++) {
         if (cheatButtons[i] != cheatButtons[selectedCheat]) {
            if (cheatEnabled[i]) {
               cheatButtons[i].setCompoundDrawablesWithIntrinsicBounds(otherEnabledDrawable, null, null, null);
            } else {
               cheatButtons[i].setCompoundDrawablesWithIntrinsicBounds(disabledDrawable, null, null, null);
            }
         }
      }

      // The option list is reloaded on every tap, including one that disables the cheat, and
      // optionNames is replaced each time.
      int optionCount = FbaEmu.getCheatOptionCount(selectedCheat);
      optionNames = new String[optionCount];
      for (int i = 0; i < optionCount; i++) {
         optionNames[i] = FbaEmu.getCheatOptionName(selectedCheat, i);
      }

      aa = new ArrayAdapter<String>(this,
         android.R.layout.simple_spinner_item, optionNames);
      optionSpinner.setAdapter(aa);
      aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

      // Enabling preselects option 1 and disabling selects option 0; a cheat with a single option
      // selects that one. Nothing is selected when the cheat has no options.
      if (optionCount > 0) {
         if (cheatEnabled[selectedCheat] && optionCount > 1) {
            optionSpinner.setSelection(1);
         } else {
            optionSpinner.setSelection(0);
         }
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      AppContext.getInstance().addActivity(this);
      // Must come before setContentView, or Android throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);

      // The icons are loaded before setupButtons runs, because setupButtons applies
      // disabledDrawable to each new button.
      otherEnabledDrawable = (BitmapDrawable) this.getResources().getDrawable(R.drawable.checkbox_orange);
      disabledDrawable = (BitmapDrawable) this.getResources().getDrawable(R.drawable.checkbox_disabled);
      enabledDrawable = (BitmapDrawable) this.getResources().getDrawable(R.drawable.checkbox_enabled);

      setContentView(R.layout.game_cheats);
      setTitleColor(Color.BLACK);

      // Runs after setContentView, since it looks up views from the game_cheats layout.
      setupButtons();
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      final int action = event.getAction();

      // Only the initial press is tested, so a drag that starts inside and ends outside keeps the
      // activity open.
      if (action == MotionEvent.ACTION_DOWN) {
         if (isTouchOutside(this, event)) {
            this.finish();
         }
      }

      return(super.onTouchEvent(event));
   }
}
