package com.alnofen.emu;

import android.app.Activity;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog-style screen for combo-key bindings: 10 rows of 6 toggle icons, stored as bit flags in
 * AppConfig.keyBindings slots 6-15.
 */
public class GameSettingCombiKey extends Activity {
   SeekBar seekBar;
   Button okButton;
   Button cancelButton;
   Button resetButton;
   CheckBox checkBox;
   ImageView[] buttonIcons;
   /**
    * Sized 10 by 6 to match playerCount and buttonCount; the loops below use the literals 10 and
    * 6, so all must change together.
    */
   ImageView[][] keyIcons = new ImageView[10][6];
   boolean[][] keyStates = new boolean[10][6];
   boolean[] rowActive;
   final int playerCount = 10;
   final int buttonCount = 6;
   /**
    * Indexed by row. layoutIds, playerIconOff and playerIconOn use the same row order, so
    * reordering one means reordering all.
    */
   final int[] playerViewIds = new int[]{
         2131296437, 2131296444,
         2131296451, 2131296458,
         2131296479, 2131296423,
         2131296486, 2131296430,
         2131296465, 2131296472,
   };
   final int[][] keyViewIds = new int[][]{
         { 2131296438, 2131296439,
           2131296440, 2131296441,
           2131296442, 2131296443,
         },
         { 2131296445, 2131296446,
           2131296447, 2131296448,
           2131296449, 2131296450,
         },
         { 2131296452, 2131296453,
           2131296454, 2131296455,
           2131296456, 2131296457,
         },
         { 2131296459, 2131296460,
           2131296461, 2131296462,
           2131296463, 2131296464,
         },
         { 2131296480, 2131296481,
           2131296482, 2131296483,
           2131296484, 2131296485,
         },
         { 2131296424, 2131296425,
           2131296426, 2131296427,
           2131296428, 2131296429,
         },
         { 2131296487, 2131296488,
           2131296489, 2131296490,
           2131296491, 2131296492,
         },
         { 2131296431, 2131296432,
           2131296433, 2131296434,
           2131296435, 2131296436,
         },
         { 2131296466, 2131296467,
           2131296468, 2131296469,
           2131296470, 2131296471,
         },
         { 2131296473, 2131296474,
           2131296475, 2131296476,
           2131296477, 2131296478,
         }
   };
   final int[] playerIconOff = new int[]{
         2131230823,
         2131230825,
         2131230827,
         2131230829,
         2131230839,
         2131230831,
         2131230841,
         2131230833,
         2131230835,
         2131230837,
   };
   final int[] playerIconOn = new int[]{
         2131230822,
         2131230824,
         2131230826,
         2131230828,
         2131230838,
         2131230830,
         2131230840,
         2131230832,
         2131230834,
         2131230836,
   };
   /**
    * Indexed by key column 0-5, not by row. Every row shows the same six key images.
    */
   final int[] keyIconOff = new int[]{
         2131230839,
         2131230831,
         2131230841,
         2131230833,
         2131230835,
         2131230837,
   };
   final int[] keyIconOn = new int[]{
         2131230838,
         2131230830,
         2131230840,
         2131230832,
         2131230834,
         2131230836,
   };
   /**
    * Only entries 4-9 are touched by setLayoutsVisible.
    */
   final int[] layoutIds = new int[]{
         2131296510, 2131296512,
         2131296513, 2131296514,
         2131296518, 2131296507,
         2131296519, 2131296508,
         2131296515, 2131296517,
   };
   boolean initialized;

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // A touch-down outside the window closes the screen. Other actions pass through unchanged.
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
      // The slop widens the inside area on every side. With slop 10, x = -5 still counts as inside
      // and x = -11 as outside.
      return x < -slop || y < -slop || x > decorView.getWidth() + slop || y > decorView.getHeight() + slop;
   }

   public Drawable loadDrawable(int resId) {
      Drawable drawable = this.getResources().getDrawable(resId);
      // Clears any colour filter so the icon is drawn unfiltered.
      drawable.setColorFilter((ColorFilter)null);
      return drawable;
   }

   /**
    * Each row's flags are the OR of normalKeyDefaults for its checked keys. For example, with keys
    * 0 and 2 checked, the row stores normalKeyDefaults[0] | normalKeyDefaults[2]. keyBindings and
    * keyBindingsCopy are always written together, so they stay equal.
    */
   void saveKeyFlags() {
      for(int row = 0; row < 10; ++row) {
         int flags = 0;

         for(int key = 0; key < 6; ++key) {
            if(this.keyStates[row][key]) {
               flags |= AppConfig.normalKeyDefaults[key];
            }
         }

         // Rows 0-3 use binding slots 12-15, rows 4-9 use slots 6-11.
         if(row < 4) {
            AppConfig.keyBindings[row + 12] = flags;
            AppConfig.keyBindingsCopy[row + 12] = flags;
         } else {
            AppConfig.keyBindings[row + 6 - 4] = flags;
            AppConfig.keyBindingsCopy[row + 6 - 4] = flags;
         }
      }

   }

   /**
    * Shows or hides the layouts of rows 4-9 only. 0 is VISIBLE and 8 is GONE.
    */
   void setLayoutsVisible(boolean visible) {
      for(int i = 0; i < 6; ++i) {
         LinearLayout layout = (LinearLayout)this.findViewById(this.layoutIds[i + 4]);
         if(visible) {
            layout.setVisibility(0);
         } else {
            layout.setVisibility(8);
         }
      }

   }

   void initViews() {
      this.buttonIcons = new ImageView[10];
      this.rowActive = new boolean[10];

      int row;
      for(row = 0; row < 10; ++row) {
         this.buttonIcons[row] = (ImageView)this.findViewById(this.playerViewIds[row]);
         this.buttonIcons[row].setClickable(true);
         if(row > 9) {
            this.buttonIcons[row].setVisibility(8);
            ((LinearLayout)this.findViewById(this.layoutIds[row])).setVisibility(8);
         }
      }

      for(row = 0; row < 10; ++row) {
         for(int key = 0; key < 6; ++key) {
            this.keyIcons[row][key] = (ImageView)this.findViewById(this.keyViewIds[row][key]);
            this.keyIcons[row][key].setClickable(true);
            // Cleared here; refreshIcons rebuilds these states from keyBindings.
            this.keyStates[row][key] = false;
         }
      }

      for(row = 0; row < 10; ++row) {
         this.buttonIcons[row].setImageDrawable(this.loadDrawable(this.playerIconOff[row]));
      }

      // One listener is shared by all 60 key icons.
      CombiKeyToggleListener listener = new CombiKeyToggleListener(this);

      for(row = 0; row < 10; ++row) {
         for(int key = 0; key < 6; ++key) {
            this.keyIcons[row][key].setImageDrawable(this.loadDrawable(this.keyIconOff[key]));
            this.keyIcons[row][key].setOnClickListener(listener);
         }
      }

   }

   /**
    * Resets bindings to defaults. Rows 0-3 are cleared. Row r of 4-9 gets normalKeyDefaults[r-4]
    * while comboKeyCount > r-4, otherwise 0. With comboKeyCount = 2, rows 4 and 5 get defaults 0
    * and 1, and rows 6-9 are cleared.
    */
   void loadKeyFlags() {
      for(int row = 0; row < 10; ++row) {
         if(row < 4) {
            AppConfig.keyBindings[row + 12] = 0;
            AppConfig.keyBindingsCopy[row + 12] = 0;
         } else if(ConfigWriter.comboKeyCount > row - 4) {
            AppConfig.keyBindings[row + 6 - 4] = AppConfig.normalKeyDefaults[row - 4];
            AppConfig.keyBindingsCopy[row + 6 - 4] = AppConfig.normalKeyDefaults[row - 4];
         } else {
            AppConfig.keyBindings[row + 6 - 4] = 0;
            AppConfig.keyBindingsCopy[row + 6 - 4] = 0;
         }
      }

      this.refreshIcons();
   }

   /**
    * Rebuilds keyStates, rowActive and every icon from keyBindings. It needs initViews to have run
    * first.
    */
   void refreshIcons() {
      int row;
      for(row = 0; row < 10; ++row) {
         this.rowActive[row] = false;
         int bindings;
         if(row < 4) {
            bindings = AppConfig.keyBindings[row + 12];
         } else {
            bindings = AppConfig.keyBindings[row + 6 - 4];
         }

         for(int key = 0; key < 6; ++key) {
            boolean pressed;
            // Any shared bit marks the key as set, so a default with several bits counts as set
            // when even one of them is present.
            if((AppConfig.normalKeyDefaults[key] & bindings) != 0) {
               pressed = true;
            } else {
               pressed = false;
            }

            this.keyStates[row][key] = pressed;
         }
      }

      for(row = 0; row < 10; ++row) {
         for(int key = 0; key < 6; ++key) {
            if(this.keyStates[row][key]) {
               this.rowActive[row] = true;
            }
         }
      }

      for(row = 0; row < 10; ++row) {
         if(this.rowActive[row]) {
            this.buttonIcons[row].setImageDrawable(this.loadDrawable(this.playerIconOn[row]));
         } else {
            this.buttonIcons[row].setImageDrawable(this.loadDrawable(this.playerIconOff[row]));
         }
      }

      for(row = 0; row < 10; ++row) {
         for(int key = 0; key < 6; ++key) {
            if(this.keyStates[row][key]) {
               this.keyIcons[row][key].setImageDrawable(this.loadDrawable(this.keyIconOn[key]));
            } else {
               this.keyIcons[row][key].setImageDrawable(this.loadDrawable(this.keyIconOff[key]));
            }
         }
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      AppContext.getInstance().addActivity(this);
      // 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView.
      this.requestWindowFeature(1);
      this.setContentView(2131492926);
      this.initViews();
      // Runs after initViews, because it writes to the icon views and rowActive that initViews
      // creates.
      this.refreshIcons();
      this.seekBar = (SeekBar)this.findViewById(2131296599);
      // Hold time is limited to 0-16.
      this.seekBar.setMax(16);
      this.seekBar.setProgress(ConfigWriter.comboHoldTime);
      this.checkBox = (CheckBox)this.findViewById(2131296339);
      this.checkBox.setChecked(ConfigWriter.comboEnabled);
      this.okButton = (Button)this.findViewById(2131296318);
      this.okButton.setOnClickListener(new CombiKeyResetListener(this));
      this.cancelButton = (Button)this.findViewById(2131296319);
      this.cancelButton.setOnClickListener(new CombiKeySaveListener(this));
      this.resetButton = (Button)this.findViewById(2131296320);
      this.resetButton.setOnClickListener(new CombiKeySaveCheckListener(this));
      this.setLayoutsVisible(false);
      this.initialized = true;
      TextView hintView = (TextView)this.findViewById(2131296704);
      hintView.setOnClickListener(new CombiKeyHintListener(this, hintView));
      this.getWindowManager();
      // 17 is Gravity.CENTER, so the dialog window is centred.
      this.getWindow().setGravity(17);
   }
}
