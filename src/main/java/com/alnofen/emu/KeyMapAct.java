package com.alnofen.emu;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

/**
 * Lists one player's key labels, each with the name of the Android key code bound to it, and
 * rebinds a row through KeySelect. A click records the row in selectedKey and starts KeySelect for
 * a result. onActivityResult reads the returned code, updates the row text and AppConfig.keyMaps,
 * then rebuilds the adapter. Key maps are loaded from AppConfig in onCreate and written back only
 * in onDestroy.
 */
public class KeyMapAct extends ListActivity {
   /**
    * Label per mapped key from R.array.key_labels; its length sets the row count.
    */
   String[] keyLabels;
   /**
    * Row texts in the form "label: name", kept parallel to keyLabels.
    */
   String[] keyItems;
   private SparseArray<String> keyNames;
   int playerIndex;
   /**
    * Row whose rebinding is in progress; it must stay unchanged until the result arrives.
    */
   int selectedKey;

   /**
    * A new adapter is built over keyItems each time, so edits to the array show only after this
    * call.
    */
   private void refreshList() {
      this.setListAdapter(new KeyMapAdapter(this, this, android.R.layout.simple_list_item_1, this.keyItems, this));
   }

   /**
    * Names follow Android KeyEvent key codes 0-110, 164 and 188-197; any other code falls back to
    * keyName's generic text.
    */
   private void populateKeyNames() {
      this.keyNames = new SparseArray<>();
      this.keyNames.append(0, "UNKNOWN");
      this.keyNames.append(1, "SOFT_LEFT");
      this.keyNames.append(2, "SOFT_RIGHT");
      this.keyNames.append(3, "HOME");
      this.keyNames.append(4, "BACK");
      this.keyNames.append(5, "CALL");
      this.keyNames.append(6, "ENDCALL");
      this.keyNames.append(7, "0");
      this.keyNames.append(8, "1");
      this.keyNames.append(9, "2");
      this.keyNames.append(10, "3");
      this.keyNames.append(11, "4");
      this.keyNames.append(12, "5");
      this.keyNames.append(13, "6");
      this.keyNames.append(14, "7");
      this.keyNames.append(15, "8");
      this.keyNames.append(16, "9");
      this.keyNames.append(17, "STAR");
      this.keyNames.append(18, "POUND");
      this.keyNames.append(19, "DPAD_UP");
      this.keyNames.append(20, "DPAD_DOWN");
      this.keyNames.append(21, "DPAD_LEFT");
      this.keyNames.append(22, "DPAD_RIGHT");
      this.keyNames.append(23, "DPAD_CENTER");
      this.keyNames.append(24, "VOLUME_UP");
      this.keyNames.append(25, "VOLUME_DOWN");
      this.keyNames.append(26, "POWER");
      this.keyNames.append(27, "CAMERA");
      this.keyNames.append(28, "CLEAR");
      this.keyNames.append(29, "A");
      this.keyNames.append(30, "B");
      this.keyNames.append(31, "C");
      this.keyNames.append(32, "D");
      this.keyNames.append(33, "E");
      this.keyNames.append(34, "F");
      this.keyNames.append(35, "G");
      this.keyNames.append(36, "H");
      this.keyNames.append(37, "I");
      this.keyNames.append(38, "J");
      this.keyNames.append(39, "K");
      this.keyNames.append(40, "L");
      this.keyNames.append(41, "M");
      this.keyNames.append(42, "N");
      this.keyNames.append(43, "O");
      this.keyNames.append(44, "P");
      this.keyNames.append(45, "Q");
      this.keyNames.append(46, "R");
      this.keyNames.append(47, "S");
      this.keyNames.append(48, "T");
      this.keyNames.append(49, "U");
      this.keyNames.append(50, "V");
      this.keyNames.append(51, "W");
      this.keyNames.append(52, "X");
      this.keyNames.append(53, "Y");
      this.keyNames.append(54, "Z");
      this.keyNames.append(55, "COMMA");
      this.keyNames.append(56, "PERIOD");
      this.keyNames.append(57, "ALT_LEFT");
      this.keyNames.append(58, "ALT_RIGHT");
      this.keyNames.append(59, "SHIFT_LEFT");
      this.keyNames.append(60, "SHIFT_RIGHT");
      this.keyNames.append(61, "TAB");
      this.keyNames.append(62, "SPACE");
      this.keyNames.append(63, "SYM");
      this.keyNames.append(64, "EXPLORER");
      this.keyNames.append(65, "ENVELOPE");
      this.keyNames.append(66, "ENTER");
      this.keyNames.append(67, "DEL");
      this.keyNames.append(68, "GRAVE");
      this.keyNames.append(69, "MINUS");
      this.keyNames.append(70, "EQUALS");
      this.keyNames.append(71, "LEFT_BRACKET");
      this.keyNames.append(72, "RIGHT_BRACKET");
      this.keyNames.append(73, "BACKSLASH");
      this.keyNames.append(74, "SEMICOLON");
      this.keyNames.append(75, "APOSTROPHE");
      this.keyNames.append(76, "SLASH");
      this.keyNames.append(77, "AT");
      this.keyNames.append(78, "NUM");
      this.keyNames.append(79, "HEADSETHOOK");
      this.keyNames.append(80, "FOCUS");
      this.keyNames.append(81, "PLUS");
      this.keyNames.append(82, "MENU");
      this.keyNames.append(83, "NOTIFICATION");
      this.keyNames.append(84, "SEARCH");
      this.keyNames.append(85, "MEDIA_PLAY_PAUSE");
      this.keyNames.append(86, "MEDIA_STOP");
      this.keyNames.append(87, "MEDIA_NEXT");
      this.keyNames.append(88, "MEDIA_PREVIOUS");
      this.keyNames.append(89, "MEDIA_REWIND");
      this.keyNames.append(90, "MEDIA_FAST_FORWARD");
      this.keyNames.append(91, "MUTE");
      this.keyNames.append(92, "PAGE_UP");
      this.keyNames.append(93, "PAGE_DOWN");
      this.keyNames.append(94, "PICTSYMBOLS");
      this.keyNames.append(95, "SWITCH_CHARSET");
      this.keyNames.append(96, "BUTTON_A");
      this.keyNames.append(97, "BUTTON_B");
      this.keyNames.append(98, "BUTTON_C");
      this.keyNames.append(99, "BUTTON_X");
      this.keyNames.append(100, "BUTTON_Y");
      this.keyNames.append(101, "BUTTON_Z");
      this.keyNames.append(102, "BUTTON_L1");
      this.keyNames.append(103, "BUTTON_R1");
      this.keyNames.append(104, "BUTTON_L2");
      this.keyNames.append(105, "BUTTON_R2");
      this.keyNames.append(106, "BUTTON_THUMBL");
      this.keyNames.append(107, "BUTTON_THUMBR");
      this.keyNames.append(108, "BUTTON_START");
      this.keyNames.append(109, "BUTTON_SELECT");
      this.keyNames.append(110, "BUTTON_MODE");
      this.keyNames.append(164, "VOLUME_MUTE");
      this.keyNames.append(188, "BUTTON_1");
      this.keyNames.append(189, "BUTTON_2");
      this.keyNames.append(190, "BUTTON_3");
      this.keyNames.append(191, "BUTTON_4");
      this.keyNames.append(192, "BUTTON_5");
      this.keyNames.append(193, "BUTTON_6");
      this.keyNames.append(194, "BUTTON_7");
      this.keyNames.append(195, "BUTTON_8");
      this.keyNames.append(196, "BUTTON_9");
      this.keyNames.append(197, "BUTTON_10");
   }

   /**
    * 0 shows "?", a listed code shows its name, and an unlisted one shows its number. Example: 164
    * gives "VOLUME_MUTE", 150 gives "key 150".
    */
   String keyName(int keyCode) {
      return keyCode == 0?"?":this.keyNames.get(keyCode, "key " + keyCode);
   }

   void launchKeySelect() {
      String label = this.keyLabels[this.selectedKey];
      Intent intent = new Intent(this, KeySelect.class);
      intent.putExtra("key", label);
      intent.putExtra("playerIndex", this.playerIndex);
      intent.putExtra("keyIndex", this.selectedKey);
      // Request code 0 is the only one onActivityResult acts on.
      this.startActivityForResult(intent, 0);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // selectedKey still holds the clicked row, because it is not sent back.
      if(resultCode == RESULT_OK && requestCode == 0) {
         // A missing extra reads as 0, which takes the branch below and still ends as "?" with 0
         // stored, the same as -1.
         int keyCode = data.getIntExtra("androidKeyCode", 0);
         if(keyCode != -1) {
            this.keyItems[this.selectedKey] = this.keyLabels[this.selectedKey] + ": " + this.keyName(keyCode);
            AppConfig.keyMaps[this.playerIndex][this.selectedKey] = keyCode;
         } else {
            this.keyItems[this.selectedKey] = this.keyLabels[this.selectedKey] + ": ?";
            AppConfig.keyMaps[this.playerIndex][this.selectedKey] = 0;
         }

         this.refreshList();
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.populateKeyNames();
      // Must run before keyMaps is read below, which is why it comes before the row texts are
      // built.
      AppConfig.loadKeymaps(this);
      this.selectedKey = 0;
      // Defaults to player 0 when the caller sends no index.
      this.playerIndex = this.getIntent().getIntExtra("playerIndex", 0);
      this.keyLabels = this.getResources().getStringArray(R.array.key_labels);
      this.keyItems = new String[this.keyLabels.length];

      for(int i = 0; i < this.keyLabels.length; ++i) {
         // keyMaps for this player must have at least as many entries as there are labels.
         this.keyItems[i] = this.keyLabels[i] + ": " + this.keyName(AppConfig.keyMaps[this.playerIndex][i]);
      }

      this.refreshList();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Changes made in this screen persist only here, when the activity is destroyed.
      AppConfig.saveKeymaps(this);
   }

   @Override
   public void onListItemClick(ListView listView, View view, int position, long id) {
      this.selectedKey = position;
      this.launchKeySelect();
   }

   @Override
   protected void onPause() {
      super.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
   }
}
