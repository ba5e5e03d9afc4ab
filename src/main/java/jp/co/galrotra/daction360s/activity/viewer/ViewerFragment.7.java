package jp.co.galrotra.daction360s.activity.viewer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.io.File;
import java.util.ArrayList;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.activity.enums.ViewMode;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.DC5000VideoPlayer;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.util.device.CMNetworkUtil;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.CMLinearLayout;

/**
 * Full-screen viewer for one downloaded item. It handles playback, view modes, gamma, rotation,
 * sharing, and stepping through itemList. All clicks go through one debounced onClick.
 */
public class ViewerFragment extends Fragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {

    DownloadItem data;
    MainActivity mainActivity;
    View rootView;

    private CMFrameLayout prevButtonLayout;
    private CMFrameLayout nextButtonLayout;
    DC5000GLSurfaceView glSurfaceView;
    private SeekBar gammaSeekBar;
    private LinearLayout speedLayout;

    private CMLinearLayout layoutButtonChangeViewMode;
    ViewMode selectedViewMode;

    /**
     * True while the front (center-rec) stream is playing instead of the 360 file. This changes
     * what share and live-view do.
     */
    private boolean isCenterRecPlaying;
    private FrameLayout layoutMenuViewMode;
    private FrameLayout layoutMenuGamma;
    private ImageView changeLiveviewButton;
    private CMFrameLayout layoutButtonChangeLiveview;

    /**
     * Index into dc5000Orientations and always kept within 0 .. size - 1.
     */
    private int rotationCount = 0;
    ArrayList<DC5000Constants.DC5000Orientation> dc5000Orientations;
    private boolean needsStartMovie;
    private DC5000VideoPlayer mPlayer;

    private ArrayList<DownloadItem> itemList;
    private ArrayList<Location> locations = null;
    private LinearLayout locationLayout;
    private FrameLayout fileControlBackgroundLayout;
    private SeekBar videoSeekBar;
    private Space speedTopSpace;
    private boolean isShowLocationLayout = false;
    /**
     * Defaults to shown. The overlay's speed toggle flips it and saves it under "ShowSpeed".
     */
    private boolean isShowSpeedLayout = true;
    private boolean isChangeLiveview = false;
    /**
     * Kept equal to gammaSeekBar's progress by the minus and plus buttons.
     */
    private int gammaProgress;

    @Override
    public void onClick(View v) {
        // Clicks are debounced. The first click sets this flag, and any further click is dropped
        // until the Handler at the end of this method clears it 200 ms later. This also covers the
        // early breaks in the prev and next cases.
        if (isActionProcessing) {
            return;
        }
        isActionProcessing = true;
        switch (v.getId()) {
        case R.id.menu_button:
            // Cancel and menu stay disabled while the file-control overlay is up. Only the
            // overlay's close button re-enables them.
            CMFrameLayout cancelButton = rootView.findViewById(R.id.cancel_button);
            cancelButton.disabled();
            CMFrameLayout menuButton = rootView.findViewById(R.id.menu_button);
            menuButton.disabled();
            if (layoutMenuGamma != null && layoutMenuGamma.getVisibility() == View.VISIBLE) {
                closeMenuGamma();
            }
            if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                closeMenuViewMode();
            }
            // The overlay's listeners are reattached each time the menu opens, so they act on the
            // data item current at that moment.
            fileControlBackgroundLayout.findViewById(R.id.file_control_close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CMFrameLayout cancelButton = rootView.findViewById(R.id.cancel_button);
                    cancelButton.enabled();
                    CMFrameLayout menuButton = rootView.findViewById(R.id.menu_button);
                    menuButton.enabled();
                    PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(fileControlBackgroundLayout, propertyValuesHolder);
                    animator.setDuration(200);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Visibility is set to INVISIBLE only once the fade-out ends, so the
                            // overlay stays visible while it fades.
                            fileControlBackgroundLayout.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animator.start();
                }
            });
            // The speed option exists only for movies and is hidden for images. A file that is
            // neither keeps whatever state the views already had.
            if (CMUtil.isMovieFile(data.filePath)) {
                fileControlBackgroundLayout.findViewById(R.id.file_control_speed).setVisibility(View.VISIBLE);
                fileControlBackgroundLayout.findViewById(R.id.line_file_control_speed).setVisibility(View.VISIBLE);
                fileControlBackgroundLayout.findViewById(R.id.file_control_speed).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isShowSpeedLayout = !isShowSpeedLayout;
                        // The toggled value is saved under "ShowSpeed" at once, so the choice
                        // survives reopening the viewer.
                        CMDataSaveUtil.saveBoolean(mainActivity, "ShowSpeed", isShowSpeedLayout);
                        if (isShowSpeedLayout) {
                            speedLayout.setVisibility(View.VISIBLE);
                            fileControlBackgroundLayout.findViewById(R.id.file_control_speed_check).setVisibility(View.VISIBLE);
                        } else {
                            speedLayout.setVisibility(View.GONE);
                            fileControlBackgroundLayout.findViewById(R.id.file_control_speed_check).setVisibility(View.INVISIBLE);
                        }
                    }
                });
            } else if (CMUtil.isImageFile(data.filePath)) {
                fileControlBackgroundLayout.findViewById(R.id.file_control_speed).setVisibility(View.GONE);
                fileControlBackgroundLayout.findViewById(R.id.line_file_control_speed).setVisibility(View.GONE);
            }
            fileControlBackgroundLayout.findViewById(R.id.file_control_map).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isShowLocationLayout = !isShowLocationLayout;
                    // The toggled value is saved under "ShowLocation". The map loads only with an
                    // internet connection and at least one location. Otherwise the matching
                    // message view is shown. locations must be non-null by this point.
                    CMDataSaveUtil.saveBoolean(mainActivity, "ShowLocation", isShowLocationLayout);
                    if (isShowLocationLayout) {
                        locationLayout.setVisibility(View.VISIBLE);
                        // The location panel and speedTopSpace are mutually exclusive. Showing the
                        // map removes the spacer, and hiding the map restores it.
                        speedTopSpace.setVisibility(View.GONE);
                        fileControlBackgroundLayout.findViewById(R.id.file_control_map_check).setVisibility(View.VISIBLE);
                        if (!CMNetworkUtil.isInternetConnection(getContext())) {
                            rootView.findViewById(R.id.no_internet_connection).setVisibility(View.VISIBLE);
                        } else if (locations.size() == 0) {
                            rootView.findViewById(R.id.location_not_found).setVisibility(View.VISIBLE);
                        } else {
                            loadMap();
                        }
                    } else {
                        locationLayout.setVisibility(View.GONE);
                        speedTopSpace.setVisibility(View.VISIBLE);
                        fileControlBackgroundLayout.findViewById(R.id.file_control_map_check).setVisibility(View.INVISIBLE);
                        // Hiding the panel also removes the map, not just its visibility.
                        removeMap();
                    }
                }
            });
            fileControlBackgroundLayout.findViewById(R.id.file_control_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDownloadFileInfo(data);
                }
            });
            fileControlBackgroundLayout.findViewById(R.id.file_control_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteFile();
                }
            });
            PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(fileControlBackgroundLayout, propertyValuesHolder);
            animator.setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible at animation start, while alpha is already 0, so the overlay
                    // fades in instead of flashing at full opacity.
                    fileControlBackgroundLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the overlay has faded in, the saved speed and location choices are
                    // applied. The speed panel appears only for movie files, even if the saved
                    // choice is on.
                    if (isShowSpeedLayout && CMUtil.isMovieFile(data.filePath)) {
                        speedLayout.setVisibility(View.VISIBLE);
                        fileControlBackgroundLayout.findViewById(R.id.file_control_speed_check).setVisibility(View.VISIBLE);
                    } else {
                        speedLayout.setVisibility(View.GONE);
                        fileControlBackgroundLayout.findViewById(R.id.file_control_speed_check).setVisibility(View.INVISIBLE);
                    }
                    if (isShowLocationLayout) {
                        locationLayout.setVisibility(View.VISIBLE);
                        speedTopSpace.setVisibility(View.GONE);
                        fileControlBackgroundLayout.findViewById(R.id.file_control_map_check).setVisibility(View.VISIBLE);
                    } else {
                        locationLayout.setVisibility(View.GONE);
                        speedTopSpace.setVisibility(View.VISIBLE);
                        fileControlBackgroundLayout.findViewById(R.id.file_control_map_check).setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
            break;
        case R.id.prev_button:
            if (itemList == null) {
                break;
            }

            // Both arrows are disabled before the lookup. They are re-enabled here only when there
            // is nowhere to move. On a move they stay disabled while changeViewerFile runs.
            prevButtonLayout.disabled();
            nextButtonLayout.disabled();

            // Stays 0 when no item's filePath matches the current file, so an unmatched file is
            // treated as the first entry.
            int currentFileIndex = 0;
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).filePath.equals(data.filePath)) {
                    currentFileIndex = i;
                    break;
                }
            }
            // "Prev" moves to the next index in itemList, index + 1, so the list is walked in the
            // opposite direction to the button name. For example, in a list of 5 at index 4 there
            // is no index 5, so nothing changes and both buttons are re-enabled.
            if (itemList.size() > currentFileIndex + 1 && currentFileIndex >= 0) {
                if (layoutMenuGamma != null && layoutMenuGamma.getVisibility() == View.VISIBLE) {
                    closeMenuGamma();
                }
                if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                    closeMenuViewMode();
                }

                // Playback is stopped before the viewer switches to the new item, so the old movie
                // does not keep running against the new file.
                DownloadItem item = itemList.get(currentFileIndex + 1);
                stopMovie();
                changeViewerFile(item);
            } else {
                prevButtonLayout.enabled();
                nextButtonLayout.enabled();
            }

            break;
        case R.id.next_button:
            if (itemList == null) {
                break;
            }

            prevButtonLayout.disabled();
            nextButtonLayout.disabled();

            int currentFileIndex2 = 0;
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).filePath.equals(data.filePath)) {
                    currentFileIndex2 = i;
                    break;
                }
            }
            // "Next" moves to index - 1. At index 0 there is nothing before it, so both buttons
            // are re-enabled and nothing changes. Index 3 loads item 2.
            if (itemList.size() > currentFileIndex2 - 1 && currentFileIndex2 > 0) {
                if (layoutMenuGamma != null && layoutMenuGamma.getVisibility() == View.VISIBLE) {
                    closeMenuGamma();
                }
                if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                    closeMenuViewMode();
                }

                DownloadItem item = itemList.get(currentFileIndex2 - 1);
                stopMovie();
                changeViewerFile(item);
            } else {
                prevButtonLayout.enabled();
                nextButtonLayout.enabled();
            }

            break;
        case R.id.layout_button_change_view_mode:
            if (layoutMenuViewMode != null) {
                if (layoutMenuViewMode.getVisibility() != View.VISIBLE) {
                    openMenuViewMode();
                } else {
                    closeMenuViewMode();
                }
            }
            break;
        case R.id.layout_button_change_gamma:
            if (layoutMenuGamma != null) {
                if (layoutMenuGamma.getVisibility() != View.VISIBLE) {
                    openMenuGamma();
                } else {
                    closeMenuGamma();
                }
            }
            break;
        case R.id.layout_button_gamma_minus:
            // The seek bar mirrors gammaProgress. Each button press moves the value by exactly one
            // step.
            gammaProgress--;
            gammaSeekBar.setProgress(gammaProgress);
            break;
        case R.id.layout_button_gamma_plus:
            gammaProgress++;
            gammaSeekBar.setProgress(gammaProgress);
            break;
        case R.id.layout_button_rotation:
            // Cycles through dc5000Orientations. With 4 entries the sequence is 0, 1, 2, 3, 0.
            // With an empty list it stays at 0.
            rotationCount++;
            if (rotationCount > dc5000Orientations.size() - 1) {
                rotationCount = 0;
            }
            updateOrientation();
            break;
        case R.id.layout_button_share:
            if (layoutMenuGamma != null && layoutMenuGamma.getVisibility() == View.VISIBLE) {
                closeMenuGamma();
            }
            if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                closeMenuViewMode();
            }

            final Dialog shareDialog = new Dialog(mainActivity);
            // requestFeature must come before setContentView. Android rejects a window feature
            // request once content has been added.
            shareDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            shareDialog.setContentView(R.layout.popup_viewer_menu);
            shareDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Dims the viewer behind the share dialog to 60% while keeping the dialog's own
            // background transparent.
            shareDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            shareDialog.getWindow().setDimAmount(0.6f);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            final WindowManager.LayoutParams attrs = shareDialog.getWindow().getAttributes();
            attrs.gravity = Gravity.CENTER;
            shareDialog.getWindow().setAttributes(attrs);
            // Movie files branch on which stream is playing. Image files get their own option set
            // further down. A file that is neither gets the dialog with no listeners attached.
            if (CMUtil.isMovieFile(data.filePath)) {
                if (!isCenterRecPlaying) {
                    File shareFile = new File(CMUtil.getFolderStorageDir(mainActivity) + data.filePath);
                    ((TextView) shareDialog.findViewById(R.id.share_title)).setText(R.string.title_share_360_video);

                    shareDialog.findViewById(R.id.share_360_video_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareDialog.dismiss();
                            sharePanoramaVideo(shareFile.getAbsolutePath());
                        }
                    });
                    shareDialog.findViewById(R.id.share_360_photo_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareDialog.dismiss();
                            // The position is multiplied by 1000 in long arithmetic. A position of
                            // 1500 becomes 1500000 without int overflow.
                            Bitmap bitmap = createImageFromVideo(shareFile.getAbsolutePath(), mPlayer.getCurrentPosition() * 1000L);
                            String filePath = saveImageToTemp(bitmap);
                            if (filePath != null) {
                                sharePanoramaImage(filePath);
                            } else if (mainActivity != null && !mainActivity.isDestroyed()) {
                                // The dialog is posted to the main thread so it is shown correctly
                                // whichever thread this runs on. It is skipped once the activity
                                // is destroyed, because a dialog cannot be attached to a destroyed
                                // window.
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                        dialog.setMessage(R.string.string_error_save_file);
                                        dialog.setPositiveButton(null);
                                        dialog.show();
                                    }
                                });
                            }
                        }
                    });
                    // The square-video option is offered only for the two view modes listed here.
                    // In every other mode it keeps its layout default.
                    if (selectedViewMode == ViewMode.LITTLE_PLANET || selectedViewMode == ViewMode.RABBIT_HOLE) {
                        shareDialog.findViewById(R.id.share_square_video_button).setVisibility(View.VISIBLE);
                        shareDialog.findViewById(R.id.line_share_square_video_button).setVisibility(View.VISIBLE);
                        shareDialog.findViewById(R.id.share_square_video_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareDialog.dismiss();
                                if (glSurfaceView != null) {
                                    // The listener is replaced on every capture, so only the share
                                    // path chosen last receives the next screenshot. It must be
                                    // set before capture() is called.
                                    glSurfaceView.setOnScreenShotListener(new DC5000GLSurfaceView.ScreenShotListener() {
                                        @Override
                                        public void onScreenShot(Bitmap bitmap, Exception e) {
                                            // A failed capture shows an error dialog and returns.
                                            // The bitmap is not used in that case.
                                            if (e != null) {
                                                showScrennshotErrorDialog();
                                                return;
                                            }
                                            // Centre-crops the screenshot to a square on its
                                            // shorter side. For example, 1920x1080 gives a
                                            // 1080x1080 square starting at x = (1920 - 1080) / 2 =
                                            // 420. A 1080x1920 image starts at y = 420 instead. An
                                            // already square bitmap is passed through unchanged.
                                            if (bitmap.getWidth() > bitmap.getHeight()) {
                                                int width = bitmap.getHeight();
                                                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, 0, width, width, null, true);
                                            } else if (bitmap.getWidth() < bitmap.getHeight()) {
                                                int width = bitmap.getWidth();
                                                bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - width) / 2, width, width, null, true);
                                            }
                                            shareSquareVideo(shareFile.getAbsolutePath(), bitmap);
                                        }
                                    });
                                    glSurfaceView.capture();
                                }
                            }
                        });
                    }
                    shareDialog.findViewById(R.id.share_screenshot_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareDialog.dismiss();
                            if (glSurfaceView != null) {
                                glSurfaceView.setOnScreenShotListener(new DC5000GLSurfaceView.ScreenShotListener() {
                                    @Override
                                    public void onScreenShot(Bitmap bitmap, Exception e) {
                                        if (e != null) {
                                            showScrennshotErrorDialog();
                                            return;
                                        }
                                        String filePath = saveImageToTemp(bitmap);
                                        if (filePath != null) {
                                            shareOriginalImage(filePath);
                                        } else if (mainActivity != null && !mainActivity.isDestroyed()) {
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                                    dialog.setMessage(R.string.string_error_save_file);
                                                    dialog.setPositiveButton(null);
                                                    dialog.show();
                                                }
                                            });
                                        }
                                    }
                                });
                                glSurfaceView.capture();
                            }
                        }
                    });
                    shareDialog.findViewById(R.id.share_capture_image_button).setVisibility(View.GONE);
                    shareDialog.findViewById(R.id.line_share_capture_image_button).setVisibility(View.GONE);
                    shareDialog.findViewById(R.id.share_capture_image_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareDialog.dismiss();
                            Bitmap bitmap = createImageFromVideo(shareFile.getAbsolutePath(), mPlayer.getCurrentPosition() * 1000L);
                            String filePath = saveImageToTemp(bitmap);
                            if (filePath != null) {
                                shareOriginalImage(filePath);
                            } else if (mainActivity != null && !mainActivity.isDestroyed()) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                        dialog.setMessage(R.string.string_error_save_file);
                                        dialog.setPositiveButton(null);
                                        dialog.show();
                                    }
                                });
                            }
                        }
                    });
                    shareDialog.findViewById(R.id.share_original_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareDialog.dismiss();
                            shareVideo(shareFile.getAbsolutePath());
                        }
                    });
                } else {
                    // While the front (center rec) stream is playing, sharing uses the converted
                    // center-rec file instead of data.filePath. The 360 options are hidden because
                    // they do not apply to this file.
                    File shareFile = new File(CMUtil.getFolderStorageDir(mainActivity) + CMUtil.convertCenterRecFilePath(data.filePath));

                    ((TextView) shareDialog.findViewById(R.id.share_title)).setText(R.string.title_share_front_video);
                    shareDialog.findViewById(R.id.share_360_video_button).setVisibility(View.GONE);
                    shareDialog.findViewById(R.id.line_share_360_video_button).setVisibility(View.GONE);
                    shareDialog.findViewById(R.id.share_360_photo_button).setVisibility(View.GONE);
                    shareDialog.findViewById(R.id.line_share_360_photo_button).setVisibility(View.GONE);
                    shareDialog.findViewById(R.id.share_screenshot_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareDialog.dismiss();
                            if (glSurfaceView != null) {
                                glSurfaceView.setOnScreenShotListener(new DC5000GLSurfaceView.ScreenShotListener() {
                                    @Override
                                    public void onScreenShot(Bitmap bitmap, Exception e) {
                                        if (e != null) {
                                            showScrennshotErrorDialog();
                                            return;
                                        }
                                        String filePath = saveImageToTemp(bitmap);
                                        if (filePath != null) {
                                            shareOriginalImage(filePath);
                                        } else if (mainActivity != null && !mainActivity.isDestroyed()) {
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                                    dialog.setMessage(R.string.string_error_save_file);
                                                    dialog.setPositiveButton(null);
                                                    dialog.show();
                                                }
                                            });
                                        }
                                    }
                                });
                                glSurfaceView.capture();
                            }
                        }
                    });
                    shareDialog.findViewById(R.id.share_capture_image_button).setVisibility(View.GONE);
                    shareDialog.findViewById(R.id.line_share_capture_image_button).setVisibility(View.GONE);
                    shareDialog.findViewById(R.id.share_capture_image_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareDialog.dismiss();
                            Bitmap bitmap = createImageFromVideo(shareFile.getAbsolutePath(), mPlayer.getCurrentPosition() * 1000L);
                            String filePath = saveImageToTemp(bitmap);
                            if (filePath != null) {
                                shareOriginalImage(filePath);
                            } else if (mainActivity != null && !mainActivity.isDestroyed()) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                        dialog.setMessage(R.string.string_error_save_file);
                                        dialog.setPositiveButton(null);
                                        dialog.show();
                                    }
                                });
                            }
                        }
                    });
                    shareDialog.findViewById(R.id.share_original_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shareDialog.dismiss();
                            shareVideo(shareFile.getAbsolutePath());
                        }
                    });
                }
            } else if (CMUtil.isImageFile(data.filePath)) {
                final File shareFile = new File(CMUtil.getFolderStorageDir(mainActivity) + data.filePath);

                ((TextView) shareDialog.findViewById(R.id.share_title)).setText(R.string.title_share_360_photo);
                shareDialog.findViewById(R.id.share_360_video_button).setVisibility(View.GONE);
                shareDialog.findViewById(R.id.line_share_360_video_button).setVisibility(View.GONE);
                shareDialog.findViewById(R.id.share_360_photo_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareDialog.dismiss();
                        // 360°画像共有
                        sharePanoramaImage(shareFile.getAbsolutePath());
                    }
                });
                shareDialog.findViewById(R.id.share_screenshot_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareDialog.dismiss();
                        // スクリーンショット
                        if (mainActivity != null && !mainActivity.isDestroyed()) {
                            // For images, the listener setup and capture are posted to the main
                            // thread. They are skipped if the activity is already destroyed.
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (glSurfaceView != null) {
                                        glSurfaceView.setOnScreenShotListener(new DC5000GLSurfaceView.ScreenShotListener() {
                                            @Override
                                            public void onScreenShot(Bitmap bitmap, Exception e) {
                                                if (e != null) {
                                                    showScrennshotErrorDialog();
                                                    return;
                                                }
                                                String filePath = saveImageToTemp(bitmap);
                                                if (filePath != null) {
                                                    shareOriginalImage(filePath);
                                                } else if (mainActivity != null && !mainActivity.isDestroyed()) {
                                                    mainActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                                                            dialog.setMessage(R.string.string_error_save_file);
                                                            dialog.setPositiveButton(null);
                                                            dialog.show();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                        glSurfaceView.capture();
                                    }
                                }
                            });
                        }
                    }
                });
                shareDialog.findViewById(R.id.share_capture_image_button).setVisibility(View.GONE);
                shareDialog.findViewById(R.id.line_share_capture_image_button).setVisibility(View.GONE);
                shareDialog.findViewById(R.id.share_original_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareDialog.dismiss();
                        // 元画像共有
                        shareOriginalImage(shareFile.getAbsolutePath());
                    }
                });
            }
            // Fonts are resized on every view in the dialog before it is shown, so all text is
            // scaled the same way.
            for (View child : CMUtil.getAllChildren(shareDialog.getWindow().getDecorView())) {
                CMUtil.resizeFont(App.getContext(), child);
            }
            shareDialog.show();
            break;
        case R.id.layout_button_daction_vr:
            if (layoutMenuGamma != null && layoutMenuGamma.getVisibility() == View.VISIBLE) {
                closeMenuGamma();
            }
            if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                closeMenuViewMode();
            }

            try {
                // If the VR app is missing, the store page opens instead. Any exception in this
                // block, including failure to start the activity, also falls back to the store
                // page.
                if (!vrAppInstalled()) {
                    Uri uri = Uri.parse(this.getString(R.string.url_app_review, "jp.co.galrotra.dactionvr"));
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } else {
                    // Stays 0 if the package cannot be found between the install check and this
                    // lookup. A version of 0 then leads to the update prompt, not a launch.
                    int appVersionCode = 0;
                    try {
                        appVersionCode = mainActivity.getPackageManager().getPackageInfo("jp.co.galrotra.dactionvr", 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Only version code 5 or later is launched directly. Older installs get a
                    // dialog whose button opens the store page.
                    if (appVersionCode >= 5) {
                        final Intent i = new Intent(Intent.ACTION_MAIN);
                        i.setClassName("jp.co.galrotra.dactionvr", "jp.co.galrotra.dactionvr.activity.MainActivity");
                        i.setPackage(mainActivity.getPackageName());
                        i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + CMUtil.getFolderStorageDir(mainActivity) + data.filePath));
                        startActivity(i);
                    } else {
                        final DactionSingleDialog dialog = new DactionSingleDialog(mainActivity, null, null);
                        dialog.setMessage(R.string.string_notification_update_daction_vr);
                        dialog.setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Uri uri = Uri.parse(ViewerFragment.this.getString(R.string.url_app_review, "jp.co.galrotra.dactionvr"));
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            }
                        });
                        dialog.show();
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();

                Uri uri = Uri.parse(this.getString(R.string.url_app_review, "jp.co.galrotra.dactionvr"));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
            break;
        case R.id.layout_button_change_liveview:
            layoutButtonChangeLiveview.disabled();

            if (layoutMenuGamma != null && layoutMenuGamma.getVisibility() == View.VISIBLE) {
                closeMenuGamma();
            }
            if (layoutMenuViewMode != null && layoutMenuViewMode.getVisibility() == View.VISIBLE) {
                closeMenuViewMode();
            }

            // The current movie is stopped before switching streams. The flag is set before
            // setupVideo so the reload counts as a live-view change.
            stopMovie();
            isChangeLiveview = true;

            // Toggles between the center-rec file and the original. The icon shows the mode the
            // next press switches to. View-mode changes are disabled while the front stream plays
            // and enabled again on return.
            if (!isCenterRecPlaying) {
                setupVideo(CMUtil.convertCenterRecFilePath(data.filePath));
                if (changeLiveviewButton != null) {
                    changeLiveviewButton.setImageResource(R.drawable.btn_360);
                }
                if (layoutButtonChangeViewMode != null) {
                    layoutButtonChangeViewMode.disabled();
                }
                isCenterRecPlaying = true;
            } else {
                setupVideo(data.filePath);
                if (changeLiveviewButton != null) {
                    changeLiveviewButton.setImageResource(R.drawable.btn_front);
                }
                if (layoutButtonChangeViewMode != null) {
                    layoutButtonChangeViewMode.enabled();
                }
                isCenterRecPlaying = false;
            }
            break;
        case R.id.layout_button_directory:
            movingFile();
            break;
        case R.id.layout_button_play:
            if (mPlayer != null) {
                // At or past the end, the press rewinds to 0 and flags that playback should start,
                // instead of toggling play and pause. The seek bar is reset to match.
                if (mPlayer.getCurrentPosition() >= mPlayer.getDuration()) {
                    needsStartMovie = true;
                    mPlayer.seekTo(0L);
                    if (videoSeekBar != null) {
                        videoSeekBar.setProgress(0);
                    }
                } else {
                    movieControlWithAnimation();
                }
            }
            break;
        case R.id.layout_button_view_mode_rabbit_hole:
            // Orientation is re-applied after every view-mode change so the current rotation
            // carries over to the new mode.
            changeViewMode(v, ViewMode.RABBIT_HOLE);
            updateOrientation();
            break;
        case R.id.layout_button_view_mode_little_planet:
            changeViewMode(v, ViewMode.LITTLE_PLANET);
            updateOrientation();
            break;
        case R.id.layout_button_view_mode_panorama_cut:
            changeViewMode(v, ViewMode.PANORAMA_CUT);
            updateOrientation();
            break;
        case R.id.layout_button_view_mode_angle_cut:
            changeViewMode(v, ViewMode.ANGLE_CUT);
            updateOrientation();
            break;
        case R.id.layout_button_view_mode_circle_in:
            changeViewMode(v, ViewMode.CIRCLE_IN);
            updateOrientation();
            break;
        case R.id.layout_button_view_mode_twin_cut:
            changeViewMode(v, ViewMode.TWIN_CUT);
            updateOrientation();
            break;
        default:
            break;
        }

        // Runs on every path, including early breaks, so the debounce flag can never stay set. The
        // 200 ms matches the fade durations used by the menu overlay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isActionProcessing = false;
            }
        }, 200);
    }

    boolean isFinishing;
    /**
     * Click debounce flag. It is set at the start of onClick and cleared 200 ms later.
     */
    private boolean isActionProcessing;
}
