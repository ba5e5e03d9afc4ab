/*
 * Shows a seven-page swipeable startup guide in portrait. The guide records that it has been shown
 * once the last page is reached, then fades out and closes itself. The skip button jumps straight
 * to the last page, while the cancel button closes the guide without recording anything.
 */
package jp.co.galrotra.daction360s.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.view.CustomPagerAdapter;

public class StartUpGuideActivity extends Activity implements View.OnClickListener {

    private ViewPager viewPager;
    private ImageView cancelButton;
    private TextView skipButton;

    /**
     * Pages are indexed 0 to 6, so 6 is the index of the last of the seven layouts, not a count.
     */
    private static int MAX_PAGE_COUNT = 6;

    /**
     * Keeps the fade-out from starting more than once, because onPageScrolled fires repeatedly
     * while on the last page.
     */
    private boolean didStartGuideFadeOut = false;

    @Override
    public void onClick(View v) {
    switch (v.getId()) {
            case R.id.skip_button:
                // Smooth-scrolls to the last page, which triggers the same completion path as
                // swiping there by hand.
                viewPager.setCurrentItem(MAX_PAGE_COUNT, true);
                break;
            case R.id.cancel_button:
                // Closes without setting the DidDisplayStartupGuide preference.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up_guide);

        this.cancelButton = findViewById(R.id.cancel_button);
        this.cancelButton.setOnClickListener(this);
        this.skipButton = findViewById(R.id.skip_button);
        this.skipButton.setOnClickListener(this);

        List<Integer> pagerImageIdArray = new ArrayList<>(Arrays.asList(R.layout.page_start_up_guide_1,
                R.layout.page_start_up_guide_2, R.layout.page_start_up_guide_3, R.layout.page_start_up_guide_4,
                R.layout.page_start_up_guide_5, R.layout.page_start_up_guide_6, R.layout.page_start_up_guide_7));
        CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(this, pagerImageIdArray, null);

        this.viewPager = findViewById(R.id.view_pager);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The skip button is hidden whenever the scroll position is the last page and
                // shown again on any other.
                if (position == MAX_PAGE_COUNT) {
                    StartUpGuideActivity.this.skipButton.setVisibility(View.INVISIBLE);
                } else {
                    StartUpGuideActivity.this.skipButton.setVisibility(View.VISIBLE);
                }

                // On first reaching the last page, the pager is disabled and the shown flag is
                // saved. The pager then fades from opaque to transparent over 500 ms after a 3000
                // ms delay, so the last page stays visible for 3 s.
                if (position == MAX_PAGE_COUNT && !didStartGuideFadeOut) {
                    didStartGuideFadeOut = true;
                    viewPager.setEnabled(false);
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    edit.putBoolean("DidDisplayStartupGuide", true);
                    edit.apply();

                    PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
                    ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(viewPager, alpha);

                    animation.setDuration(500);
                    animation.setStartDelay(3000);
                    animation.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {}

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Hidden before finishing so it does not reappear at full alpha, and
                            // the activity closes with a fade transition.
                            viewPager.setVisibility(View.INVISIBLE);
                            finish();
                            overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {}

                        @Override
                        public void onAnimationRepeat(Animator animator) {}
                    });

                    animation.start();
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // The adapter is set after the listener, so scroll callbacks from the first layout are
        // already handled.
        this.viewPager.setAdapter(customPagerAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on each resume, which keeps the guide in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
