/*
 * Builds the views for a removable label: a two-line white TextView, a circular cancel image, and
 * a horizontal rounded layout that holds the label followed by the button. Each method builds from
 * the Context it is given. The text size is chosen from the physical screen diagonal, so the
 * Context passed to createLabel has to be an Activity.
 */
package com.elrelia.loc.locfly.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.elrelia.loc.locfly.R;

/**
 * Custom Label (Text Bubble) View Factory
 */
public class LabelViewFactory {
    Context context;
    public LabelViewFactory(Context context){
        this.context = context;
    }

    /**
     * computeTextSize
     * Compute size based on screen resolution(dpi) and screen size(inches)
     */
    private int computeTextSize(Context context){
        DisplayMetrics dm = new DisplayMetrics();
        int size;
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each axis in inches is pixels divided by dpi, and the diagonal follows from Pythagoras.
        // For example, 1080 by 1920 px at 420 dpi gives about 2.57 and 4.57 inches, a diagonal of
        // about 5.24, and a size of 14.
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);

        // small screen
        if (screenInches < 5)
            size = 13;
        // medium screen
        else if(screenInches < 7.5 && screenInches > 5)
            size = 14;
        // large screen
        else
            size = 17;
        // A diagonal of exactly 5 fails both the first and the second test, so it gets 17.
        return size;

    }

    /**
     * cancel button for delete items
     *
     * @return button
     */
    public de.hdodenhof.circleimageview.CircleImageView createCancelButton(Context context){
        // All margins are raw pixels, 3 on each side, with no dp conversion.
        LayoutParams bParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bParams.gravity = Gravity.CENTER_VERTICAL;
        bParams.bottomMargin = 3;
        bParams.leftMargin = 3;
        bParams.rightMargin = 3;
        bParams.topMargin = 3;

        de.hdodenhof.circleimageview.CircleImageView button = new de.hdodenhof.circleimageview.CircleImageView(context);
        button.setLayoutParams(bParams);
        button.setImageResource(R.drawable.ic_cancel_white);
        return button;
    }

    /**
     * create item layout for rounded background
     *
     * @return layout
     */

    public LinearLayout createItemLayout(Context context, TextView labelView, de.hdodenhof.circleimageview.CircleImageView deleteButton){
        // Weight 1 lets several item layouts share the spare width of a horizontal parent equally.
        // The label is added before the button, so the cancel icon comes after the text.
        LayoutParams itemParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 1f);
        LinearLayout objectLayout = new LinearLayout(context);
        itemParams.gravity = Gravity.CENTER_VERTICAL;
        objectLayout.setLayoutParams(itemParams);
        objectLayout.setPadding(5,5,5,5);
        objectLayout.setOrientation(LinearLayout.HORIZONTAL);
        objectLayout.setBackground(context.getResources().getDrawable(R.drawable.rounded_layout));
        objectLayout.addView(labelView);
        objectLayout.addView(deleteButton);
        return objectLayout;
    }

    /**
     * create Label
     *
     * @return TextView(label)
     */
    public TextView createLabel(Context context, String addr){
        // The width is a fixed 100 pixels. Because both lines and max lines are 2, short text
        // still takes two lines of height and longer text is cut off.
        LayoutParams layoutParams = new LayoutParams(100, LayoutParams.WRAP_CONTENT);
        TextView labelTextView;

        labelTextView = new TextView(context);
        layoutParams.bottomMargin = 3;
        layoutParams.leftMargin = 3;
        layoutParams.rightMargin = 3;
        layoutParams.topMargin = 3;
        labelTextView.setLayoutParams(layoutParams);
        // A plain number passed to setTextSize is in sp, so the sizes 13, 14 and 17 also scale
        // with the user's font setting.
        labelTextView.setTextSize(computeTextSize(context));
        labelTextView.setTextColor(Color.parseColor("#ffffff"));
        labelTextView.setText(addr);
        labelTextView.setGravity(Gravity.CENTER_VERTICAL);
        labelTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        labelTextView.setLines(2);
        labelTextView.setMaxLines(2);
        return labelTextView;
    }
}
