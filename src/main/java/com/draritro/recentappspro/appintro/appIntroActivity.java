/*
 * Runs a swipeable intro. A pager adapter builds each page from three parallel resource arrays of
 * icons, titles and hints. A page transformer slides and fades each page's text and icon as it
 * scrolls, and a page-change listener blends the background color between neighbouring pages and
 * swaps the skip and rate-us buttons. The transformer works through two helpers that do nothing
 * below Honeycomb or when animationDisabled is set. That flag is kept across recreation by writing
 * it to and reading it from the instance-state bundle, and onCreate wires the adapter, indicator,
 * buttons, transformer and listener once the content view is set.
 */
package com.draritro.recentappspro.appintro;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritro.recentappspro.AppUtils;
import com.draritro.recentappspro.R;
import com.draritro.recentappspro.myApplication;

public class appIntroActivity extends AppCompatActivity {
    // Animation
    private boolean animationDisabled = false;
    /**
     * Kept as fields because the page-change listener below updates both buttons on every page
     * selection.
     */
    TextView skipButton, rateUsButton;

    /**
     * Sets view opacity only when animation is enabled and the platform is Honeycomb or newer;
     * otherwise the view keeps whatever alpha it already had.
     */
    @SuppressWarnings("ConstantConditions")
    private void setAlphaCompat(View view, float alpha) {

        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) || animationDisabled) {
            return; // dont do anything when we dont do animation
        }
        view.setAlpha(alpha);
    }

    /**
     * Skips the call under the same two conditions as setAlphaCompat, so pages then slide with the
     * pager and nothing is offset.
     */
    @SuppressWarnings("ConstantConditions")
    private void setTranslationXCompat(View view, float translationX) {
        // dont do anything when we dont do animation or android version is too low
        // noinspection ConstantConditions
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) || animationDisabled) {
            return;
        }
        view.setTranslationX(translationX);
    }

    /**
     * custom adapter to show all intro pages
     */
    public class SlidePagerAdapter extends PagerAdapter {

        /**
         * Resource ids of three arrays read by position; the icon array sets the page count, so
         * the title and hint arrays need at least as many entries or instantiateItem throws an
         * index error.
         */
        private int iconArrayId;
        private int hintArrayId;
        private int titleArrayId;

        public SlidePagerAdapter(int iconArrayId, int titleArrayId, int hintArrayId) {
            super();
            this.iconArrayId = iconArrayId;
            this.titleArrayId = titleArrayId;
            this.hintArrayId = hintArrayId;
        }

        // page count
        @Override
        public int getCount() {
            // Reloads the array from resources on each call; the count equals the number of icon
            // entries.
            return getResources().getIntArray(iconArrayId).length;
        }

        // creates the page at the given position
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The typed array is recycled once the drawable is read by position, which must be
            // below the icon array length.
            TypedArray icons = getResources().obtainTypedArray(iconArrayId);
            Drawable icon = icons.getDrawable(position);
            icons.recycle();
            // The whole string arrays are loaded each time just to pick one entry.
            String title = getResources().getStringArray(titleArrayId)[position];
            String hint = getResources().getStringArray(hintArrayId)[position];
            // inflate item
            LayoutInflater layoutInflater = getLayoutInflater();
            // Inflated with attachToRoot false and added to the container by hand so that this
            // same view can be returned as the page key.
            View pager = layoutInflater.inflate(R.layout.viewpager_item, container, false);
            // set icon
            ImageView iconView = (ImageView) pager.findViewById(R.id.landing_img_slide);
            // set title
            TextView titleView = (TextView) pager.findViewById(R.id.landing_txt_title);
            // set hint
            TextView hintView = (TextView) pager.findViewById(R.id.landing_txt_hint);

            iconView.setImageDrawable(icon);
            titleView.setText(title);
            hintView.setText(hint);

            container.addView(pager);
            return pager;

        }

        // removes the page view
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem; the cast requires the root of
            // viewpager_item to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

        /**
         * Identity comparison is enough because instantiateItem returns the page view itself as
         * its key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Offsets each page against the pager's own scroll and moves its title and hint the other way,
     * fading them and the icon by distance from the centre.
     */
    public class SlideTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // assign all properties of a page
            int pageWidth = page.getWidth();
            View icon = page.findViewById(R.id.landing_img_slide);
            View hint = page.findViewById(R.id.landing_txt_hint);
            View title = page.findViewById(R.id.landing_txt_title);

            // position is the page's offset from the current page in page widths: 0 is centred, -1
            // fully off to the left, 1 fully off to the right; pages farther out are left
            // untouched.
            if (position < -1) { // more than one page to the left: nothing to do
            } else if (position <= 0) { // to the left, not more than one page (-1 <= x <= 0)

                // Example at position -0.5 on a 1000 px page: the page shifts +500 px against the
                // pager's leftward move, while title and hint shift -500 px and fade to alpha 0.5.
                setTranslationXCompat(page, -position * pageWidth);
                // Title is handled inside the hint check too, so both are expected to exist
                // together in the page layout.
                if (hint != null) {
                    setTranslationXCompat(hint, pageWidth * position);
                    setTranslationXCompat(title, pageWidth * position);
                    setAlphaCompat(hint, 1 + position); // fade the texts out
                    setAlphaCompat(title, 1 + position);
                }
                if (icon != null) {
                    setAlphaCompat(icon, 1 + position); // fade the icon out
                }
            } else if (position <= 1) { // To right not more than one (0 < x <= 1)

                // Mirror of the left case: at position 0.25 on a 1000 px page the page shifts -250
                // px, the texts +250 px, and icon, title and hint drop to alpha 0.75.
                setTranslationXCompat(page, -position * pageWidth);
                if (hint != null) {
                    setTranslationXCompat(hint, pageWidth * position);
                    setTranslationXCompat(title, pageWidth * position);
                    setAlphaCompat(hint, 1 - position);
                    setAlphaCompat(title, 1 - position);
                }
                if (icon != null) {
                    setAlphaCompat(icon, 1 - position);
                }
            }
        }
    }

    /**
     * InlinedApi is suppressed because the translucent-status constant is referenced, though the
     * flag is only applied on KitKat and newer.
     */
    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.intro_layout);

        // Set up the paging
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The three array ids must stay parallel: entry i of each array forms page i.
        pager.setAdapter(new SlidePagerAdapter(R.array.icons, R.array.titles, R.array.hints));

        // the indicator
        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // Bound to the same pager so the indicator follows the current page.
        pageIndicator.setViewPager(pager);

        skipButton = (TextView) findViewById(R.id.txtSkip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip, or Exit on page index 10, closes the intro.
                finish();
            }
        });
        rateUsButton = (TextView) findViewById(R.id.txtRateUs);
        rateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openPlayStore(myApplication.currentActivity);
            }
        });
        // set the actual behavior
        pager.setPageTransformer(true, new SlideTransformer());
        // set listener for changing the background colors

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Resets both buttons to the default state, then sets them again from the position:
            // only index 10 shows the rate-us button and relabels skip to exit; any other index
            // gets the defaults.
            @Override
            public void onPageSelected(int position) {
                rateUsButton.setVisibility(View.GONE);
                skipButton.setText(getResources().getString(R.string.skip));

                if (position == 10) {
                    rateUsButton.setVisibility(View.VISIBLE);
                    skipButton.setText(getResources().getString(R.string.txt_Exit));
                } else {
                    rateUsButton.setVisibility(View.GONE);
                    skipButton.setText(getResources().getString(R.string.skip));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // Runs on every scroll frame, blending the color for the page at position toward the
            // next one by positionOffset. Modulo wraps through landing_bg, so more pages than
            // colors reuse colors from the start, and landing_bg must not be empty or the modulo
            // throws. Example with four colors, position 5 and offset 0.3: start index 1, end
            // index 2, blended 30% of the way to the end color.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                View backgroundView = findViewById(R.id.landing_backgrond);
                // get colors
                int[] colorList = getResources().getIntArray(R.array.landing_bg);

                // create argb evaluator
                ColorEvaluator evaluator = new ColorEvaluator();

                // calculate new argb value
                evaluator.setStartColor(colorList[position % colorList.length])
                        .setEndColor(colorList[(position + 1) % colorList.length])
                        .setFraction(positionOffset);
                // A new evaluator is built each frame, so no blending state carries over between
                // calls.
                int newStartColor = evaluator.getColor();

                // apply it to background
                backgroundView.setBackgroundColor(newStartColor);
            }
        });
    }

    /**
     * Reads animationDisabled under the same key onSaveInstanceState writes; without the key it
     * falls back to false, leaving animation on.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            animationDisabled = savedInstanceState.getBoolean("SliderAnimationSavingState", false);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("SliderAnimationSavingState", animationDisabled);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

}
