package jp.co.galrotra.daction360s.activity.help;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.galrotra.daction360s.R;

/**
 * A help page that HelpFragment adds over itself: a layout with a title and a text, closed by its
 * cancel_button or the back key, like AppDisplayFormatFragment. The tutorials, the privacy policy
 * and the licences extend it with their layout.
 */
abstract class HelpPageFragment extends Fragment {

    private final int layoutId;

    /**
     * Set by onSaveInstanceState: a removal committed after it would throw IllegalStateException.
     */
    boolean stateSaved = false;

    HelpPageFragment(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(layoutId, container, false);

        // The root must hold focus to receive the back key; acting on ACTION_UP closes once per press.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                finishFragment();
                return true;
            }
            return false;
        });
        v.findViewById(R.id.cancel_button).setOnClickListener(view -> finishFragment());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    /**
     * Removes this page, sliding it out on M and later, and then resumes the help screen under it.
     */
    public void finishFragment() {
        if (stateSaved) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.END);
            slide.setDuration(300);
            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(slide);
            setExitTransition(transitionSet);
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.runOnCommit(() -> {
            if (getTargetFragment() != null) {
                getTargetFragment().onResume();
            }
        });
        fragmentTransaction.commit();
    }
}
