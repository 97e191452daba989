/*
 * Stand-in for com.github.paolorotolo.appintro.AppIntroFragment (AppIntro 4.2, which is not
 * served): one slide, built in code, showing its title, image (none for 0) and description on its
 * background colour.
 */
package com.github.paolorotolo.appintro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.paolorotolo.appintro.model.SliderPage;

public class AppIntroFragment extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESC = "desc";
    private static final String ARG_DRAWABLE = "drawable";
    private static final String ARG_BG_COLOR = "bg_color";

    /**
     * The page goes into the arguments, so a slide that the fragment manager makes again keeps it.
     */
    public static AppIntroFragment newInstance(SliderPage sliderPage) {
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, sliderPage.getTitle());
        args.putCharSequence(ARG_DESC, sliderPage.getDescription());
        args.putInt(ARG_DRAWABLE, sliderPage.getImageDrawable());
        args.putInt(ARG_BG_COLOR, sliderPage.getBgColor());
        AppIntroFragment slide = new AppIntroFragment();
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Bundle args = getArguments();
        // The slide is built in code with fixed text sizes, unlike AppIntro, which inflates its
        // own slide layout.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout slide = new LinearLayout(context);
        slide.setOrientation(LinearLayout.VERTICAL);
        slide.setGravity(Gravity.CENTER);
        slide.setPadding(padding, padding, padding, padding);
        slide.setBackgroundColor(args.getInt(ARG_BG_COLOR));

        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(24);
        title.setText(args.getCharSequence(ARG_TITLE));
        slide.addView(title);

        int drawable = args.getInt(ARG_DRAWABLE);
        if (drawable != 0) {
            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setImageResource(drawable);
            slide.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f));
        }

        TextView description = new TextView(context);
        description.setGravity(Gravity.CENTER);
        description.setTextSize(16);
        description.setText(args.getCharSequence(ARG_DESC));
        slide.addView(description);
        return slide;
    }
}
