// Stand-in for Unity's player (the engine is not rebuilt here): it holds the Activity that plays
// Unity's part and writes each message sent to a game object to the Android log under "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    /* Set by whoever plays Unity's part */
    public static Activity currentActivity;
    
    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        Log.i("Unity", gameObject + "." + methodName + "(\"" + message + "\")");
    }
}
