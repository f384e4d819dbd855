/*
 * Shows a like button for a page, a message from the launch intent over a translucent white
 * backdrop, and a close button. Closing tells the Unity game object named in the intent that the
 * page was dismissed, then finishes the activity. When an activity result comes back, the message
 * changes to the second text from the intent.
 */
package com.bradanix.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.share.widget.LikeView;
import com.heyzap.R;
import com.unity3d.player.UnityPlayer;

public class FacebookView extends Activity{
	
	/**
	 * Intent extra keys: the launcher supplies the first message, the second message and the
	 * target game object name.
	 */
	public static String LikeMessageFirstKey = "LikeMessageFirst";
	public static String LikeMessageSecondKey = "LikeMessageSecond";
	public static String GameObjectNameKey = "GameObjectName";
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_facebook_view);
		
		TextView likeMessage = findViewById(R.id.like_message);
		likeMessage.setText(getIntent().getStringExtra(LikeMessageFirstKey));
		likeMessage.setTextColor(Color.BLACK);
		
		Button closeButton = findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	        	// The game object name is read again from the intent at click time; the empty
	        	// string is the message argument.
	        	UnityPlayer.UnitySendMessage(getIntent().getStringExtra(GameObjectNameKey), "OnFacebookLikePageDismissed", "");
	        	
	        	finish();
	        }
	    });
		
		LikeView likeView = findViewById(R.id.like_view);
		likeView.setObjectIdAndType(
			    "https://www.facebook.com/pages/Example-Page/1000000000000000",
			    LikeView.ObjectType.PAGE);
		
		View messageBackground = findViewById(R.id.message_background);
		// Alpha 180 of 255 makes the white about 70% opaque, so the content behind stays faintly
		// visible.
		messageBackground.setBackgroundColor(Color.argb(180, 255, 255, 255));
		// Extends the backdrop 25 pixels to the left of and above the message, which the layout aligns
		// it to. Margins, unlike bounds set before the first layout, hold through every layout pass.
		ViewGroup.MarginLayoutParams backgroundMargins = (ViewGroup.MarginLayoutParams) messageBackground.getLayoutParams();
		backgroundMargins.leftMargin = -25;
		backgroundMargins.topMargin = -25;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("Facebook", "onActivityResult requestCode "+requestCode+" resultCode "+resultCode);
		
		TextView likeMessage = findViewById(R.id.like_message);
		// Every result, whatever its request or result code, swaps in the second message.
		if(null != likeMessage)
		{
			likeMessage.setText(getIntent().getStringExtra(LikeMessageSecondKey));
		}
	}
}
