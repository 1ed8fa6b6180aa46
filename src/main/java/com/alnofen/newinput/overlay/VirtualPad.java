/*
 * Loads, lays out, hit-tests and saves an on-screen game pad built from PadSprite images.
 * loadConfig picks an ini file by skin name, orientation and analog or digital mode, clears state
 * with reset, then fills an 18-slot sprite table and a parallel group table one section at a time;
 * the four direction slots share a single dpad sprite. resize reloads the config on every call and
 * then either computes a default layout or reapplies the stored positions. During play,
 * getButtonAt and the analog helpers turn touch points into button or direction codes and stick
 * offsets, and cycleButton swaps sprite images on press and release. touchButton and saveSettings
 * let sprites be dragged and their positions written back to ini files.
 */
package com.alnofen.newinput.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;

import com.alnofen.emu.AppConfig;
import com.alnofen.emu.ConfigWriter;
import com.alnofen.newinput.GeometryUtils;
import com.alnofen.newinput.IniFile;
import com.alnofen.newinput.PadSprite;
import com.alnofen.newinput.ValueParser;

import java.io.File;
import java.util.HashMap;

public class VirtualPad
{

	/**
	 * Maps lowercase button names to pad codes. Diagonals accept both word orders, so "rightup"
	 * and "upright" both give 18. Codes 0 to 13 equal the sprite slots loadButton fills, and 18 to
	 * 21 are the diagonal values that directionFromAngle returns.
	 */
	protected static final HashMap<String, Integer> sButtonIdLookup = new HashMap();

	static
	{
		sButtonIdLookup.put("right", Integer.valueOf(0));
		sButtonIdLookup.put("left", Integer.valueOf(1));
		sButtonIdLookup.put("down", Integer.valueOf(2));
		sButtonIdLookup.put("up", Integer.valueOf(3));
		sButtonIdLookup.put("start", Integer.valueOf(4));
		sButtonIdLookup.put("coin", Integer.valueOf(5));

		sButtonIdLookup.put("a", Integer.valueOf(7));
		sButtonIdLookup.put("b", Integer.valueOf(9));
		sButtonIdLookup.put("x", Integer.valueOf(6));
		sButtonIdLookup.put("y", Integer.valueOf(8));

		sButtonIdLookup.put("1", Integer.valueOf(12));
		sButtonIdLookup.put("2", Integer.valueOf(13));

		sButtonIdLookup.put("r", Integer.valueOf(11));
		sButtonIdLookup.put("l", Integer.valueOf(10));

		sButtonIdLookup.put("rightup", Integer.valueOf(18));
		sButtonIdLookup.put("upright", Integer.valueOf(18));
		sButtonIdLookup.put("rightdown", Integer.valueOf(19));
		sButtonIdLookup.put("downright", Integer.valueOf(19));

		sButtonIdLookup.put("leftdown", Integer.valueOf(20));
		sButtonIdLookup.put("downleft", Integer.valueOf(20));
		sButtonIdLookup.put("leftup", Integer.valueOf(21));
		sButtonIdLookup.put("upleft", Integer.valueOf(21));
	}

	/**
	 * Measures the angle clockwise on screen from straight down. Traces: (0, 1) gives about 0, (1,
	 * 0) gives 90, (0, -1) gives 180, (-1, 0) gives 270 and (1, 1) gives 45. The result always
	 * lies in 0..360.
	 */
	public static float computeAngle(float x, float y)
	{
		// With x of 0, the float division gives plus or minus Infinity, so atan returns plus or
		// minus 90 degrees instead of throwing. A 0/0 input gives NaN.
		float f = toDegrees((float) Math.atan(y / x)) - 90.0F;
		// Points left of center get an extra 180 so that, after abs, they land in 180..360.
		if (x < 0.0F)
			f -= 180.0F;
		return Math.abs(f);
	}

	/**
	 * With 2 directions the circle splits into right (0) and left (1). With 4 it uses quarters
	 * centered on down, right, up and left. Any other count uses eight sectors: the cardinal ones
	 * are 60 degrees wide and the diagonals 30. Example: 45 degrees gives 0 with 4 directions but
	 * 19 (down-right) with 8. The method returns -1 when no range matches, as with a NaN angle.
	 */
	public static int directionFromAngle(float angle, int directions)
	{
		if (directions == 2)
		{
			if (angle < 180.0F)
				return 0;
			if (angle >= 180.0F)
				return 1;
		} else
		{
			if (directions == 4)
			{
				if ((angle >= 315.0F) || (angle < 45.0F))
					return 2;
				if ((angle >= 45.0F) && (angle < 135.0F))
					return 0;
				if ((angle >= 135.0F) && (angle < 225.0F))
					return 3;
				if ((angle >= 225.0F) && (angle < 315.0F))
					return 1;
			} else
			{
				if ((angle >= 330.0F) || (angle < 30.0F))
					return 2;
				if ((angle >= 30.0F) && (angle < 60.0F))
					return 19;
				if ((angle >= 60.0F) && (angle < 120.0F))
					return 0;
				if ((angle >= 120.0F) && (angle < 150.0F))
					return 18;
				if ((angle >= 150.0F) && (angle < 210.0F))
					return 3;
				if ((angle >= 210.0F) && (angle < 240.0F))
					return 21;
				if ((angle >= 240.0F) && (angle < 300.0F))
					return 1;
				if ((angle >= 300.0F) && (angle < 330.0F))
					return 20;
			}
		}
		return -1;
	}

	static float toDegrees(float radians)
	{
		// Uses 3.14159 for pi, so results are very close to, but not exactly, Math.toDegrees.
		return 180.0F * radians / 3.14159F;
	}

	/**
	 * Source of resources and of the analog and expand-zone settings read in loadAnalog.
	 */
	protected final Context context;

	public int[] buttonFlags;

	protected final Resources resources;

	/**
	 * Picks pad_analog.ini when true and pad_digital.ini otherwise in loadConfig.
	 */
	protected boolean analog;

	/**
	 * Slot table indexed by pad code; slots 0 to 3 all hold the one dpad sprite, and unused slots
	 * stay null.
	 */
	public PadSprite[] buttons;

	/**
	 * Group per slot for setGroupScale: 0 dpad, 1 action and numbered buttons, 2 start and coin,
	 * -1 after reset.
	 */
	private final int[] buttonGroups;

	public boolean hasAnalog;
	public PadSprite analogStick;

	protected PadSprite analogStickAlt;
	public int analogDeadZone;
	public int analogRadius;
	public int analogPadding;
	/**
	 * Multiplier applied to sprite size when getButtonAt hit-tests; 1.0 means the drawn size.
	 */
	public float hitScale;
	/**
	 * Scratch output of setTouchPolar, read right after it by getButtonAt.
	 */
	float touchAngle;
	float touchDistance;
	public boolean analogDirty;

	/**
	 * True when loadConfig fell back to the bare config file, which makes resize compute a default
	 * layout.
	 */
	private boolean usingDefaults;
	/**
	 * Read from the INFO section on each loadConfig.
	 */
	protected int referenceWidth;
	protected float noScaleInches;

	/**
	 * Directory the sprite images are loaded from via loadSection; this is separate from the ini
	 * path chosen in loadConfig.
	 */
	protected String skinPath;

	protected String skinName;
	/**
	 * Also decides orientation: width greater than height selects the "_land_" files, and anything
	 * else selects "_port_".
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Set by refresh so the next resize runs layout even when a skin-specific config exists.
	 */
	private boolean layoutPending;
	/**
	 * Holds the alpha of the last section loaded, or the value from setAlpha.
	 */
	protected int alpha;
	/**
	 * Global size multiplier combined into every layout, group and analog scale.
	 */
	protected float scale;
	protected boolean filtered;
	public boolean enabled;
	/**
	 * Number of action buttons shown, counted in the order X, A, Y, B, L1, R1.
	 */
	protected int enabledButtons;
	protected int screenWidth;
	protected int screenHeight;
	/**
	 * Values 0 to 3 select which ini file saveSettings writes.
	 */
	protected int skinIndex;

	/**
	 * Starts at 800x480, so a loadConfig before any resize chooses landscape files. All 18 sprite
	 * slots start empty.
	 */
	public VirtualPad(Context context)
	{
		this.referenceWidth = 0;
		this.noScaleInches = 0.0F;
		this.viewWidth = 800;
		this.viewHeight = 480;
		this.layoutPending = false;
		this.buttonFlags = new int[18];
		this.context = context;
		this.resources = context.getResources();
		this.buttons = new PadSprite[18];
		this.buttonGroups = new int[18];
		this.hasAnalog = false;
		this.alpha = 255;
		this.scale = 1.0F;
		this.enabled = true;
		this.enabledButtons = 6;
	}

	/**
	 * Builds one sprite from a BUTTON_* section and stores it in the slot for its code. Position,
	 * scale and alpha come from the section with defaults 0, 0, 1.0 and 200. Sprites are hidden
	 * unless a rule below shows them, and a key matching no branch is built but stored nowhere.
	 */
	private void loadButton(String skinPath, String key, IniFile.IniSection section)
	{
		int x = ValueParser.parseInt(section.get("x"), 0);
		int y = ValueParser.parseInt(section.get("y"), 0);
		float scale = ValueParser.parseFloat(section.get("scale"), 1.0F);

		PadSprite button = new PadSprite(resources, skinPath + "/" + key + ".png", this.filtered);
		button.x = x;
		button.y = y;
		button.scale = scale;

		button.visible = false;

		// Written to the shared field, so after loadSections it holds the alpha of whichever
		// section was read last.
		this.alpha = ValueParser.parseInt(section.get("alpha"), 200);

		button.setAlpha(this.alpha);

		if (key.equalsIgnoreCase("BUTTON_DPAD"))
		{
			button.visible = true;

			button.id = 1;

			// The dpad belongs to group 0, so setGroupScale(0, ...) resizes it alone.
			buttonGroups[1] = 0;
			buttonGroups[0] = 0;
			buttonGroups[3] = 0;
			buttonGroups[2] = 0;

			// All four direction slots point at the same sprite, so a lookup by any direction code
			// reaches it.
			buttons[1] = button;
			buttons[0] = button;
			buttons[3] = button;
			buttons[2] = button;

			// State number equals direction code plus one: right 0 to 1, left 1 to 2, down 2 to 3,
			// up 3 to 4. This matches the state cycleButton sets.
			button
					.addStateImage(2, this.resources, skinPath + "/" + key + "_LEFT.png", this.filtered);

			button
					.addStateImage(4, this.resources, skinPath + "/" + key + "_UP.png", this.filtered);

			button.
					addStateImage(1, this.resources, skinPath + "/" + key + "_RIGHT.png", this.filtered);

			button.
					addStateImage(3, this.resources, skinPath + "/" + key + "_DOWN.png", this.filtered);

		} else if (key.equalsIgnoreCase("BUTTON_START"))
		{
			button.visible = true;

			button.id = 4;
			button.
					addStateImage(1, this.resources, skinPath + "/" + key + "_P.png", this.filtered);

			// Start and coin form group 2.
			buttonGroups[4] = 2;
			buttons[4] = button;

		} else if (key.equalsIgnoreCase("BUTTON_COIN"))
		{
			button.visible = true;

			button.
					addStateImage(1, this.resources, skinPath + "/" + key + "_P.png", this.filtered);

			button.id = 5;

			buttonGroups[5] = 2;

			buttons[5] = button;
		} else
		{
			// Every remaining button gets its pressed image as state 1, which cycleButton selects
			// on press.
			button.
					addStateImage(1, this.resources, skinPath + "/" + key + "_P.png", this.filtered);

			if (key.equalsIgnoreCase("BUTTON_X"))
			{
				button.id = 6;

				buttons[6] = button;
				// The X, A, Y, B, L1 and R1 buttons show when enabledButtons exceeds 0 to 5
				// respectively. A nonzero keyBindings entry shows them regardless.
				if (enabledButtons > 0)
				{
					button.visible = true;
				}

				if (AppConfig.keyBindings[6] != 0)
				{
					button.visible = true;
				}

			} else if (key.equalsIgnoreCase("BUTTON_A"))
			{
				button.id = 7;

				buttons[7] = button;

				if (enabledButtons > 1)
				{
					button.visible = true;
				}

				if (AppConfig.keyBindings[7] != 0)
				{
					button.visible = true;
				}
			} else if (key.equalsIgnoreCase("BUTTON_Y"))
			{
				button.id = 8;

				buttons[8] = button;

				if (enabledButtons > 2)
				{
					button.visible = true;
				}

				if (AppConfig.keyBindings[8] != 0)
				{
					button.visible = true;
				}
			} else if (key.equalsIgnoreCase("BUTTON_B"))
			{
				button.id = 9;

				buttons[9] = button;

				if (enabledButtons > 3)
				{
					button.visible = true;
				}

				if (AppConfig.keyBindings[9] != 0)
				{
					button.visible = true;
				}
			} else if (key.equalsIgnoreCase("BUTTON_L1"))
			{
				button.id = 10;

				buttons[10] = button;

				if (enabledButtons > 4)
				{
					button.visible = true;
				}

				if (AppConfig.keyBindings[10] != 0)
				{
					button.visible = true;
				}

			} else if (key.equalsIgnoreCase("BUTTON_R1"))
			{
				button.id = 11;

				buttons[11] = button;

				if (enabledButtons > 5)
				{
					button.visible = true;
				}
				if (AppConfig.keyBindings[11] != 0)
				{
					button.visible = true;
				}

			} else if (key.equalsIgnoreCase("BUTTON_1"))
			{
				// Numbered buttons have no enabledButtons threshold; only a nonzero key binding
				// shows them.
				button.id = 12;
				buttons[12] = button;

				if (AppConfig.keyBindings[12] != 0)
				{
					button.visible = true;
				}
			} else if (key.equalsIgnoreCase("BUTTON_2"))
			{
				button.id = 13;
				buttons[13] = button;

				if (AppConfig.keyBindings[13] != 0)
				{
					button.visible = true;
				}
			} else if (key.equalsIgnoreCase("BUTTON_3"))
			{
				button.id = 14;
				buttons[14] = button;

				if (AppConfig.keyBindings[14] != 0)
				{
					button.visible = true;
				}
			} else if (key.equalsIgnoreCase("BUTTON_4"))
			{
				button.id = 15;

				buttons[15] = button;
				if (AppConfig.keyBindings[15] != 0)
				{
					button.visible = true;
				}

			} else if (key.equalsIgnoreCase("BUTTON_PLAYER") && ConfigWriter.multiPlayer == true)
			{
				button.id = 17;

				button.visible = true;

				buttons[17] = button;

				// State n uses the image numbered n+1. cycleButton copies the state into
				// AppConfig.padSlot, so the image tracks the selected slot.
				button
						.addStateImage(1, this.resources, skinPath + "/" + key + "2.png", this.filtered);
				button
						.addStateImage(2, this.resources, skinPath + "/" + key + "3.png", this.filtered);
				button
						.addStateImage(3, this.resources, skinPath + "/" + key + "4.png", this.filtered);

			}

			// Ids 6 to 15 assigned above fall into group 1; the player button's id 17 lies outside
			// this range.
			if (button.id >= 0 && button.id < 16)
			{
				this.buttonGroups[button.id] = 1;
			}

		}

	}

	/**
	 * Builds the stick sprite and its companion sprite, then derives the stick's dead zone,
	 * radius, padding and the hit scale. All distances are in unscaled stick pixels.
	 */
	private void loadAnalog(String skinPath, String key, IniFile.IniSection section,
							boolean dpad)
	{
		this.analogStick = new PadSprite(this.resources, skinPath + "/" + key + ".png", this.filtered);

		// second touch sprite
		this.analogStickAlt = new PadSprite(this.resources, skinPath + "/" + key + "_2.png", this.filtered);
		this.analogStickAlt.visible = true;

		// A zero-sized .png sprite is treated as absent, and the .bmp of the same name is tried
		// instead.
		if ((this.analogStick.width == 0) && (this.analogStick.height == 0))
			this.analogStick = new PadSprite(this.resources, skinPath + "/" + key + ".bmp", this.filtered);
		this.hasAnalog = true;
		this.analogStick.visible = true;
		this.analogStick.x = ValueParser.parseInt(section.get("x"), 0);
		this.analogStick.y = ValueParser.parseInt(section.get("y"), 0);
		this.analogStick.scale = ValueParser.parseFloat(section.get("scale"), 1.0F);
		this.alpha = ValueParser.parseInt(section.get("alpha"), 200);

		this.analogStick.setAlpha(this.alpha);
		this.analogStickAlt.setAlpha(this.alpha);

		// The dead-zone setting is taken in twentieths of the half width. Example: setting 2 with
		// halfWidth 100 gives 10 pixels.
		this.analogDeadZone = ((int) (AppConfig.getAnalogDeadzone(this.context) * this.analogStick.halfWidth / 20.0F));

		this.analogRadius = this.analogStick.halfWidth;
		// The padding setting is taken in halves of the half width. Example: setting 1 with
		// halfWidth 100 gives 50 pixels beyond the radius.
		this.analogPadding = ((int) (AppConfig.getAnalogExpandzone(this.context) * this.analogStick.halfWidth / 2.0F));

		// Example: a button expand setting of 3 gives hitScale 2.0, doubling each button's touch
		// box.
		this.hitScale = (1.0F + AppConfig.getButtonExpandzone(this.context) / 3.0F);


		this.analogDirty = false;
	}

	/**
	 * Rejects null, empty, INFO, MASK_COLOR and "[<sectionless!>]", so only sections that can
	 * describe a sprite reach loadSection.
	 */
	private boolean isButtonSection(String name)
	{
		return (name != null) && (name.length() > 0) && (!name.equals("INFO")) && (!name
				.equals("MASK_COLOR")) && (!name.equals("[<sectionless!>]"));
	}

	/**
	 * Writes the stick's position, scale and alpha under ANALOG. Nothing is written when no stick
	 * was loaded.
	 */
	private void writeAnalog(IniFile config)
	{
		if (this.analogStick == null)
			return;
		int i = this.analogDeadZone * 100 / this.analogStick.halfWidth;
		int j = this.analogRadius * 100 / this.analogStick.halfWidth;
		int k = this.analogPadding * 100 / this.analogStick.halfWidth;
		config.setValue("ANALOG", "x", String.valueOf(this.analogStick.x));
		config.setValue("ANALOG", "y", String.valueOf(this.analogStick.y));
		config.setValue("ANALOG", "scale", String.valueOf(this.analogStick.scale));
		config.setValue("ANALOG", "alpha", String.valueOf(this.analogStick.alpha));
	}

	private void writeButtons(IniFile config)
	{
		String[] sections = {"BUTTON_DPAD", "BUTTON_START", "BUTTON_COIN",
				"BUTTON_PLAYER", "BUTTON_X", "BUTTON_A", "BUTTON_Y", "BUTTON_B",
				"BUTTON_L1", "BUTTON_R1", "BUTTON_1", "BUTTON_2", "BUTTON_3",
				"BUTTON_4"};

		// Parallel to sections: each name is saved from this slot. The dpad is saved once, from
		// slot 1.
		int[] indices = {1, 4, 5, 17, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
		for (int i = 0; i < sections.length; i++)
		{
			// Slots never loaded, such as 17 outside multiplayer, are skipped so their sections
			// are not written.
			if (this.buttons[indices[i]] == null)
			{
				continue;
			} else
			{
				config.setValue(sections[i], "x", String.valueOf(this.buttons[indices[i]].x));

				config.setValue(sections[i], "y", String.valueOf(this.buttons[indices[i]].y));

				config.setValue(sections[i], "visible", String.valueOf(this.buttons[indices[i]].visible));

				config.setValue(sections[i], "scale", String.valueOf(this.buttons[indices[i]].scale));

				config.setValue(sections[i], "alpha", String.valueOf(this.buttons[indices[i]].alpha));

			}
		}
	}

	private void writeInfo(IniFile config)
	{
		config.setValue("INFO", "screenWidth", String.valueOf(this.screenWidth));
		config.setValue("INFO", "screenHeight", String.valueOf(this.screenHeight));
	}

	/**
	 * Converts an on-screen distance to stick pixels, then maps the dead zone to 0 and the radius
	 * to 1, clamped. Example: dead zone 10, radius 100, scale 2 and distance 110 give f = 55 and a
	 * ratio of 45/90 = 0.5. This needs a loaded stick.
	 */
	public float getAnalogRatio(float distance)
	{
		float f = distance / this.analogStick.scale;
		return GeometryUtils.clamp(Float.valueOf((f - this.analogDeadZone) / (this.analogRadius - this.analogDeadZone)), Float.valueOf(0.0F),
				Float.valueOf(1.0F)).floatValue();
	}

	// offset of a touch from the analog stick's center
	public Point getAnalogOffset(int x, int y)
	{
		// The center is the top-left position plus the half size times scale. Without a visible
		// stick the offset is (0, 0).
		if (this.analogStick != null && this.analogStick.visible)
		{
			float stickScale = this.analogStick.scale;
			int dx = x - (this.analogStick.x + (int) (this.analogStick.halfWidth * stickScale));
			int dy = y - (this.analogStick.y + (int) (this.analogStick.halfHeight * stickScale));
			return new Point(dx, dy);
		}
		return new Point(0, 0);
	}

	/**
	 * Empties every slot, marks every group -1 and restores the analog defaults. loadConfig calls
	 * it before parsing so sprites from a previous config do not remain.
	 */
	public void reset()
	{
		for (int i = 0; i < 18; i++)
		{
			this.buttons[i] = null;
			this.buttonGroups[i] = -1;
		}

		this.hasAnalog = false;

		this.analogStick = null;

		this.analogStickAlt = null;
		this.analogPadding = 32;

		this.analogDeadZone = 2;

		this.analogRadius = 360;

		this.hitScale = 1.0F;
	}

	public void setAlpha(int newAlpha)
	{
		this.alpha = newAlpha;

		for (int i = 0; i < this.buttons.length; i++)
		{
			if (this.buttons[i] != null)
			{
				this.buttons[i].setAlpha(newAlpha);
			}
		}
		if (this.analogStick != null)
		{
			this.analogStick.setAlpha(newAlpha);
			// The companion sprite is never null here, because loadAnalog sets it together with
			// the stick and reset clears both.
			this.analogStickAlt.setAlpha(newAlpha);
		}
	}

	/**
	 * Example: group scale 1.5 with global scale 0.8 sets 1.2 on each sprite in the group. The
	 * dpad gets the same value four times through its four slots.
	 */
	public void setGroupScale(int group, float groupScale)
	{
		float f = groupScale * this.scale;

		for (int i = 0; i < this.buttons.length; i++)
		{
			if ((this.buttons[i] != null) && (this.buttonGroups[i] == group))
			{
				this.buttons[i].setScale(f);
			}
		}
	}

	/**
	 * Computes a default placement for a width x height view. It expects slots 4 to 15 to be
	 * loaded, and slot 17 as well when multiplayer is on; a missing one throws a
	 * NullPointerException.
	 */
	void layout(int width, int height)
	{
		float f1 = this.scale;

		this.buttons[6].setScale(f1);
		// Spacing is a quarter of the scaled X button's width. Example: 80 pixels wide gives a gap
		// of 20.
		int gap = this.buttons[6].bounds.width() / 4;

		this.buttons[4].setScale(f1);
		int startHeight = this.buttons[4].bounds.height();
		// Start sits at the top-left corner, with coin directly below it.
		this.buttons[4].setPosition(gap, gap);

		this.buttons[4].visible = true;

		this.buttons[5].setScale(f1);
		this.buttons[5].setPosition(gap, startHeight + gap);

		this.buttons[5].visible = true;

		if (ConfigWriter.multiPlayer == true)
		{
			this.buttons[17].setScale(f1);
			this.buttons[17].setPosition(width - this.buttons[17].width - gap, gap);
			this.buttons[17].visible = true;
		}

		if (this.buttons[1] != null)
		{
			this.buttons[1].visible = true;
			this.buttons[1].setScale(f1);
			int dpadHeight = this.buttons[1].bounds.height();
			this.buttons[1].setPosition(gap, height - dpadHeight);
		}

		// Six grid cells of two columns and three rows at the bottom-right. Cells are bottom row
		// X, A, middle row Y, B and top row L1, R1. Example at 800x480 with icon 80 and gap 20: X
		// at (600, 380), A at (700, 380), L1 at (600, 180).
		int[] abxyIds = {6, 7, 8, 9, 10, 11};
		this.buttons[6].setScale(f1);
		int iconSize = this.buttons[6].bounds.width();

		int[] positions = new int[12];
		positions[0] = (width - (iconSize + gap + iconSize + gap));
		positions[1] = (height - (iconSize + gap));

		positions[2] = (width - (iconSize + gap));
		positions[3] = (height - (iconSize + gap));

		positions[4] = (width - (iconSize + gap + iconSize + gap));
		positions[5] = (height - (iconSize + gap + iconSize + gap));

		positions[6] = (width - (iconSize + gap));
		positions[7] = (height - (iconSize + gap + iconSize + gap));

		positions[8] = (width - (iconSize + gap + iconSize + gap));
		positions[9] = (height - (iconSize + gap + iconSize + gap + iconSize + gap));

		positions[10] = (width - (iconSize + gap));
		positions[11] = (height - (iconSize + gap + iconSize + gap + iconSize + gap));

		boolean[] isUsedPosition = {false, false, false, false, false, false};

		for (int i = 0; i < abxyIds.length; i++)
		{
			this.buttons[abxyIds[i]].setScale(f1);
			this.buttons[abxyIds[i]].setPosition(positions[(i * 2 + 0)], positions[(i * 2 + 1)]);

			if (this.enabledButtons > i)
			{
				this.buttons[abxyIds[i]].visible = true;

				isUsedPosition[i] = true;
			} else
			{
				this.buttons[abxyIds[i]].visible = false;

				isUsedPosition[i] = false;
			}
			// This check always overwrites the one above, so visibility and cell use end up
			// following bit i of actionButtonMask alone.
			if ((ConfigWriter.actionButtonMask & 1 << i) != 0)
			{
				this.buttons[abxyIds[i]].visible = true;

				isUsedPosition[i] = true;
			} else
			{
				this.buttons[abxyIds[i]].visible = false;

				isUsedPosition[i] = false;
			}

		}

		// Backup spots form two columns and two rows to the left of the grid. Example at 800x480
		// with icon 80 and gap 20: (400, 380), (500, 380), (400, 280), (500, 280).
		int[] sideButtonIds = {12, 13, 14, 15};

		int[] sideFreeSpots = new int[8];
		sideFreeSpots[0] = (width - (iconSize + gap + iconSize + gap + iconSize + gap + iconSize + gap));
		sideFreeSpots[1] = (height - (iconSize + gap));

		sideFreeSpots[2] = (width - (iconSize + gap + iconSize + gap + iconSize + gap));
		sideFreeSpots[3] = (height - (iconSize + gap));

		sideFreeSpots[4] = (width - (iconSize + gap + iconSize + gap + iconSize + gap + iconSize + gap));
		sideFreeSpots[5] = (height - (iconSize + gap + iconSize + gap));

		sideFreeSpots[6] = (width - (iconSize + gap + iconSize + gap + iconSize + gap));
		sideFreeSpots[7] = (height - (iconSize + gap + iconSize + gap));

		int sideSpotIndex = 0;

		for (int i = 0; i < sideButtonIds.length; i++)
		{
			boolean placed = false;

			// Each numbered button takes the first grid cell whose action button is hidden. The
			// cell is consumed even if this button is hidden below.
			for (int j = 0; j < abxyIds.length; j++)
			{
				if (!isUsedPosition[j])
				{
					this.buttons[sideButtonIds[i]].setScale(f1);
					this.buttons[sideButtonIds[i]].setPosition(positions[(j * 2 + 0)],
							positions[(j * 2 + 1)]);

					isUsedPosition[j] = true;
					placed = true;
					break;
				}

			}

			// With four numbered buttons and four backup spots, sideSpotIndex stays within the
			// array.
			if (!placed)
			{
				this.buttons[sideButtonIds[i]].setScale(f1);
				this.buttons[sideButtonIds[i]]
						.setPosition(sideFreeSpots[(sideSpotIndex * 2 + 0)],
								sideFreeSpots[(sideSpotIndex * 2 + 1)]);

				sideSpotIndex++;
			}
			// Bit i of extraButtonMask shows numbered button i+1 wherever it was placed.
			if ((ConfigWriter.extraButtonMask & 1 << i) != 0)
			{
				this.buttons[sideButtonIds[i]].visible = true;
			} else
			{
				this.buttons[sideButtonIds[i]].visible = false;
			}
		}
		if (this.analogStick != null)
		{
			this.hasAnalog = true;
			this.analogStick.setScale(f1);
			this.analogStick.visible = true;
			this.analogStickAlt.visible = true;
			this.analogStickAlt.alpha = this.analogStick.alpha;

			int analogHeight = this.analogStick.bounds.height();
			// The stick sits at the bottom-left with half a gap of margin, the same corner as the
			// dpad.
			this.analogStick.setPosition(gap / 2, height - analogHeight - gap / 2);
		}
	}

	/**
	 * Loads each section that passes isButtonSection. It passes an empty info string, so
	 * loadSection's "hat" check is false.
	 */
	protected void loadSections(IniFile config)
	{
		for (String key : config.getSectionNames())
		{
			if (!isButtonSection(key))
			{
				continue;
			}
			IniFile.IniSection section = config.getSection(key);

			if (section == null)
			{
				continue;
			}
			section.get("info");

			loadSection(key, section, "");
		}
	}

	/**
	 * Chooses the ini file in three steps: skin and orientation, then global and orientation, then
	 * the bare file name. Only the last sets usingDefaults. The local skinPath is the ini file;
	 * sprite images come from the skinPath field.
	 */
	public void loadConfig(String skinName, int enabledButtons)
	{
		String configName = "";

		if (this.analog)
		{
			configName = "pad_analog.ini";
		} else
		{
			configName = "pad_digital.ini";
		}

		String skinPath = null;
		if (this.viewWidth > this.viewHeight)
		{
			skinPath = AppConfig.configDir + skinName + "_land_" + configName;
		} else
		{
			skinPath = AppConfig.configDir + skinName + "_port_" + configName;

		}

		File f = new File(skinPath);

		if (!f.exists())
		{
			if (this.viewWidth > this.viewHeight)
			{
				skinPath = AppConfig.configDir + "global_land_" + configName;
			} else
			{
				skinPath = AppConfig.configDir + "global_port_" + configName;
			}

			f = new File(skinPath);

			if (!f.exists())
			{
				this.usingDefaults = true;

				skinPath = AppConfig.configDir + configName;
			} else
			{
				this.usingDefaults = false;
			}

		} else
		{
			this.usingDefaults = false;
		}

		// Reset comes after the file is chosen but before parsing, and the enabledButtons count
		// must be set before loadSections, since loadButton reads it.
		reset();

		this.enabledButtons = enabledButtons;

		IniFile config = new IniFile(skinPath);

		this.referenceWidth = ValueParser.parseInt(config.getValue("INFO", "referenceScreenWidthPixels"), 0);

		this.noScaleInches = ValueParser.parseFloat(config.getValue("INFO", "buttonsNoScaleBeyondScreenWidthInches"), 0.0F);

		// A missing screen size key keeps the current value rather than zeroing it.
		this.screenWidth = ValueParser.parseInt(config.getValue("INFO", "screenWidth"), this.screenWidth);

		this.screenHeight = ValueParser.parseInt(config.getValue("INFO", "screenHeight"), this.screenHeight);

		loadSections(config);

		config.close();
	}

	/**
	 * ANALOG is tested first, so a key containing both words loads as a stick.
	 */
	protected void loadSection(String key, IniFile.IniSection section, String info)
	{
		if (key.contains("ANALOG"))
		{
			loadAnalog(this.skinPath, key, section, info.contains("hat"));
		} else if (key.contains("BUTTON"))
		{
			loadButton(this.skinPath, key, section);
		}
	}

	/**
	 * In range from the dead zone up to, but not including, radius plus padding, in stick pixels.
	 * Example: dead zone 10, radius 100, padding 50 and scale 2 accept distances from 20 up to
	 * 300.
	 */
	public boolean isInAnalogRange(float distance)
	{
		float f = distance / this.analogStick.scale;
		return (f >= this.analogDeadZone) && (f < this.analogRadius + this.analogPadding);
	}

	/**
	 * Forces layout on the next resize at the current size, replacing stored positions.
	 */
	public void refresh()
	{
		this.layoutPending = true;

		resize(this.viewWidth, this.viewHeight);
	}

	/**
	 * Reloads the config for the new size on every call. A zero screen size is first filled from
	 * the view size.
	 */
	public void resize(int width, int height)
	{
		this.viewWidth = width;

		this.viewHeight = height;

		if (this.screenWidth == 0)
		{
			this.screenWidth = width;
		}

		if (this.screenHeight == 0)
		{
			this.screenHeight = height;
		}
		loadConfig(this.skinName, this.enabledButtons);

		// Default configs, or a pending refresh, get a computed layout; otherwise the positions
		// from the ini file stand.
		if ((this.usingDefaults) || (this.layoutPending))
		{
			layout(width, height);

			this.layoutPending = false;
		} else
		{
			// Passes each sprite's own loaded x and y back through setPosition. The dpad receives
			// this four times through its shared slots.
			for (int i = 0; i < this.buttons.length; i++)
			{
				if (this.buttons[i] != null)
				{
					int x = this.buttons[i].x;
					int y = this.buttons[i].y;
					this.buttons[i].setPosition(x, y);
				}
			}
			if (this.analogStick != null)
			{
				this.analogStick.setPosition(this.analogStick.x, this.analogStick.y);
			}
		}
	}

	/**
	 * Writes the INFO, ANALOG and button sections into the file at path, then saves and closes it.
	 */
	private void saveConfig(String path)
	{
		IniFile config = new IniFile(path);
		writeInfo(config);
		writeAnalog(config);
		writeButtons(config);
		config.save();
		config.close();
	}

	public void saveSettings(boolean saveGlobal)
	{
		String globalPath = null;
		String skinPath = null;

		// skinIndex 0 and 1 write the analog file, and 2 and 3 write the digital file, in the
		// current orientation.
		int[] controllerTypes = {0, 1, 2, 3};
		String[] names = {"skin_1", "skin_default", "skin_1", "skin_default"};
		String[] configFile = {"pad_analog.ini", "pad_analog.ini", "pad_digital.ini", "pad_digital.ini"};

		for (int i = 0; i < controllerTypes.length; i++)
		{
			if (this.skinIndex == controllerTypes[i])
			{
				if (this.viewWidth > this.viewHeight)
				{
					globalPath = AppConfig.configDir + "global_land_" + configFile[i];
					skinPath = AppConfig.configDir + this.skinName + "_land_" + configFile[i];
				} else
				{
					globalPath = AppConfig.configDir + "global_port_" + configFile[i];
					skinPath = AppConfig.configDir + this.skinName + "_port_" + configFile[i];
				}
				break;
			}
		}


		// A global save also updates the skin-specific file, but only when it already exists. A
		// plain save writes only the skin file.
		if (saveGlobal)
		{
			saveConfig(globalPath);

			if (!new File(skinPath).exists())
			{
				return;
			}
		}
		saveConfig(skinPath);
	}

	/**
	 * Forward acts as press and false as release. Direction codes 0 to 3 drive the shared dpad
	 * sprite with state code+1 on press and 0 on release. The player button ignores press and
	 * steps to the next slot on release. Other buttons show state 1 on press and 0 on release.
	 * Only the player button returns true; a code with no loaded sprite returns false.
	 */
	public boolean cycleButton(int button, boolean forward)
	{
		int id = button;
		int state = 0;
		int dpadState = 0;
		boolean canCycle = true;

		if (button == 1 || button == 3 || button == 0 || button == 2)
		{
			// all dpad directions share the sprite with id 1
			if (forward)
			{
				dpadState = button + 1;
			} else
			{
				dpadState = 0;
			}
			id = 1;
		}

		int buttonIndex = -1;

		// The first slot holding the id is used, which for the dpad is slot 0.
		for (int i = 0; i < this.buttons.length; i++)
		{
			if ((this.buttons[i] == null) || (this.buttons[i].id != id))
			{
				continue;
			}
			buttonIndex = i;
			break;
		}

		if (buttonIndex == -1)
		{
			return false;
		}

		if (id == 1)
		{
			state = dpadState;
			canCycle = false;
		} else if (id == 17)
		{
			if (forward)
			{
				canCycle = true;

				state = this.buttons[buttonIndex].state;
			} else
			{
				// Wraps around playerCount. Example: with 4 players, state 3 goes to 0 and state 1
				// goes to 2.
				if (this.buttons[buttonIndex].state < ConfigWriter.playerCount - 1)
				{
					state = this.buttons[buttonIndex].state + 1;
				} else
				{
					state = 0;
				}
				canCycle = true;
				AppConfig.padSlot = state;
				// Clears the first four input states so no input carries over to the newly
				// selected slot.
				AppConfig.inputStates[3] = 0;
				AppConfig.inputStates[2] = 0;
				AppConfig.inputStates[1] = 0;
				AppConfig.inputStates[0] = 0;
			}
		} else
		{
			if (forward)
			{
				state = 1;
			} else
			{
				state = 0;
			}
			canCycle = false;
		}

		this.buttons[buttonIndex].setState(state);

		return canCycle;
	}

	/**
	 * Matches by id, so id 1 reaches the dpad sprite through all four of its slots.
	 */
	public void setButtonVisible(int id, boolean visible)
	{
		for (int i = 0; i < this.buttons.length; i++)
		{
			if ((this.buttons[i] != null) && (this.buttons[i].id == id))
			{
				this.buttons[i].visible = visible;
			}
		}
	}

	/**
	 * Scans visible slots in order. The touch box is each sprite's size times hitScale, centered
	 * on the sprite. A dpad hit returns a direction at once; other hits are packed into four-bit
	 * fields by slot index. A single hit returns its slot index, and no hit returns -1.
	 */
	public int getButtonAt(int x, int y)
	{
		int dpadHits = 0;
		int directCount = 0;

		for (int i = 0; i < this.buttons.length; i++)
		{
			if ((this.buttons[i] != null) && (this.buttons[i].visible))
			{
				// Example: hitScale 1.5, scale 1, width 80 and centerX 400 give a box from x 340
				// to 460.
				float f = this.hitScale * this.buttons[i].scale;
				int w1 = (int) (this.buttons[i].centerX - this.buttons[i].halfWidth * f);
				int h1 = (int) (this.buttons[i].centerY - this.buttons[i].halfHeight * f);
				int w2 = w1 + (int) (this.buttons[i].width * f);
				int h2 = h1 + (int) (this.buttons[i].height * f);
				if ((x >= w1) && (x < w2) && (y >= h1) && (y < h2))
				{
					// Slots 0 to 3 come first and share the dpad sprite, so a dpad hit wins over
					// any other button.
					if (i < 4)
					{
						// dpad: resolve one of eight directions from the touch angle
						int directions = 8;

						Point p = new Point(x, y);
						Rect r = new Rect(w1, h1, w2, h2);
						setTouchPolar(p, r);

						// Touches within 0.1 of the center, in normalized units, count as no
						// direction.
						if (this.touchDistance > 0.1F)
						{
							return directionFromAngle(this.touchAngle, directions);
						}
						return -1;
					}
					// Only four hits fit; a fifth stops the scan.
					if (directCount >= 4)
					{
						break;
					}
					// Example: hits on slots 6 then 7 give 6 | 7 << 4 = 118.
					dpadHits |= i << directCount * 4;

					directCount++;
				}
			}
		}

		if (dpadHits != 0)
		{
			return dpadHits;
		}

		return -1;
	}

	/**
	 * Limits a stick offset to the radius on screen. Example: radius 100 at scale 2 clamps to 200
	 * pixels.
	 */
	public Point getAnalogPoint(int dx, int dy)
	{
		return GeometryUtils.clampToRadius(dx, dy, (int) (this.analogRadius * this.analogStick.scale));
	}

	public void setAnalogScale(float analogScale)
	{
		// Like setGroupScale, the stick's scale is the given value times the global scale, and the
		// companion sprite follows it.
		float f = analogScale * this.scale;
		if (this.analogStick != null)
		{
			this.analogStick.setScale(f);
			this.analogStickAlt.setScale(f);
		}
	}

	/**
	 * Normalizes the touch to -1..1 on each axis, measured from the rectangle's center, then
	 * stores the angle and distance. Example: bounds 0 to 100 on x with center 50 map x 75 to 0.5
	 * and x 25 to 25/50 - 1 = -0.5. Corners reach a distance of about 1.41.
	 */
	private void setTouchPolar(Point touch, Rect bounds)
	{
		int centerY = bounds.top + bounds.height() / 2;
		int centerX = bounds.left + bounds.width() / 2;
		float f1 = 0.0F;
		float f2 = 0.0F;

		if (touch.x == centerX)
		{
			f1 = 0.0F;
		} else if (touch.x >= centerX)
		{
			f1 = (float) (touch.x - centerX) / (bounds.right - centerX);
		} else
		{
			f1 = (float) (touch.x - bounds.left) / (centerX - bounds.left) - 1.0F;
		}
		if (touch.y == centerY)
		{
			f2 = 0.0F;
		} else if (touch.y >= centerY)
		{
			f2 = (float) (touch.y - centerY) / (bounds.bottom - centerY);
		} else
		{
			f2 = (float) (touch.y - bounds.top) / (centerY - bounds.top) - 1.0F;
		}

		this.touchAngle = computeAngle(f1, f2);
		this.touchDistance = ((float) Math.sqrt(f1 * f1 + f2 * f2));
	}

	/**
	 * Moves the first visible sprite whose bounds contain the point, keeping it inside the view
	 * size. It returns false if nothing was hit.
	 */
	public boolean touchButton(int x, int y)
	{
		PadSprite s = null;

		for (int i = 0; i < this.buttons.length; i++)
		{
			if ((this.buttons[i] != null) && (this.buttons[i].visible) && (this.buttons[i].bounds
					.contains(x, y)))
			{
				s = this.buttons[i];

				break;
			}

		}

		// Buttons take priority over the stick. A stick hit drags the stick, then the companion
		// sprite, to the same point.
		if (s == null && this.analogStick != null && this.analogStick.visible && this.analogStick.bounds.contains(x, y))
		{
			this.analogStick.dragTo(x, y, this.viewWidth, this.viewHeight);

			s = this.analogStickAlt;
		}
		if (s == null)
		{
			return false;
		}

		s.dragTo(x, y, this.viewWidth, this.viewHeight);

		return true;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
