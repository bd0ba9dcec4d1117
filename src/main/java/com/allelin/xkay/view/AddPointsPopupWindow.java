/*
 * Builds a self-sizing popup around a single large TextView. Callers pass the text and a colour
 * resource id, then show the popup themselves; the sign-in test reads this TextView back as the
 * popup's content view.
 */
package com.allelin.xkay.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup that shows a short text, such as the points just earned, in the given colour. A touch
 * outside it closes it.
 */
public class AddPointsPopupWindow extends PopupWindow {

    public AddPointsPopupWindow(Context context, String text, int colorRes) {
        super(context);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(24);
        // colorRes must be a colour resource id, not a colour value, since it is resolved through
        // the resources.
        textView.setTextColor(context.getResources().getColor(colorRes));
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // Being focusable also lets the back key close the popup.
        setFocusable(true);
    }
}
