// Stand-in for LoadingDots (com.eyalbira.loadingdots, an animated "loading" dots view the registry does not serve).
package com.eyalbira.loadingdots;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Three dots in text, without the animation. */
public class LoadingDots extends TextView {

    public LoadingDots(Context context) {
        this(context, null);
    }

    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("\u2022\u2022\u2022");
    }
}
