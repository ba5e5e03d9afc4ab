package jp.co.galrotra.daction360s.activity.gallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.galrotra.daction360s.CameraAppTestBase;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.DownloadPresenterImp.SearchItem;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItemThumbnailViewHolder;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItem;
import jp.co.galrotra.daction360s.activity.gallery.RecordData.RecordItemThumbnailViewHolder;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;

/** Test helper: the gallery opened from the live view as the user opens it, its lists, taps and long presses. */
public abstract class GalleryTestBase extends CameraAppTestBase {

    protected <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    protected GalleryFragment gallery() {
        return fragment(GalleryFragment.class);
    }

    /** Gallery button, "stop recording" confirmed; the first tab (manual) has loaded. */
    protected void openGallery() {
        launchConnected();
        // the first frame replayed the view-mode tap, which holds other taps for 200 ms
        idle(300);
        click(R.id.layout_button_gallery);
        clickInDialog(R.id.positive_button);
        runUntil("the manual tab loads", () -> gallery() != null && paths(SearchItem.MANUAL).size() == 1
                && items(SearchItem.MANUAL).get(0).thumbnailBitmap != null);
    }

    protected List<RecordItem> items(SearchItem tab) {
        List<RecordItem> items = new ArrayList<>();
        if (gallery().getPresenter(tab).recordItemAdapter != null) {
            for (Object day : gallery().getPresenter(tab).recordItemAdapter.getItems()) {
                for (Object item : (List<?>) day) {
                    if (item instanceof RecordItem) {
                        items.add((RecordItem) item);
                    }
                }
            }
        }
        return items;
    }

    protected List<String> paths(SearchItem tab) {
        List<String> paths = new ArrayList<>();
        for (RecordItem item : items(tab)) {
            paths.add(item.filePath);
        }
        return paths;
    }

    /** Taps a tab's button and waits until it lists these files, each with its thumbnail. */
    protected void showTab(int button, SearchItem tab, String... paths) {
        click(button);
        idle(1000);
        // the pager's scroll to the tab ends in a draw, which Robolectric makes only when asked
        draw();
        draw();
        runUntil(tab + " lists " + Arrays.toString(paths), () -> paths(tab).equals(Arrays.asList(paths))
                && items(tab).stream().allMatch(item -> item.thumbnailBitmap != null));
    }

    protected void draw() {
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The thumbnail cells of a camera tab's list, in list order. */
    protected List<View> cells(SearchItem tab) {
        return cells(gallery().getPresenter(tab).recordItemAdapter, RecordItemThumbnailViewHolder.class);
    }

    /** The thumbnail cells of the phone tab's list, in list order. */
    protected List<View> phoneCells() {
        ViewGroup pager = gallery().getView().findViewById(R.id.view_pager);
        return cells(((RecyclerView) pager.getChildAt(0)).getAdapter(), DownloadItemThumbnailViewHolder.class);
    }

    private List<View> cells(RecyclerView.Adapter<?> adapter, Class<?> cell) {
        List<View> cells = new ArrayList<>();
        ViewGroup pager = gallery().getView().findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView page = (RecyclerView) pager.getChildAt(i);
            if (page.getAdapter() == adapter) {
                collectCells(page, cell, cells);
            }
        }
        return cells;
    }

    private static void collectCells(View view, Class<?> cell, List<View> cells) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getChildCount() > 0
                && cell.isInstance(((RecyclerView) view).getChildViewHolder(((RecyclerView) view).getChildAt(0)))) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                cells.add(((RecyclerView) view).getChildAt(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCells(((ViewGroup) view).getChildAt(i), cell, cells);
            }
        }
    }

    /** A finger on the middle of view for holdMillis (a long press from 500 ms), through the window as the screen delivers it. */
    protected void touch(View view, long holdMillis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(holdMillis);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    /** Clicks the view with that id in a fragment's own views (several screens share ids). */
    protected void clickIn(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        idle(300);
    }

    /** A folder of the app's data folder on the phone. */
    protected File phoneFolder(String name) {
        return new File(CMDataSaveUtil.loadString(activity, "AppDataDirectory", null), name);
    }
}
