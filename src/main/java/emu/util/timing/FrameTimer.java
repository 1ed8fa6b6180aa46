package emu.util.timing;

/**
 * The emulator views' frame timer. The views only create it; frames are paced by the core.
 */
public class FrameTimer {
}
