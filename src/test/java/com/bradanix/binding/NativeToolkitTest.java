/*
 * Drives NativeToolkit under Robolectric with a freshly built Activity as
 * UnityPlayer.currentActivity. Results are read back from the "apprater" SharedPreferences, the
 * Activities that get started, the AlertDialogs that are shown, and the "Unity" log entries that
 * UnityPlayer.UnitySendMessage writes. Every test first runs startAsUnity, which must set
 * currentActivity before initialize. The test expects a launch count of 1 right after initialize,
 * so initialize already writes to that Activity's preferences. Idling the main looper after
 * showing or tapping an alert runs queued main-thread work before the assertions look.
 */
package com.bradanix.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bradanix.facebook.FacebookView;
import com.heyzap.R;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric resets application state between tests, so each test starts with empty preferences
 * and a launch count it can predict.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeToolkitTest
{
    private Activity activity;
    private NativeToolkit toolkit;
    
    @Before
    public void startAsUnity()
    {
        // setup() drives the Activity through create, start and resume, so dialogs can attach to
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        toolkit = new NativeToolkit();
        // "Game" is the game object name that later tests expect as the prefix of each Unity
        // message and as the FacebookView extra.
        toolkit.initialize("Game");
    }
    
    private SharedPreferences prefs()
    {
        // If NativeToolkit used a different store name, every getter below would return its
        // default, such as -1.
        return activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }
    
    private String lastUnityMessage()
    {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // Returns null when nothing was logged, otherwise the newest entry, shaped as
        // Game.Method("message").
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }
    
    @Test
    public void initializeCountsLaunchesAndRestartsOnANewVersion()
    {
        // The default of -1 tells a missing key apart from a real count of 0.
        assertEquals(1, prefs().getLong("launch_count", -1));
        // A second instance and initialize stand for a second launch, so the count goes from 1 to
        // 2.
        new NativeToolkit().initialize("Game");
        assertEquals(2, prefs().getLong("launch_count", -1));
        
        toolkit.appiRaterIncrementSignificantEventCount();
        toolkit.appiRaterDismissButtonHasBeenPressed();
        // A stored version of 99 differs from the current one, so the next initialize is expected
        // to reset every counter and store version 1.
        prefs().edit().putInt("APPIRATER_CURRENT_VERSION", 99).commit();
        new NativeToolkit().initialize("Game");
        assertEquals(1, prefs().getLong("launch_count", -1));
        assertEquals(0, prefs().getLong("event_count", -1));
        assertFalse(prefs().getBoolean("dontshowagain", true));
        assertEquals(1, prefs().getInt("APPIRATER_CURRENT_VERSION", -1));
    }
    
    @Test
    public void ratingPromptFollowsItsButtons()
    {
        assertTrue(toolkit.appiRaterRatingConditionsHaveBeenMet());
        toolkit.appiRaterIncrementSignificantEventCount();
        toolkit.appiRaterIncrementSignificantEventCount();
        assertEquals(2, prefs().getLong("event_count", -1));
        // Remind-later is expected to zero the event count, here from 2 to 0.
        toolkit.appiRaterRemindLaterButtonHasBeenPressed();
        assertEquals(0, prefs().getLong("event_count", -1));
        
        toolkit.appiRaterDismissButtonHasBeenPressed();
        assertFalse(toolkit.appiRaterRatingConditionsHaveBeenMet());
        // A new instance shows the dismissal is kept in preferences, not in the instance.
        NativeToolkit nextLaunch = new NativeToolkit();
        nextLaunch.initialize("Game");
        assertFalse(nextLaunch.appiRaterRatingConditionsHaveBeenMet());
        
        nextLaunch.appiRaterRateButtonHasBeenPressed();
        assertTrue(prefs().getBoolean("APPIRATER_RATED_CURRENT_VERSION", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.app", store.getDataString());
        // Clearing dontshowagain leaves only the rated flag, so the false result below must come
        // from that flag alone.
        prefs().edit().putBoolean("dontshowagain", false).commit();
        NativeToolkit afterRating = new NativeToolkit();
        afterRating.initialize("Game");
        assertFalse(afterRating.appiRaterRatingConditionsHaveBeenMet());
    }
    
    private AlertDialog showAlert(String... buttons)
    {
        toolkit.showAlertWithTitleMessageAndButtons(activity, "Title", "Message", buttons);
        shadowOf(Looper.getMainLooper()).idle();
        // This returns null when no dialog was created in this test, which is what the
        // empty-buttons case relies on.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
    
    private void tap(AlertDialog dialog, int which)
    {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
    
    @Test
    public void alertShowsEveryButtonAndReportsTheTappedIndex()
    {
        // With zero buttons no dialog is expected at all.
        assertNull(showAlert());
        
        AlertDialog dialog = showAlert("Yes", "No");
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        tap(dialog, AlertDialog.BUTTON_POSITIVE);
        // The positive button maps to index 0, and the negative button to index 1 below.
        assertEquals("Game.AlertViewClickedButtonAtIndex(\"0\")", lastUnityMessage());
        assertFalse(dialog.isShowing());
        // A fresh dialog is needed because the tap above dismissed the first one.
        tap(showAlert("Yes", "No"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Game.AlertViewClickedButtonAtIndex(\"1\")", lastUnityMessage());
        
        dialog = showAlert("OK");
        // With one button only the positive slot is visible, and the negative slot is GONE.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }
    
    @Test
    public void deviceFacts()
    {
        assertEquals("1.0", toolkit.getBuildVersion());
        assertEquals(Build.VERSION.SDK_INT, toolkit.getOperatingSystemVersion());
        assertFalse(toolkit.deviceTypeIsTablet());
        
        // Qualifiers only affect Activities built afterwards, so a new currentActivity is set, and
        // the toolkit is expected to read it at call time.
        RuntimeEnvironment.setQualifiers("large");
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(toolkit.deviceTypeIsTablet());
    }
    
    @Test
    public void facebookPageShowsBothTextsAndReportsItsDismissal()
    {
        toolkit.openFacebookLikeWebPage("Like our page", "Thank you");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookView.class.getName(), started.getComponent().getClassName());
        assertEquals("Game", started.getStringExtra(FacebookView.GameObjectNameKey));
        
        FacebookView page = Robolectric.buildActivity(FacebookView.class, started).setup().get();
        TextView message = page.findViewById(R.id.like_message);
        assertEquals("Like our page", message.getText().toString());
        
        // The like button opens its target for a result, and receiveResult then returns RESULT_OK
        // to the page.
        page.findViewById(R.id.like_view).performClick();
        ShadowActivity.IntentForResult like = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, like.intent.getAction());
        shadowOf(page).receiveResult(like.intent, Activity.RESULT_OK, null);
        assertEquals("Thank you", message.getText().toString());
        
        page.findViewById(R.id.close).performClick();
        // Closing is expected to send an empty message and finish the page.
        assertEquals("Game.OnFacebookLikePageDismissed(\"\")", lastUnityMessage());
        assertTrue(page.isFinishing());
    }
}
