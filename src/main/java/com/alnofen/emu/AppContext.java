package com.alnofen.emu;

import android.app.Activity;
import android.app.Application;
import android.os.Process;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps every registered activity still open so termination can finish them all before the process
 * is killed.
 */
public class AppContext extends Application {
	private static AppContext instance;
	private List<Activity> activities; 
	
	private AppContext() { 
	    activities = new ArrayList<Activity>();
	} 
	
    public static AppContext getInstance() {  
        if (instance == null) {  
            instance = new AppContext();  
        }  
        return instance;  
    } 

    public void addActivity(Activity a){
    	// Screens already closed are let go, so the list holds only those still open. The loop and
    	// isFinishing work on every Android version the app supports.
    	for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
    		if (it.next().isFinishing()) {
    			it.remove();
    		}
    	}
    	activities.add(a); 
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        for (Activity activity : activities) {
        	activity.finish();
        }
        
        // Runs only after every registered activity has been finished.
        Process.killProcess(Process.myPid());
    }
	

	
}
