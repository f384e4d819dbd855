// Stand-in for the Facebook SDK's like button (it needs Facebook's servers): a Button showing
// "Like" that opens the object's address for a result, so the Activity's onActivityResult runs
// when it comes back.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;

public class LikeView extends Button
{
    public enum ObjectType { PAGE }
    
    private String objectId;
    
    public LikeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setText("Like");
    }
    
    public void setObjectIdAndType(String objectId, ObjectType objectType)
    {
        this.objectId = objectId;
    }
    
    @Override
    public boolean performClick()
    {
        ((Activity) getContext()).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(objectId)), 0);
        return super.performClick();
    }
}
