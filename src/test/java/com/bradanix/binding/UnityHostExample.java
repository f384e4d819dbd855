/*
 * Plays one scripted session the way a Unity game would: it sets up the host Activity, initializes
 * NativeToolkit, then queries device facts, answers an alert, counts an event and walks the
 * Facebook like page. Each step prints what it got, and ShadowLog.stream echoes each Unity message
 * to standard output. Nothing is asserted, so the run fails only if a call throws.
 */
package com.bradanix.binding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bradanix.facebook.FacebookView;
import com.heyzap.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part on Robolectric, the Android host here: Unity's player is the Activity, and a
 * game's scripts call NativeToolkit. Start it with mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    @Test
    public void playUnity()
    {
        // Streaming the log makes each UnitySendMessage line appear in order among the printed
        // lines.
        ShadowLog.stream = System.out;
        // This must come before initialize, which uses currentActivity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        
        NativeToolkit toolkit = new NativeToolkit();
        toolkit.initialize("GameController");
        System.out.println("getBuildVersion: " + toolkit.getBuildVersion());
        System.out.println("getOperatingSystemVersion: " + toolkit.getOperatingSystemVersion());
        System.out.println("deviceTypeIsTablet: " + toolkit.deviceTypeIsTablet());
        // The quotes make an empty or blank value visible.
        System.out.println("getIDFA: \"" + toolkit.getIDFA() + "\"");
        
        toolkit.showAlertWithTitleMessageAndButtons(UnityPlayer.currentActivity, "Save", "Save the game?", new String[] {"Yes", "No"});
        // Idling lets the dialog be created before getLatestAlertDialog looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("The player taps \"No\"");
        // "No" sits on the negative button, so the logged index should be 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        
        toolkit.appiRaterIncrementSignificantEventCount();
        System.out.println("appiRaterRatingConditionsHaveBeenMet: " + toolkit.appiRaterRatingConditionsHaveBeenMet());
        // Remind-later zeroes the event count that was just raised to 1.
        toolkit.appiRaterRemindLaterButtonHasBeenPressed();
        
        toolkit.openFacebookLikeWebPage("Like our page!", "Thank you!");
        Intent started = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        FacebookView page = Robolectric.buildActivity(FacebookView.class, started).setup().get();
        TextView message = page.findViewById(R.id.like_message);
        System.out.println("Facebook page says: " + message.getText());
        System.out.println("The player taps \"Like\"");
        page.findViewById(R.id.like_view).performClick();
        ShadowActivity.IntentForResult like = shadowOf(page).getNextStartedActivityForResult();
        System.out.println("Opened " + like.intent.getDataString());
        // Returning RESULT_OK runs the page's onActivityResult, which swaps in the thank-you text
        // printed next.
        shadowOf(page).receiveResult(like.intent, Activity.RESULT_OK, null);
        System.out.println("Facebook page says: " + message.getText());
        System.out.println("The player taps \"Close\"");
        // Close sends GameController.OnFacebookLikePageDismissed with an empty message to the log.
        page.findViewById(R.id.close).performClick();
    }
}
