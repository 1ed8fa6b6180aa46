/*
 * Ties VirtualPad's layout to an Android view. PadView passes size changes to resize, drawing to
 * drawPad and touches to handleTouch. handleTouch turns every pointer into one bitmask of pressed
 * ids. setPressed turns that mask into sprite images and, through KEY_SLOTS and
 * AppConfig.keyBindings, into key bits. Settings changes go through applySettings and then reload,
 * which reruns resize for the current view size.
 */
package com.alnofen.newinput.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.alnofen.emu.AppConfig;
import com.alnofen.newinput.GeometryUtils;
import com.alnofen.newinput.PadSprite;

import java.io.File;

/**
 * The in-game pad: VirtualPad with the skin chosen in the settings, drawn by view over the game.
 * Touches become key bits (keyState, and comboState for the combo buttons 1 to 4) for the pad's
 * player; in edit mode they drag the sprites instead, and leaving edit mode saves the layout.
 */
public class InputOverlay extends VirtualPad
{
	// Built-in styles 0 to 3 (VirtualPad.saveSettings): skin folders in the assets.
	static final String[] SKIN_NAMES = {"skin_1", "skin_default", "skin_1", "skin_default"};

	// Key binding slot of each button id 0 to 15: right, left, down, up, start, coin, X, A, Y, B,
	// L, R, 1, 2, 3, 4. Diagonals 18 to 21 press two directions.
	static final int[] KEY_SLOTS = {4, 2, 5, 3, 1, 0, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
	/**
	 * Indexed by id minus 18; each pair holds two button ids, for example 18 is right plus up and
	 * 20 is left plus down.
	 */
	static final int[][] DIAGONALS = {{0, 3}, {0, 2}, {1, 2}, {1, 3}};
	/**
	 * Indexed by sprite id: the dpad ids and 16 draw no label, 17 draws "P", and ids of 18 and
	 * above draw none.
	 */
	static final String[] LABELS = {"", "", "", "", "START", "COIN", "X", "A", "Y", "B", "L", "R",
			"1", "2", "3", "4", "", "P"};

	public final View view;
	public volatile int keyState;
	public volatile int comboState;
	public boolean editMode;
	boolean layoutVisible;
	float buttonsScale = 1.0F;
	float stickScale = 1.0F;
	/**
	 * The bitmask last given to setPressed, used to find which buttons changed.
	 */
	int pressedIds;
	/**
	 * The knob's offset from the stick centre. It is reset on every touch event, so the knob
	 * recentres when no finger is on the stick.
	 */
	int knobX;
	int knobY;
	final Paint textPaint = new Paint();
	final Paint framePaint = new Paint();

	public InputOverlay(Context context)
	{
		super(context);
		applySettings();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16.0F);
		framePaint.setColor(Color.YELLOW);
		framePaint.setStyle(Paint.Style.STROKE);
		view = new PadView(context);
	}

	/**
	 * Skin, analog or digital layout and image filtering, from the settings. A custom skin is a
	 * folder of images whose type tells its layout.
	 */
	void applySettings()
	{
		int style = AppConfig.getVpadStyle(context);
		// Styles 0 and 1 are analog and 2 and 3 digital; skinIndex is the style itself.
		if (style < SKIN_NAMES.length)
		{
			skinName = SKIN_NAMES[style];
			skinPath = skinName;
			analog = style < 2;
			skinIndex = style;
		} else
		{
			skinPath = AppConfig.getStringPref(context, "PREF_CUSTOM_SKIN_PATH");
			skinName = new File(skinPath).getName();
			analog = "analog".equalsIgnoreCase(AppConfig.getStringPref(context, "PREF_CUSTOM_SKIN_TYPE"));
			// A custom skin borrows the index of the first built-in style of the same kind.
			skinIndex = analog ? 0 : 2;
		}
		filtered = AppConfig.isAnalogPretty(context);
	}

	/**
	 * Loads the layout again for the view's size, e.g. after the ROM's settings changed the
	 * buttons it shows.
	 */
	public void reload()
	{
		// Before the first layout the size is 0; onSizeChanged resizes later.
		if (view.getWidth() > 0 && view.getHeight() > 0)
		{
			resize(view.getWidth(), view.getHeight());
		}
		view.invalidate();
	}

	/**
	 * The buttons and stick scales start from the layout just loaded, so "+" and "-" change the
	 * size the user saved.
	 */
	@Override
	public void resize(int width, int height)
	{
		super.resize(width, height);
		// The stick group's scale is read from the analog stick, or from the dpad sprite in slot
		// 0, and button 6 stands for the buttons. Dividing by the overall scale gives a relative
		// factor: 1.5 over 1.2 gives 1.25.
		PadSprite stick = analogStick != null ? analogStick : buttons[0];
		if (stick != null)
			stickScale = stick.scale / scale;
		if (buttons[6] != null)
			buttonsScale = buttons[6].scale / scale;
	}

	@Override
	public void refresh()
	{
		super.refresh();
		view.invalidate();
	}

	public int getPadAlpha()
	{
		return alpha;
	}

	@Override
	public void setAlpha(int newAlpha)
	{
		// Keeps the alpha in 0 to 255; for example 300 becomes 255.
		super.setAlpha(GeometryUtils.clamp(newAlpha, 0, 255));
		view.invalidate();
	}

	public float getButtonsScale()
	{
		return buttonsScale;
	}

	public void setButtonsScale(float s)
	{
		buttonsScale = s;
		setGroupScale(1, s);
		view.invalidate();
	}

	public float getStickScale()
	{
		return stickScale;
	}

	public void setStickScale(float s)
	{
		stickScale = s;
		setGroupScale(0, s);
		setAnalogScale(s);
		view.invalidate();
	}

	/**
	 * Switches to pad style index, or to the next built-in style for -1.
	 */
	public void selectLayout(int index)
	{
		if (index < 0)
		{
			// Steps through the built-in styles and wraps: 3 gives 0, and a custom index 4 gives
			// 1.
			index = (AppConfig.getVpadStyle(context) + 1) % SKIN_NAMES.length;
		}
		AppConfig.saveVpadStyle(context, index);
		applySettings();
		reload();
	}

	public void setEditMode(boolean edit)
	{
		if (editMode && !edit)
		{
			// Saves only when leaving edit mode. The setPressed(0) that follows releases every
			// button, so no key stays held across the switch.
			saveSettings(false);
		}
		editMode = edit;
		setPressed(0);
	}

	public void setLayoutVisible(boolean visible)
	{
		layoutVisible = visible;
		view.invalidate();
	}

	boolean handleTouch(MotionEvent event)
	{
		int action = event.getActionMasked();
		if (editMode)
		{
			// In edit mode touches move sprites and never reach keyState.
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
			{
				touchButton((int) event.getX(), (int) event.getY());
				view.invalidate();
			}
			return true;
		}
		int pressed = 0;
		knobX = knobY = 0;
		for (int i = 0; i < event.getPointerCount(); i++)
		{
			// A lifted finger presses nothing.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
					|| (action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex()))
			{
				continue;
			}
			int x = (int) event.getX(i);
			int y = (int) event.getY(i);
			int hit = getButtonAt(x, y);
			if (hit == -1 && hasAnalog)
			{
				hit = analogDirection(x, y);
			}
			// One id, or up to four ids packed four bits each.
			if (hit >= 0 && hit < 22)
			{
				pressed |= 1 << hit;
			} else
			{
				for (; hit > 0; hit >>= 4)
				{
					pressed |= 1 << (hit & 15);
				}
			}
		}
		setPressed(pressed);
		return true;
	}

	/**
	 * The direction of a touch on the analog stick, or -1 inside the dead zone and out of range.
	 */
	int analogDirection(int x, int y)
	{
		Point offset = getAnalogOffset(x, y);
		// Distance in pixels from the stick's centre.
		float distance = (float) Math.sqrt(offset.x * offset.x + offset.y * offset.y);
		if (!isInAnalogRange(distance))
		{
			return -1;
		}
		Point knob = getAnalogPoint(offset.x, offset.y);
		knobX = knob.x;
		knobY = knob.y;
		// The angle is mapped to one of 8 directions.
		return directionFromAngle(computeAngle(offset.x, offset.y), 8);
	}

	/**
	 * pressed holds one bit per button id. Changed buttons change their image (the player button
	 * moves to the next player when pressed), then the key bits are rebuilt.
	 */
	void setPressed(int pressed)
	{
		int changed = pressed ^ pressedIds;
		for (int id = 0; id < 22; id++)
		{
			// Releases are handled before presses. When right is released and up pressed in one
			// event, the dpad sprite shared by both ends up showing the press.
			if ((changed & 1 << id) != 0 && (pressed & 1 << id) == 0 && id != 17)
			{
				cycleButton(id, false);
			}
		}
		for (int id = 0; id < 22; id++)
		{
			if ((changed & pressed & 1 << id) != 0)
			{
				cycleButton(id, id != 17);
			}
		}
		pressedIds = pressed;
		int keys = 0;
		int combo = 0;
		for (int id = 0; id < 22; id++)
		{
			if ((pressed & 1 << id) == 0)
			{
				continue;
			}
			// Ids 16 and 17 add no key bits.
			if (id >= 18)
			{
				keys |= AppConfig.keyBindings[KEY_SLOTS[DIAGONALS[id - 18][0]]]
						| AppConfig.keyBindings[KEY_SLOTS[DIAGONALS[id - 18][1]]];
			} else if (id >= 12 && id < 16)
			{
				// Combo buttons 12 to 15 go only into comboState.
				combo |= AppConfig.keyBindings[KEY_SLOTS[id]];
			} else if (id < 16)
			{
				keys |= AppConfig.keyBindings[KEY_SLOTS[id]];
			}
		}
		keyState = keys;
		comboState = combo;
		view.invalidate();
	}

	void drawPad(Canvas canvas)
	{
		if (!enabled)
		{
			return;
		}
		PadSprite last = null;
		for (PadSprite sprite : buttons)
		{
			// The dpad's four slots hold one sprite.
			if (sprite != null && sprite != last)
			{
				sprite.draw(canvas);
				if (sprite.visible && sprite.id >= 0 && sprite.id < LABELS.length)
				{
					canvas.drawText(LABELS[sprite.id], sprite.centerX, sprite.centerY + 6, textPaint);
				}
				if (layoutVisible && sprite.visible)
				{
					canvas.drawRect(sprite.bounds, framePaint);
				}
			}
			last = sprite;
		}
		if (analogStick != null)
		{
			analogStick.draw(canvas);
			// The knob sprite is centred on the stick centre plus the knob offset.
			analogStickAlt.setPosition(analogStick.centerX + knobX - analogStickAlt.bounds.width() / 2,
					analogStick.centerY + knobY - analogStickAlt.bounds.height() / 2);
			analogStickAlt.draw(canvas);
			if (layoutVisible)
			{
				canvas.drawRect(analogStick.bounds, framePaint);
			}
		}
	}

	class PadView extends View
	{
		PadView(Context context)
		{
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			// Lays the pad out for the new size before the view's own handling runs.
			resize(w, h);
			super.onSizeChanged(w, h, oldw, oldh);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			drawPad(canvas);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			return handleTouch(event);
		}
	}
}
