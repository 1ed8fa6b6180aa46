package com.alnofen.emu;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Prompts for one key: the title joins the press-key string with the label KeyMapAct sent, and the
 * content is a layout built from a cancel button, a clear button and a key-capture view, each
 * given this activity. The key and player indexes from the intent are kept in fields, defaulting
 * to 0.
 */
public class KeySelect extends Activity {
   int keyIndex;
   int playerIndex;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.keyIndex = this.getIntent().getIntExtra("keyIndex", 0);
      this.playerIndex = this.getIntent().getIntExtra("playerIndex", 0);
      String keyLabel = this.getIntent().getStringExtra("key");
      this.setTitle(this.getResources().getString(R.string.press_key) + ": " + keyLabel);
      CancelButton cancelButton = new CancelButton(this, this);
      ClearKeyButton clearKeyButton = new ClearKeyButton(this, this);
      KeyCaptureView keyCaptureView = new KeyCaptureView(this, this);
      this.setContentView(new KeySelectLayout(this, this, cancelButton, clearKeyButton, keyCaptureView), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
   }
}
