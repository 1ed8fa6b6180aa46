package com.alnofen.fba;

import lib.android.common.ActivityHost;

import com.alnofen.emu.StringFilter;

public interface EmulatorController extends StringFilter , ActivityHost {
	int  getState();
	int  indexOfName(String name);
	void setState(int s);	
	void  setPaused(boolean paused); 
	boolean isPaused();
	public int  findSlot(String path);

	public void reset();

	public void setSlot(int s);

	public void close();
 
	
}
