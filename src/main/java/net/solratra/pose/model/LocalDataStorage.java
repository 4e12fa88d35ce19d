/*
 * Holds one process-wide, serializable record of integer counters, a User reference and a last
 * web-load time. getInstance creates it once under a lock and calls init, which zeroes every
 * counter and takes User.getInstance; calling init later resets the same instance.
 */
package net.solratra.pose.model;

import java.io.Serializable;

public class LocalDataStorage implements Serializable{

    private static LocalDataStorage INSTANCE = null;
    private static final long serialVersionUID = 1L;

    int totalSecs;

    int passSecs;

    int failSecs;

    int totalTimes;

    int maxFailedAngle;
    private User user;

    private long lastWebLoadDate = 0;

    public long getLastWebLoadDate() {return lastWebLoadDate;}
    public void setLastWebLoadDate(long date) { lastWebLoadDate = date; }
    
    public static synchronized LocalDataStorage getInstance() {
        if (INSTANCE == null) { 
        	INSTANCE = new LocalDataStorage();
            INSTANCE.init();
        }
        return INSTANCE;
    }

    public void init() {
        totalSecs = 0;
        passSecs = 0;
        failSecs = 0;
        totalTimes = 0;
        maxFailedAngle = 0;
        lastWebLoadDate = 0;
        user = User.getInstance();
    }

}
