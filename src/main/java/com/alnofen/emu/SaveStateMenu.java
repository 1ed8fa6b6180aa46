/*
 * Shows a load or save dialog that lists eight state slots for one ROM, built from files in
 * AppConfig.statesDir named after the ROM's base name. Both dialogs call loadStates first, which
 * rebuilds stateList and stateExists, then pass this object to their row and cancel listener
 * classes. A slot whose state file exists shows its screenshot, scaled to 160 by 90, and its
 * modification time. Other slots show a placeholder image and an empty-slot label.
 */
package com.alnofen.emu;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.alnofen.fba.EmulatorController;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class SaveStateMenu {
	Context context;
	String romName;
	/**
	 * One map per slot in slot order 0 to 7, so a dialog row's position equals its slot index.
	 */
	ArrayList<HashMap<String, Object>> stateList;
	EmulatorController callback = null;
	/**
	 * Filled by loadStates. Entry i is true when slot i's state file existed at that moment.
	 */
	boolean[] stateExists = new boolean[8];

	/**
	 * Binds Bitmap values directly. Returning false for anything else, such as the empty-slot
	 * drawable id, leaves that value to SimpleAdapter's default binding.
	 */
	public class StateImageBinder implements SimpleAdapter.ViewBinder{

		@Override
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			if ((view instanceof ImageView) & (data instanceof Bitmap)) {
				ImageView iv = (ImageView) view;
				iv.setImageBitmap((Bitmap) data);
				return true;
			}

			return false;
		}
	}

	public SaveStateMenu(Context context, String romPath) {
		this.context = context;
		this.romName = AppConfig.getBaseName(romPath);
		AppConfig.log("romName:"+romName);
	}

	private void loadStates() {
		this.stateList = new ArrayList<HashMap<String, Object>>();
		String tmpstate = (String) context.getResources().getText(R.string.save_state);
		String emptySt = (String) context.getResources().getText(R.string.empty_state);
		// If romName is abc, slot 3 uses the path statesDir + "abc.3" and the screenshot statesDir
		// + "abc.3.png".
		String statePath = AppConfig.statesDir + this.romName + '.';
		HashMap<String, Object> tmpHash;
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		for (int i = 0; i < 8; i++) {
			String path = statePath + i;
			String sspath = statePath + i + ".png";
			tmpHash = new HashMap<String, Object>();
			File tmpf = new File(path);

			if (tmpf.exists()) {
				Date d = new Date(tmpf.lastModified());
				Bitmap bmp = this.readScreenshot(sspath);

				if (bmp != null) {
					// Scaled without filtering to a fixed 160x90 whatever the source size. A
					// missing or undecodable screenshot leaves the slot's image null.
					bmp = Bitmap.createScaledBitmap(bmp, 160, 90, false);
				}

				// Labels are 1-based: slot 0 shows the save_state text followed by 1.
				tmpHash.put("StateName", tmpstate + (i + 1));
				tmpHash.put("StatePath", path);
				tmpHash.put("StateImage", bmp);
				tmpHash.put("StateInfo", f.format(d));
				stateExists[i] = true;
			} else {
				tmpHash.put("StateName", emptySt);
				// Empty slots still carry their path, so every row has a StatePath value.
				tmpHash.put("StatePath", path);
				tmpHash.put("StateImage", R.drawable.emptyscreenshot);
				tmpHash.put("StateInfo", "");
				stateExists[i] = false;
			}

			this.stateList.add(tmpHash);
			Log.v("fba4droid", "statepath:" + path);
		}
	}

	/**
	 * Returns null when the file cannot be opened. Otherwise it returns whatever BitmapFactory
	 * decodes, which is null for data it cannot read. Closing the buffered stream also closes the
	 * file stream.
	 */
	public Bitmap readScreenshot(String path) {
		FileInputStream fin = null;

		try {
			fin = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (fin == null) {
			return null;
		}

		BufferedInputStream bi = new BufferedInputStream(fin);

		Bitmap bmp = BitmapFactory.decodeStream(bi);
		try {
			bi.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	public void showLoadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.load_state_msg);
		// Slots are reread each time the dialog opens, so the rows match the files at that moment.
		loadStates();

		SimpleAdapter mAdapter = new SimpleAdapter( context, this.stateList, R.layout.state_item,
			new String[] { "StateImage", "StateName", "StateInfo", "StatePath" },
			new int[] { R.id.state_image, R.id.state_name, R.id.state_info, R.id.state_path });

		mAdapter.setViewBinder(new StateImageBinder());

		builder.setAdapter(mAdapter, new StateLoadDialogListener(this));
		final AlertDialog alertDialog = builder.create();
		// A touch outside the dialog cancels it, which goes to the cancel listener instead of a
		// row handler.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setOnCancelListener(new StateDialogCancelListener(this));

		alertDialog.show();

	}

	public void setCallback(EmulatorController cb) {
		this.callback = cb;
	}

	public void showSaveDialog() {
		AlertDialog.Builder adBd = new AlertDialog.Builder(context);
		adBd.setTitle(R.string.save_state_msg);
		loadStates();

		SimpleAdapter mAdapter = new SimpleAdapter( context, this.stateList, R.layout.state_item,
			new String[] { "StateImage", "StateName", "StateInfo", "StatePath" },
			new int[] { R.id.state_image, R.id.state_name, R.id.state_info, R.id.state_path });

		mAdapter.setViewBinder(new StateImageBinder());
		adBd.setAdapter(mAdapter, new StateSaveDialogListener(this));
		final AlertDialog adShow = adBd.create();
		adShow.setCanceledOnTouchOutside(true);
		// The save dialog uses its own cancel listener, unlike the load dialog.
		adShow.setOnCancelListener(new StateSaveCancelListener(this));
		adShow.show();
	}
}
