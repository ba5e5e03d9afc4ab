/*
 * Lets the user pick a speed unit (km/h or mph) and one of three date formats, and marks the
 * current choice of each. A tap on a row saves that choice's integer under "SelectedFormatSpeed"
 * or "SelectedFormatDate" through CMDataSaveUtil, then updateDisplay reads both keys back. The
 * selected row is disabled and shows its arrow. Back or cancel removes the fragment and then calls
 * the target fragment's onResume. The stateSaved flag blocks that removal between
 * onSaveInstanceState and the next onResume.
 */
package jp.co.galrotra.daction360s.activity.help;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.enums.FormatDate;
import jp.co.galrotra.daction360s.activity.enums.FormatSpeed;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.view.CMFrameLayout;

public class AppDisplayFormatFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = AppDisplayFormatFragment.class.getSimpleName();

    private MainActivity mainActivity;
    /**
     * Assigned only at the end of onCreateView, and updateDisplay dereferences it, so
     * updateDisplay must not run before the view exists.
     */
    private View         rootView;
    public void finishFragment() {
        // stateSaved is true from onSaveInstanceState until the next onResume, and committing a
        // transaction in that window throws IllegalStateException. The request is silently ignored
        // instead.
        if (stateSaved == true) return;

        // The slide-out exit animation is attached only on API 23 and above; older devices remove
        // the fragment with no animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Slide slideFade = new Slide();
            slideFade.setSlideEdge(Gravity.END);
            slideFade.setDuration(300);

            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(slideFade);

            setExitTransition(transitionSet);
        }
        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(this);
        // Runs once the removal is committed and directly calls onResume on the fragment set with
        // setTargetFragment, so it can re-run its resume logic with the saved formats.
        fragmentTransaction.runOnCommit(new Runnable() {
            @Override
            public void run() {
                if (getTargetFragment() != null) {
                    getTargetFragment().onResume();
                }
            }
        });
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {

        // Speed and date use separate keys, so choosing a date leaves the saved speed untouched.
        // An id not listed here saves nothing but still refreshes the display.
        switch (v.getId()) {

            case R.id.layout_app_display_format_speed_km_h:
                CMDataSaveUtil.saveInteger(mainActivity, "SelectedFormatSpeed", FormatSpeed.KMH.getInt());
                break;

            case R.id.layout_app_display_format_speed_mph:
                CMDataSaveUtil.saveInteger(mainActivity, "SelectedFormatSpeed", FormatSpeed.MPH.getInt());
                break;

            case R.id.layout_app_display_format_date_year_month_day:
                CMDataSaveUtil.saveInteger(mainActivity, "SelectedFormatDate", FormatDate.YYYYMMDD.getInt());
                break;

            case R.id.layout_app_display_format_date_month_day_year:
                CMDataSaveUtil.saveInteger(mainActivity, "SelectedFormatDate", FormatDate.MMDDYYYY.getInt());
                break;

            case R.id.layout_app_display_format_date_day_month_year:
                CMDataSaveUtil.saveInteger(mainActivity, "SelectedFormatDate", FormatDate.DDMMYYYY.getInt());
                break;
        }

        // Refreshes at once so the tapped row becomes the disabled, arrow-marked one without
        // waiting for a resume.
        updateDisplay();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The host must be a MainActivity or this cast throws ClassCastException. It is set here
        // because onCreateView already needs mainActivity.
        mainActivity = (MainActivity)getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_app_display_format, container, false);

        // The root must hold focus to receive key events. Only ACTION_UP of back is consumed, so
        // one press closes the fragment once; the down event returns false.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    finishFragment();
                    return true;
                }
                return false;
            }
        });

        // The cancel button closes the screen the same way as the back key, including the
        // stateSaved guard.
        CMFrameLayout cancelButton = (CMFrameLayout) v.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });

        // All five option rows share this fragment's onClick, which tells them apart by view id.
        v.findViewById(R.id.layout_app_display_format_speed_km_h).setOnClickListener(this);
        v.findViewById(R.id.layout_app_display_format_speed_mph).setOnClickListener(this);
        v.findViewById(R.id.layout_app_display_format_date_year_month_day).setOnClickListener(this);
        v.findViewById(R.id.layout_app_display_format_date_month_day_year).setOnClickListener(this);
        v.findViewById(R.id.layout_app_display_format_date_day_month_year).setOnClickListener(this);

        // Each date row's sample text is its format string resource passed through CMUtil.getDate.
        // The same three steps repeat for the other two formats.
        String dateString = mainActivity.getString(R.string.string_app_display_format_date_year_month_day);
        dateString = CMUtil.getDate(dateString);
        ((TextView)v.findViewById(R.id.value_app_display_format_date_year_month_day)).setText(dateString);

        dateString = mainActivity.getString(R.string.string_app_display_format_date_month_day_year);
        dateString = CMUtil.getDate(dateString);
        ((TextView)v.findViewById(R.id.value_app_display_format_date_month_day_year)).setText(dateString);

        dateString = mainActivity.getString(R.string.string_app_display_format_date_day_month_year);
        dateString = CMUtil.getDate(dateString);
        ((TextView)v.findViewById(R.id.value_app_display_format_date_day_month_year)).setText(dateString);

        rootView = v;

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Committing transactions is allowed again once the fragment is resumed.
        stateSaved = false;

        // Locks the host activity to portrait while this screen is shown.
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Re-reads both saved settings, because they may have changed while the fragment was not
        // resumed.
        updateDisplay();
    }


    /**
     * Package-private flag shared by onSaveInstanceState, onResume and finishFragment.
     */
    boolean stateSaved = false;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    public void updateDisplay() {

        int selectedFormatSpeed = CMDataSaveUtil.loadInteger(mainActivity, "SelectedFormatSpeed");
        // getValue gives null for an integer matching no constant, and then no speed row is
        // touched and the layout keeps its inflated state.
        FormatSpeed enumFormatSpeed = FormatSpeed.getValue(selectedFormatSpeed);
        if (enumFormatSpeed != null) {

            switch (enumFormatSpeed) {

                case KMH:
                    // Disabling the chosen row stops taps on it from reaching onClick. INVISIBLE,
                    // not GONE, keeps the arrow's space so rows do not shift.
                    rootView.findViewById(R.id.layout_app_display_format_speed_km_h).setEnabled(false);
                    rootView.findViewById(R.id.list_arrow_speed_km_h).setVisibility(View.VISIBLE);

                    rootView.findViewById(R.id.layout_app_display_format_speed_mph).setEnabled(true);
                    rootView.findViewById(R.id.list_arrow_speed_mph).setVisibility(View.INVISIBLE);
                    break;

                case MPH:
                    rootView.findViewById(R.id.layout_app_display_format_speed_km_h).setEnabled(true);
                    rootView.findViewById(R.id.list_arrow_speed_km_h).setVisibility(View.INVISIBLE);

                    rootView.findViewById(R.id.layout_app_display_format_speed_mph).setEnabled(false);
                    rootView.findViewById(R.id.list_arrow_speed_mph).setVisibility(View.VISIBLE);
                    break;
            }
        }

        int selectedFormatDate = CMDataSaveUtil.loadInteger(mainActivity, "SelectedFormatDate");
        // The same pattern covers three rows: exactly one is disabled with a visible arrow, and
        // the other two are enabled with hidden arrows.
        FormatDate enumFormatDate = FormatDate.getValue(selectedFormatDate);

        if (enumFormatDate != null) {

            switch (enumFormatDate) {

                case YYYYMMDD:
                    rootView.findViewById(R.id.layout_app_display_format_date_year_month_day).setEnabled(false);
                    rootView.findViewById(R.id.list_arrow_date_year_month_day).setVisibility(View.VISIBLE);

                    rootView.findViewById(R.id.layout_app_display_format_date_month_day_year).setEnabled(true);
                    rootView.findViewById(R.id.list_arrow_date_month_day_year).setVisibility(View.INVISIBLE);

                    rootView.findViewById(R.id.layout_app_display_format_date_day_month_year).setEnabled(true);
                    rootView.findViewById(R.id.list_arrow_date_day_month_year).setVisibility(View.INVISIBLE);
                    break;

                case MMDDYYYY:
                    rootView.findViewById(R.id.layout_app_display_format_date_year_month_day).setEnabled(true);
                    rootView.findViewById(R.id.list_arrow_date_year_month_day).setVisibility(View.INVISIBLE);

                    rootView.findViewById(R.id.layout_app_display_format_date_month_day_year).setEnabled(false);
                    rootView.findViewById(R.id.list_arrow_date_month_day_year).setVisibility(View.VISIBLE);

                    rootView.findViewById(R.id.layout_app_display_format_date_day_month_year).setEnabled(true);
                    rootView.findViewById(R.id.list_arrow_date_day_month_year).setVisibility(View.INVISIBLE);
                    break;

                case DDMMYYYY:
                    rootView.findViewById(R.id.layout_app_display_format_date_year_month_day).setEnabled(true);
                    rootView.findViewById(R.id.list_arrow_date_year_month_day).setVisibility(View.INVISIBLE);

                    rootView.findViewById(R.id.layout_app_display_format_date_month_day_year).setEnabled(true);
                    rootView.findViewById(R.id.list_arrow_date_month_day_year).setVisibility(View.INVISIBLE);

                    rootView.findViewById(R.id.layout_app_display_format_date_day_month_year).setEnabled(false);
                    rootView.findViewById(R.id.list_arrow_date_day_month_year).setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
