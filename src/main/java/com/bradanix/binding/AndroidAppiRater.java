/*
 * Keeps rating-prompt statistics for this install in the private shared-preferences file
 * "apprater": first-use time, launch count, significant-event count, the app version code they
 * belong to, and the rated and declined flags. It uses these values to decide whether a rating
 * prompt is due. init must run first, because it stores the context that every other method
 * dereferences, loads the saved values and counts one use. Every counter change and every button
 * handler writes all values back through saveSettings. A change of version code found while
 * counting resets the statistics for the new version.
 */
package com.bradanix.binding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.Date;

class AndroidAppiRater
{
    /**
     * Preference keys; renaming any of them leaves values already saved under the old key unread,
     * so existing installs lose their history.
     */
    private static final String APPIRATER_FIRST_USE_DATE = "date_firstlaunch";
    private static final String APPIRATER_USE_COUNT = "launch_count";
    private static final String APPIRATER_SIG_EVENT_COUNT = "event_count";
    private static final String APPIRATER_CURRENT_VERSION = "APPIRATER_CURRENT_VERSION";
    private static final String APPIRATER_RATED_CURRENT_VERSION = "APPIRATER_RATED_CURRENT_VERSION";
    private static final String APPIRATER_DECLINED_TO_RATE = "dontshowagain";
    private static final String APPIRATER_SHARED_PREFERENCES = "apprater";
    
    private String sAppName;
    
    // overwritten in init
    private static int iDays_till_prompt = 5;
    /**
     * These thresholds are static, so init on any instance changes them for every instance; the
     * defaults apply only until the first init.
     */
    private static int iLaunches_till_prompt = 5;
    private static int iEvents_till_prompt = 21;
    
    private Date mFirstUseDate;
    private long mUseCount;
    private long mSignificantEventCount;
    /**
     * Version code the counts belong to; it is 0 on a fresh install, since neither the field nor
     * loadSettings' default gives anything else, and -1 if the package lookup failed when it was
     * recorded.
     */
    private int mCurrentVersion;
    private boolean mRatedCurrentVersion;
    private boolean mDeclinedToRate;
    
    private Context mContext;
    
    public AndroidAppiRater()
    {
    }
    
    /**
     * Days, launches and events become the static prompt thresholds; mContext is set only here, so
     * this must precede every other call, and the result is always 0.
     */
    public int init(String cAppName, int iDays, int iLaunches, int iEvents, Context context)
    {
        Log.v("NativeToolkit", "[AndroidAppirater]: init context == null : " + (context == null));
        
        sAppName = cAppName;
        
        iDays_till_prompt = iDays;
        iLaunches_till_prompt = iLaunches;
        iEvents_till_prompt = iEvents;
        
        mContext = context;
        
        loadSettings();
        // Counts this start as a use; on a fresh install this also sets the first-use date and
        // saves everything.
        incrementUseCountAndRate(true);
        
        return 0;
    }
    
    public void AppiRaterCalled()
    {
        incrementUseCountAndRate(true);
    }
    
    private void incrementUseCountAndRate(boolean canPromptForRating)
    {
        Log.v("NativeToolkit", "[AndroidAppirater]: incrementUseCountAndRate");
        incrementUseCount();
    }
    
    private void incrementUseCount()
    {
        Log.v("NativeToolkit", "[AndroidAppirater]: incrementUseCount");
        // Get the app's version code
        int version = -1;
        
        // A failed lookup is swallowed silently and leaves version at -1, which is then compared
        // like any other code.
        try
        {
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        
        // Check to see if we have a recorded version code (maybe still -1)
        if (mCurrentVersion == -1)
        {
            mCurrentVersion = version;
        }
        
        // Initialize or increment counts
        if (mCurrentVersion == version)
        {
            if (mFirstUseDate == null)
            {
                mFirstUseDate = new Date();
            }
        
            mUseCount++;
        }
        else
        {
            // There was a version update, so we need to reset and restore values.
            mCurrentVersion = version;
            
            // Also reached on a fresh install: stored code 0 versus, say, 7 lands here, so
            // counting starts at one use with the date set to now; the next start with code 7
            // takes the other branch and only raises mUseCount to 2.
            mFirstUseDate = new Date();
            mUseCount = 1; // the user just used the app
            mSignificantEventCount = 0;
            mRatedCurrentVersion = false;
            mDeclinedToRate = false;
        }
        
        // Saved after every call through commit, so the new count is on disk before this method
        // returns.
        saveSettings();
    }
    
    
    /**
     * Counts one significant event with the same version check as incrementUseCount, but a version
     * change resets differently: the first-use date is cleared and the use count set to 0, leaving
     * this event as the only thing counted.
     */
    public void incrementSignificantEventCount()
    {
        Log.v("NativeToolkit", "[AndroidAppirater]: incrementSignificantEventCount");
        int version = -1;
        
        try
        {
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        
        // Check to see if we have a recorded version code
        if (mCurrentVersion == -1)
        {
            mCurrentVersion = version;
        }
        
        if (mCurrentVersion == version)
        {
            // Initialize or increment counts
            if (mFirstUseDate == null)
            {
                mFirstUseDate = new Date();
            }
            
            mSignificantEventCount++;
        }
        else
        {
            // There was a version update, so we need to reset and restore values.
            mCurrentVersion = version;
            // Saved as -1 and read back as null; the next incrementUseCount sets the date, because
            // it only fills a date when none exists.
            mFirstUseDate = null;
            mUseCount = 0;
            mSignificantEventCount = 1;
            mRatedCurrentVersion = false;
            mDeclinedToRate = false;
        }
        
        saveSettings();
    }
    
    
    /**
     * All three thresholds must be reached, and the prompt must not have been declined nor this
     * version rated. Only the first unmet condition is logged. Each test uses <, so a count equal
     * to its threshold passes.
     * init has already set mFirstUseDate through incrementUseCount.
     */
    public boolean ratingConditionsHaveBeenMet()
    {
        boolean bConditonsMet = false;
        
        Log.v("NativeToolkit", "[AndroidAppirater]: ratingConditionsHaveBeenMet");
        
        final Date now = new Date();
        final long timeSinceFirstLaunch = now.getTime() - mFirstUseDate.getTime();
        // Days in milliseconds, kept in long arithmetic by the 1000L factor; 5 days gives 5 ×
        // 86,400,000 = 432,000,000.
        final long timeUntilRate = 1000L * 60 * 60 * 24 * iDays_till_prompt;
        
        if (timeSinceFirstLaunch < timeUntilRate)
        {
            Log.v("NativeToolkit", "[AndroidAppirater]: ratingConditionsHaveBeenMet timeSinceFirstLaunch < timeUntilRate = " + timeSinceFirstLaunch + " < " + timeUntilRate);
        }
        else if (mUseCount < iLaunches_till_prompt)
        {
            Log.v("NativeToolkit", "[AndroidAppirater]: ratingConditionsHaveBeenMet mUseCount < iLaunches_till_prompt = " + mUseCount + " < " + iLaunches_till_prompt);
        }
        else if (mSignificantEventCount < iEvents_till_prompt)
        {
            Log.v("NativeToolkit", "[AndroidAppirater]: ratingConditionsHaveBeenMet mSignificantEventCount < iEvents_till_prompt = " + mSignificantEventCount + " < " + iEvents_till_prompt);
        }
        else if (mDeclinedToRate == true)
        {
            Log.v("NativeToolkit", "[AndroidAppirater]: ratingConditionsHaveBeenMet mDeclinedToRate");
        }
        else if (mRatedCurrentVersion == true)
        {
            Log.v("NativeToolkit", "[AndroidAppirater]: ratingConditionsHaveBeenMet mRatedCurrentVersion");
        }
        else
        {
            bConditonsMet = true;
        }
        
        return bConditonsMet;
    }
    
    
    private void loadSettings()
    {
        Log.v("NativeToolkit", "[AndroidAppirater]: loadSettings mContext = " + mContext);
        final SharedPreferences settings = mContext.getSharedPreferences(APPIRATER_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Only an install that has saved before has this key, since saveSettings always writes it;
        // without it every field keeps its default of null date, zero counts, version 0 and false
        // flags.
        if (settings.contains(APPIRATER_FIRST_USE_DATE))
        {
            final long firstUseDate = settings.getLong(APPIRATER_FIRST_USE_DATE, -1);
            // -1 is the marker saveSettings writes for a null date, so that case leaves the date
            // null.
            if (firstUseDate != -1)
            {
                mFirstUseDate = new Date(firstUseDate);
            }
            
            mUseCount = settings.getLong(APPIRATER_USE_COUNT, 0);
            
            mSignificantEventCount = settings.getLong(APPIRATER_SIG_EVENT_COUNT, 0);
            mCurrentVersion = settings.getInt(APPIRATER_CURRENT_VERSION, 0);
            
            mRatedCurrentVersion = settings.getBoolean(APPIRATER_RATED_CURRENT_VERSION, false);
            
            mDeclinedToRate = settings.getBoolean(APPIRATER_DECLINED_TO_RATE, false);
        }
    }
    
    private void saveSettings()
    {
        Log.v("NativeToolkit", "[AndroidAppirater]: saveSettings, mContext = " + mContext);
        final SharedPreferences prefs = mContext.getSharedPreferences(APPIRATER_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        
        if (mFirstUseDate == null)
        {
            editor.putLong(APPIRATER_FIRST_USE_DATE, -1);
        }
        else
        {
            editor.putLong(APPIRATER_FIRST_USE_DATE, mFirstUseDate.getTime());
        }
        
        editor.putLong(APPIRATER_USE_COUNT, mUseCount);
        editor.putLong(APPIRATER_SIG_EVENT_COUNT, mSignificantEventCount);
        editor.putInt(APPIRATER_CURRENT_VERSION, mCurrentVersion);
        editor.putBoolean(APPIRATER_RATED_CURRENT_VERSION, mRatedCurrentVersion);
        editor.putBoolean(APPIRATER_DECLINED_TO_RATE, mDeclinedToRate);
        
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
    
    public void rateButtonHasBeenPressed()
    {
        Log.v("NativeToolkit", "[AndroidAppirater]: rateButtonHasBeenPressed mContext = " + mContext);
        // The flag is saved before the store is opened, so it stays set even if starting the
        // activity throws, for example when no app handles market URIs.
        mRatedCurrentVersion = true;
        saveSettings();
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + sAppName)));
    }
    
    public void remindLaterButtonHasBeenPressed()
    {
        Log.v("NativeToolkit", "[AndroidAppirater]: remindLaterButtonHasBeenPressed mContext = " + mContext);
        // Only the event count restarts; the day and launch conditions already met stay met, so
        // the prompt is due again once events reach their threshold anew.
        mSignificantEventCount = 0;
        
        saveSettings();
    }
    
    public void dismissButtonHasBeenPressed()
    {
        // Blocks the prompt until a version change clears the flag in one of the increment
        // methods.
        mDeclinedToRate = true;
        saveSettings();
    }
}
