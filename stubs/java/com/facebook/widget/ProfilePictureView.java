// Stand-in for Facebook SDK 3's ProfilePictureView: shows the picture of a profile id. With no
// picture service, the picture is a 96dp square of a plain colour worked out from the id (none
// when no id); "cropped" fills the view with it, otherwise it is fitted inside.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProfilePictureView extends ImageView {

    private static final int PICTURE_SIZE_DP = 96;

    public ProfilePictureView(Context context) {
        this(context, null);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setCropped(boolean cropped) {
        setScaleType(cropped ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }

    public void setProfileId(String profileId) {
        setContentDescription(profileId);
        if (profileId == null) {
            setImageDrawable(null);
            return;
        }
        float hue = (profileId.hashCode() & 0x7fffffff) % 360;
        GradientDrawable picture = new GradientDrawable();
        picture.setColor(Color.HSVToColor(new float[] {hue, 0.5f, 0.8f}));
        int size = Math.round(PICTURE_SIZE_DP * getResources().getDisplayMetrics().density);
        picture.setSize(size, size);
        setImageDrawable(picture);
    }
}
