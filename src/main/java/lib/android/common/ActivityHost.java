/*
 * Actions the game screen's emulator view calls on its host activity.
 */
package lib.android.common;

/**
 * What the game screen asks of its emulator view: close it, save or load a state through the
 * slot dialogs, restart the game.
 */
public interface ActivityHost {
	void onClose();

	void saveStateFromUi();

	void loadStateFromUi();

	void restart();
}
