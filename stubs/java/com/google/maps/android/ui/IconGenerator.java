// Stand-in for android-maps-utils' IconGenerator (the library needs the real map SDK): draws a view into a marker bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The content is a text view until setContentView replaces it; the background is a plain colour. */
public class IconGenerator {
    private final FrameLayout mContainer;
    private TextView mTextView;

    public IconGenerator(Context context) {
        mContainer = new FrameLayout(context);
        mContainer.setBackgroundColor(0xffffffff);
        TextView textView = new TextView(context);
        textView.setTextColor(0xff000000);
        textView.setPadding(12, 6, 12, 6);
        setContentView(textView);
    }

    public void setContentView(View contentView) {
        mContainer.removeAllViews();
        mContainer.addView(contentView);
        mTextView = contentView instanceof TextView ? (TextView) contentView : null;
    }

    public void setBackground(Drawable background) {
        mContainer.setBackground(background);
    }

    public void setColor(int color) {
        mContainer.setBackgroundColor(color);
    }

    /** Writes text into the content when it is a text view, then draws it. */
    public Bitmap makeIcon(CharSequence text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
        return makeIcon();
    }

    /** Draws the content at its own measured size (at least 1 x 1 px). */
    public Bitmap makeIcon() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mContainer.measure(unspecified, unspecified);
        int width = Math.max(1, mContainer.getMeasuredWidth());
        int height = Math.max(1, mContainer.getMeasuredHeight());
        mContainer.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mContainer.draw(new Canvas(bitmap));
        return bitmap;
    }
}
