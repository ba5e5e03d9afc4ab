package jp.co.galrotra.daction360s.activity.viewer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.util.Locale;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.DC5000VideoPlayer;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;

/**
 * Viewer screen; its public show and update methods post their UI work through runOnUiThread, so
 * they may be called from any thread.
 */
public class ViewerFragment extends Fragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        GoogleMap.OnMapLoadedCallback,
        OnMapReadyCallback {
    static final String TAG;
    public boolean isVisible = false;
    MainActivity mainActivity;
    private RelativeLayout convertLayout;
    private ProgressBar progressBar;
    private TextView progressCurrentLabel;
    private TextView progressTotalLabel;
    private TextView fileNameLabel;
    private ImageView thumbnailImageView;
    private ImageView thumbnailSquareImageView;
    private ProcessingAnimationWindow changingDirectoryAnimation;
    private ProcessingAnimationWindow savingAnimation;
    //Ontouch
    private boolean mIsSeekBarTouching = false;
    private DC5000VideoPlayer mPlayer;
    private int gammaProgress;
    private CMFrameLayout gammaMinusButtonLayout;
    private CMFrameLayout gammaPlusButtonLayout;
    private MapFragment mapFragment;
    private Handler seekHandler;
    private Runnable dismissTimeBaseLayout;

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mIsSeekBarTouching = false;
        if (mPlayer != null && mPlayer.isPlaying()) {
            startTimer();
            CMLog.e(TAG, "onStopTrackingTouch: " + String.valueOf(seekBar.getProgress()));
        }
        // Hides the time base layout 3 seconds after the thumb is released, whether or not
        // playback is running.
        seekHandler.postDelayed(dismissTimeBaseLayout, 3000);

    }

    public void removeMap() {
        if (mainActivity == null || mainActivity.isDestroyed()) return;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looks the map fragment up by id when none is cached, and clears the cache after
                // removal so the next call looks it up again.
                if (mapFragment == null) {
                    mapFragment = (MapFragment) mainActivity.getFragmentManager()
                            .findFragmentById(R.id.map);
                }
                if (mapFragment != null) {
                    CMLog.i(TAG, "removeMap");
                    mainActivity.getFragmentManager().beginTransaction().remove(mapFragment)
                            .commit();
                    mapFragment = null;
                }

            }
        });
    }

    public void showChangingFileDirectoryAnimation() {
        // The loading window is shown only while this fragment is flagged visible, and it is
        // created once and then reused.
        if (!isVisible) return;
        if (changingDirectoryAnimation == null) {
            changingDirectoryAnimation = new ProcessingAnimationWindow(mainActivity, R.layout
                    .popup_loading_change_app_data_directory);
        }

        if (mainActivity == null || mainActivity.isDestroyed()) return;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checking isShowing keeps repeated calls from showing the same window twice.
                if (changingDirectoryAnimation != null && !changingDirectoryAnimation.isShowing())
                    changingDirectoryAnimation.show();
            }
        });
    }


    public void showConvertAnimation() {
        if (mainActivity == null || mainActivity.isDestroyed()) return;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (convertLayout != null) {
                    convertLayout.setVisibility(View.VISIBLE);
                    // A null listener still makes the layout clickable, so the overlay takes
                    // touches meant for the views beneath it.
                    convertLayout.setOnClickListener(null);
                    progressBar.setProgress(0);
                    // Max is 100 because the progress update sends a percentage.
                    progressBar.setMax(100);
                }
            }
        });
    }

    public void showSavingAnimation() {
        if (savingAnimation == null) {
            savingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout
                    .popup_saving_amimation);
        }

        if (mainActivity == null || mainActivity.isDestroyed()) return;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (savingAnimation != null && !savingAnimation.isShowing()) savingAnimation.show();
            }
        });
    }


    public void updateGammaButton() {
        if (gammaMinusButtonLayout != null) {
            // Gamma runs from 0 to 20; a negative value is pulled back to 0 before the minus
            // button is disabled.
            if (gammaProgress <= 0) {
                gammaProgress = 0;
                gammaMinusButtonLayout.disabled();
            } else {
                gammaMinusButtonLayout.enabled();
            }
        }
        if (gammaPlusButtonLayout != null) {
            // The plus button is disabled only at exactly 20.
            if (gammaProgress == 20) {
                gammaPlusButtonLayout.disabled();
            } else {
                gammaPlusButtonLayout.enabled();
            }
        }
    }

    public void updateProgressConvertAnimation(final double current, final double total) {
        if (mainActivity == null || mainActivity.isDestroyed()) return;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Progress as a percentage, for example 30 of 120 gives 25.
                int currentProgress = (int) (current * 100.0 / total);
                progressBar.setProgress(currentProgress);
                // Shows whole numbers only, so 12.0 is displayed as "12".
                progressCurrentLabel.setText(String.format(Locale.getDefault(), "%.0f", current));
                progressTotalLabel.setText(String.format(Locale.getDefault(), "%.0f", total));
            }
        });
    }

    public void updateProgressConvertInfo(final String fileName, final Bitmap thumbnail) {
        if (mainActivity == null || mainActivity.isDestroyed()) return;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fileNameLabel != null) fileNameLabel.setText(fileName);
                // Square bitmaps go to the square view and everything else goes to the other view.
                // A null thumbnail also takes the else branch and clears that view's image.
                if (thumbnail != null && thumbnail.getWidth() == thumbnail.getHeight()) {
                    if (thumbnailImageView != null) thumbnailImageView.setVisibility(View.GONE);
                    if (thumbnailSquareImageView == null) return;
                    thumbnailSquareImageView.setVisibility(View.VISIBLE);
                    thumbnailSquareImageView.setImageBitmap(thumbnail);
                } else {
                    if (thumbnailSquareImageView != null)
                        thumbnailSquareImageView.setVisibility(View.GONE);
                    if (thumbnailImageView == null) return;
                    thumbnailImageView.setImageBitmap(thumbnail);
                }
            }
        });
    }

}
