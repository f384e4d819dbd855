/*
 * Exposes device queries, alert dialogs, the rating-prompt logic and a Facebook like page to the
 * Unity side. User actions are reported back with UnitySendMessage to the game object named in
 * initialize. initialize must be called first, because it stores that name and creates the
 * AndroidAppiRater that every appiRater method forwards to. Most calls use
 * UnityPlayer.currentActivity as their context, but the alert uses the context passed in.
 */
package com.bradanix.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.bradanix.facebook.FacebookView;
import com.unity3d.player.UnityPlayer;

public class NativeToolkit
{
    /* Name of the Unity game object that receives callbacks from android */
    private String callbackObjectName;
    
    /**
     * Hold the most recent dialog and builder; each alert call replaces them.
     */
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;
    
    private AndroidAppiRater androidAppiRater;
    
    
    //used by unity to initialize.
    public void initialize(String gameObject) {
        callbackObjectName = gameObject;
        Log.v("NativeToolkit", "[NativeTooking.initialize]: gameObject = " + gameObject);
        
        androidAppiRater = new AndroidAppiRater();
        // With all three thresholds at 0, the day and count tests pass at once (0 < 0 is false),
        // so the rating check returns true unless this version has been rated or the prompt
        // declined.
        androidAppiRater.init("com.example.app", 0, 0, 0, UnityPlayer.currentActivity);
    }
    
    
    /**
     * A click sends AlertViewClickedButtonAtIndex with "0" or "1" to the callback object, and
     * buttons past the second are ignored. context must be an Activity, or the cast below throws
     * ClassCastException.
     */
    public void showAlertWithTitleMessageAndButtons(Context context, String title, String msg, String[] buttons)
    {
        Log.v("NativeToolkit", "showAlertWithTitleMessageAndButtons");
        
        // buttons[0] becomes the positive button and buttons[1] the negative one. An empty array
        // shows nothing.
        int iNumberOfButtons = buttons.length;
        
        if (iNumberOfButtons >= 1)
        {
            alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(msg);
            // Not cancelable, so back or an outside touch cannot close the dialog without a
            // button, and therefore without a callback.
            alertDialogBuilder.setCancelable(false);
            
            alertDialogBuilder.setPositiveButton(buttons[0], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                // unity callback
                    UnityPlayer.UnitySendMessage(callbackObjectName, "AlertViewClickedButtonAtIndex", "0");
                }
            });
            
            if (iNumberOfButtons > 1)
            {
                alertDialogBuilder.setNegativeButton(buttons[1], new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // callback to unity
                        UnityPlayer.UnitySendMessage(callbackObjectName, "AlertViewClickedButtonAtIndex", "1");
                        dialog.cancel();
                    }
                });
            }
            
            // Each runnable keeps its own builder, so a later alert cannot replace this one.
            final AlertDialog.Builder builder = alertDialogBuilder;
            ((Activity)context).runOnUiThread(new Runnable() {
                public void run() {
                    // Dialogs must be created and shown on the UI thread, which lets this method
                    // be called from other threads.
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        }
    }

    
    /**
     * Each appiRater method throws NullPointerException if initialize has not run, since
     * androidAppiRater is created only there.
     */
    public void appiRaterRateButtonHasBeenPressed()
    {
        Log.v("NativeToolkit", "appiRaterRateButtonHasBeenPressed");
        androidAppiRater.rateButtonHasBeenPressed();
    }
    
    
    public void appiRaterRemindLaterButtonHasBeenPressed()
    {
        Log.v("NativeToolkit", "appiRaterRemindLaterButtonHasBeenPressed");
        androidAppiRater.remindLaterButtonHasBeenPressed();
    }
    
    
    public void appiRaterDismissButtonHasBeenPressed()
    {
        Log.v("NativeToolkit", "appiRaterDismissButtonHasBeenPressed");
        androidAppiRater.dismissButtonHasBeenPressed();
    }
    
    
    public void appiRaterIncrementSignificantEventCount()
    {
        Log.v("NativeToolkit", "appiRaterIncrementSignificantEventCount");
        androidAppiRater.incrementSignificantEventCount();
    }
    
    
    /**
     * True when the rater's day, launch and event thresholds are met and the prompt has been
     * neither declined nor answered by rating for this version code.
     */
    public boolean appiRaterRatingConditionsHaveBeenMet()
    {
        Log.v("NativeToolkit", "appiRaterRatingConditionsHaveBeenMet");
        return androidAppiRater.ratingConditionsHaveBeenMet();
    }
    
    
    public String getBuildVersion()
    {
        // Returns the running package's versionName, or an empty string when the lookup throws.
        String packageName = UnityPlayer.currentActivity.getPackageName();
        PackageInfo pInfo = null;
        try {
            pInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(packageName, 0);
        }
        catch (Exception e) {
            Log.v("NativeToolkit", "getBuildVersion error message " + e.getMessage());
        }
        
        final String version = (pInfo != null) ? pInfo.versionName : "";
        Log.v("NativeToolkit", "getBuildVersion version " + version);
        return version;
    }

    
    public int getOperatingSystemVersion()
    {
        // The device's API level, such as 21 for Android 5.0.
        return Build.VERSION.SDK_INT;
    }
    
    
    public boolean deviceTypeIsTablet()
    {
        int screenLayout = UnityPlayer.currentActivity.getResources().getConfiguration().screenLayout;
        // Masks out the size bits of screenLayout; LARGE and XLARGE count as tablets, e.g. XLARGE
        // (4) >= LARGE (3) gives true while NORMAL (2) gives false.
        boolean isTablet = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        Log.v("NativeToolkit", "deviceTypeIsTablet isTablet " + isTablet);
        return isTablet;
    }
    
    
    public void openFacebookLikeWebPage(String firstPageText, String secondPageText)
    {
        Log.v("NativeToolkit", "openFacebookLikeWebPage firstPageText " + firstPageText + " secondPageText " + secondPageText);
        
        // Both texts and the callback object name travel as extras under FacebookView's keys; the
        // name is null if initialize has not run.
        Intent intent = new Intent(UnityPlayer.currentActivity, FacebookView.class);
        intent.putExtra(FacebookView.LikeMessageFirstKey, firstPageText);
        intent.putExtra(FacebookView.LikeMessageSecondKey, secondPageText);
        intent.putExtra(FacebookView.GameObjectNameKey, callbackObjectName);
        UnityPlayer.currentActivity.startActivity(intent);
    }
    
    
    public String getIDFA()
    {
        Log.v("NativeToolkit", "getIDFA");
        return "";
    }
}
