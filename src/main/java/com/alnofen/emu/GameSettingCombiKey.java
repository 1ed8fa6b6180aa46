/*
 * Edits a 10-by-6 grid of toggle icons that stands for ten bit masks kept in
 * AppConfig.keyBindings, with keyBindingsCopy always written in step. Each row's mask is the OR of
 * AppConfig.normalKeyDefaults for the columns switched on; rows 0-3 live in binding slots 12-15
 * and rows 4-9 in slots 6-11. initViews must run before refreshIcons, which decodes the masks into
 * keyStates and redraws every icon. saveKeyFlags encodes keyStates back, and loadKeyFlags resets
 * the masks to defaults and redraws. A touch outside the window closes the activity.
 */
package com.alnofen.emu;

import android.app.Activity;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class GameSettingCombiKey extends Activity {
   SeekBar seekBar;
   Button clearButton;
   Button saveAllButton;
   Button saveGameButton;
   CheckBox checkBox;
   /**
    * Row header icons, one per row; allocated in initViews, so they are null until it runs.
    */
   ImageView[] buttonIcons;
   /**
    * Allocated at construction, unlike buttonIcons and rowActive; indexed [row][column].
    */
   ImageView[][] keyIcons = new ImageView[10][6];
   /**
    * Toggle state of each grid cell; column key means the bit(s) of
    * AppConfig.normalKeyDefaults[key].
    */
   boolean[][] keyStates = new boolean[10][6];
   /**
    * True for a row when any of its columns is on; recomputed from scratch by refreshIcons.
    */
   boolean[] rowActive;
   final int playerCount = 10;
   final int buttonCount = 6;
   /**
    * Row order here (C, D, E, F, X, A, Y, B, L, R) is shared by keyViewIds, playerIconOff,
    * playerIconOn and layoutIds, so all five arrays must stay aligned.
    */
   final int[] playerViewIds = new int[]{
         R.id.imgKeyC, R.id.imgKeyD,
         R.id.imgKeyE, R.id.imgKeyF,
         R.id.imgKeyX, R.id.imgKeyA,
         R.id.imgKeyY, R.id.imgKeyB,
         R.id.imgKeyL, R.id.imgKeyR,
   };
   final int[][] keyViewIds = new int[][]{
         { R.id.imgKeyC1, R.id.imgKeyC2,
           R.id.imgKeyC3, R.id.imgKeyC4,
           R.id.imgKeyC5, R.id.imgKeyC6,
         },
         { R.id.imgKeyD1, R.id.imgKeyD2,
           R.id.imgKeyD3, R.id.imgKeyD4,
           R.id.imgKeyD5, R.id.imgKeyD6,
         },
         { R.id.imgKeyE1, R.id.imgKeyE2,
           R.id.imgKeyE3, R.id.imgKeyE4,
           R.id.imgKeyE5, R.id.imgKeyE6,
         },
         { R.id.imgKeyF1, R.id.imgKeyF2,
           R.id.imgKeyF3, R.id.imgKeyF4,
           R.id.imgKeyF5, R.id.imgKeyF6,
         },
         { R.id.imgKeyX1, R.id.imgKeyX2,
           R.id.imgKeyX3, R.id.imgKeyX4,
           R.id.imgKeyX5, R.id.imgKeyX6,
         },
         { R.id.imgKeyA1, R.id.imgKeyA2,
           R.id.imgKeyA3, R.id.imgKeyA4,
           R.id.imgKeyA5, R.id.imgKeyA6,
         },
         { R.id.imgKeyY1, R.id.imgKeyY2,
           R.id.imgKeyY3, R.id.imgKeyY4,
           R.id.imgKeyY5, R.id.imgKeyY6,
         },
         { R.id.imgKeyB1, R.id.imgKeyB2,
           R.id.imgKeyB3, R.id.imgKeyB4,
           R.id.imgKeyB5, R.id.imgKeyB6,
         },
         { R.id.imgKeyL1, R.id.imgKeyL2,
           R.id.imgKeyL3, R.id.imgKeyL4,
           R.id.imgKeyL5, R.id.imgKeyL6,
         },
         { R.id.imgKeyR1, R.id.imgKeyR2,
           R.id.imgKeyR3, R.id.imgKeyR4,
           R.id.imgKeyR5, R.id.imgKeyR6,
         }
   };
   /**
    * Entries 4-9 reuse the same drawables as keyIconOff, in the same order.
    */
   final int[] playerIconOff = new int[]{
         R.drawable.key1_off,
         R.drawable.key2_off,
         R.drawable.key3_off,
         R.drawable.key4_off,
         R.drawable.key_x_off,
         R.drawable.key_a_off,
         R.drawable.key_y_off,
         R.drawable.key_b_off,
         R.drawable.key_l_off,
         R.drawable.key_r_off,
   };
   final int[] playerIconOn = new int[]{
         R.drawable.key1,
         R.drawable.key2,
         R.drawable.key3,
         R.drawable.key4,
         R.drawable.key_x,
         R.drawable.key_a,
         R.drawable.key_y,
         R.drawable.key_b,
         R.drawable.key_l,
         R.drawable.key_r,
   };
   /**
    * Indexed by column, so column 0 always draws key_x, whatever the row.
    */
   final int[] keyIconOff = new int[]{
         R.drawable.key_x_off,
         R.drawable.key_a_off,
         R.drawable.key_y_off,
         R.drawable.key_b_off,
         R.drawable.key_l_off,
         R.drawable.key_r_off,
   };
   final int[] keyIconOn = new int[]{
         R.drawable.key_x,
         R.drawable.key_a,
         R.drawable.key_y,
         R.drawable.key_b,
         R.drawable.key_l,
         R.drawable.key_r,
   };
   /**
    * Only entries 4-9 are ever toggled, by setLayoutsVisible.
    */
   final int[] layoutIds = new int[]{
         R.id.linearC, R.id.linearD,
         R.id.linearE, R.id.linearF,
         R.id.linearX, R.id.linearA,
         R.id.linearY, R.id.linearB,
         R.id.linearL, R.id.linearR,
   };
   /**
    * Set only at the very end of onCreate, once every view, value and listener is in place.
    */
   boolean initialized;

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Only the first finger-down counts; moves and releases outside the window never close it.
      if (event.getAction() == MotionEvent.ACTION_DOWN && this.isOutsideWindow(this, event)) {
         this.finish();
      }

      return super.onTouchEvent(event);
   }

   /**
    * Touch coordinates are relative to the window, so anything below zero or past the decor view's
    * size lies outside. Example: slop 16 and width 600 treat x = -10 or x = 610 as inside, but x =
    * -20 or x = 620 as outside.
    */
   private boolean isOutsideWindow(Activity activity, MotionEvent event) {
      int x = (int)event.getX();
      int y = (int)event.getY();
      int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
      View decorView = activity.getWindow().getDecorView();
      return x < -slop || y < -slop || x > decorView.getWidth() + slop || y > decorView.getHeight() + slop;
   }

   /**
    * Each icon is loaded fresh, and any colour filter on the returned drawable is cleared before
    * use.
    */
   public Drawable loadDrawable(int resId) {
      Drawable drawable = this.getResources().getDrawable(resId);
      drawable.setColorFilter((ColorFilter)null);
      return drawable;
   }

   /**
    * Writes only the ten binding slots 6-15; the other slots of both arrays are left untouched.
    */
   void saveKeyFlags() {
      for(int row = 0; row < 10; ++row) {
         int flags = 0;

         for(int key = 0; key < 6; ++key) {
            if(this.keyStates[row][key]) {
               // Example: with columns 0 and 2 on in row 5, flags becomes normalKeyDefaults[0] |
               // normalKeyDefaults[2] and is stored at slot 7. A row with nothing on stores 0.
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
    * Shows or hides the layouts of rows 4-9 only.
    */
   void setLayoutsVisible(boolean visible) {
      // Index i + 4 walks layoutIds 4 to 9.
      for(int i = 0; i < 6; ++i) {
         LinearLayout layout = (LinearLayout)this.findViewById(this.layoutIds[i + 4]);
         if(visible) {
            layout.setVisibility(View.VISIBLE);
         } else {
            layout.setVisibility(View.GONE);
         }
      }

   }

   /**
    * Must run once after setContentView, before refreshIcons or any method that reads buttonIcons,
    * keyIcons or rowActive.
    */
   void initViews() {
      this.buttonIcons = new ImageView[10];
      this.rowActive = new boolean[10];

      int row;
      for(row = 0; row < 10; ++row) {
         this.buttonIcons[row] = (ImageView)this.findViewById(this.playerViewIds[row]);
         this.buttonIcons[row].setClickable(true);
         if(row > 9) {
            this.buttonIcons[row].setVisibility(View.GONE);
            ((LinearLayout)this.findViewById(this.layoutIds[row])).setVisibility(View.GONE);
         }
      }

      // Also clears every toggle, so the grid starts empty until refreshIcons reads the bindings.
      for(row = 0; row < 10; ++row) {
         for(int key = 0; key < 6; ++key) {
            this.keyIcons[row][key] = (ImageView)this.findViewById(this.keyViewIds[row][key]);
            this.keyIcons[row][key].setClickable(true);
            this.keyStates[row][key] = false;
         }
      }

      for(row = 0; row < 10; ++row) {
         this.buttonIcons[row].setImageDrawable(this.loadDrawable(this.playerIconOff[row]));
      }

      // One listener instance is shared by all 60 grid icons; it is told apart only by the clicked
      // view.
      CombiKeyToggleListener listener = new CombiKeyToggleListener(this);

      for(row = 0; row < 10; ++row) {
         for(int key = 0; key < 6; ++key) {
            this.keyIcons[row][key].setImageDrawable(this.loadDrawable(this.keyIconOff[key]));
            this.keyIcons[row][key].setOnClickListener(listener);
         }
      }

   }

   /**
    * Rows 0-3 are cleared; row r from 4 to 9 gets normalKeyDefaults[r - 4] only while
    * comboKeyCount exceeds r - 4. Example: comboKeyCount 2 gives rows 4 and 5 the first two
    * defaults in slots 6 and 7, and zeroes slots 8-11.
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

      // Redraws from the masks just written, so the grid matches the reset values.
      this.refreshIcons();
   }

   /**
    * Decodes each row's mask into keyStates, derives rowActive, then swaps every header and cell
    * icon to its on or off drawable.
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
            // A column is on when its default shares any bit with the row's mask, so a mask of 0
            // turns the whole row off.
            if((AppConfig.normalKeyDefaults[key] & bindings) != 0) {
               pressed = true;
            } else {
               pressed = false;
            }

            this.keyStates[row][key] = pressed;
         }
      }

      // rowActive was reset to false above, so a row lights up only if at least one column is on.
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
      // It must be requested before setContentView.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.setContentView(R.layout.game_setting_combikey);
      // initViews has to precede refreshIcons, which would otherwise hit the null buttonIcons and
      // rowActive arrays.
      this.initViews();
      this.refreshIcons();
      this.seekBar = (SeekBar)this.findViewById(R.id.seekBar);
      // Hold time ranges 0 to 16; a stored value outside that range is clamped by the SeekBar.
      this.seekBar.setMax(16);
      this.seekBar.setProgress(ConfigWriter.comboHoldTime);
      this.checkBox = (CheckBox)this.findViewById(R.id.cbEnableTurbo);
      this.checkBox.setChecked(ConfigWriter.comboEnabled);
      this.clearButton = (Button)this.findViewById(R.id.btnCombiKeyClear);
      this.clearButton.setOnClickListener(new CombiKeyResetListener(this));
      this.saveAllButton = (Button)this.findViewById(R.id.btnCombiKeySaveAll);
      this.saveAllButton.setOnClickListener(new CombiKeySaveListener(this));
      this.saveGameButton = (Button)this.findViewById(R.id.btnCombiKeySaveGame);
      this.saveGameButton.setOnClickListener(new CombiKeySaveCheckListener(this));
      // Rows 4-9 start hidden whatever their bindings hold.
      this.setLayoutsVisible(false);
      this.initialized = true;
      TextView hintView = (TextView)this.findViewById(R.id.viewMore);
      hintView.setOnClickListener(new CombiKeyHintListener(this, hintView));
      // The dialog window is centred.
      this.getWindow().setGravity(Gravity.CENTER);
   }
}
