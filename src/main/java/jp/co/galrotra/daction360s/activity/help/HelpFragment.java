/*
 * Shows the app's help menu. It lists help items, the current data save location (internal or
 * external) and the app version, and hides several items outside a Japanese locale. Each tap
 * either opens a browser on a URL built from string resources, or adds a child fragment over
 * R.id.container with a slide-in and this fragment as its target. finishFragment removes this
 * fragment and, once the removal commits, calls its own target's onResume. The two loading-popup
 * methods are public: one shows the popup only while this screen is resumed, the other dismisses
 * it one second later and then notifies a listener.
 */
package jp.co.galrotra.daction360s.activity.help;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;

import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.dialog.DactionSingleDialog;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.view.CMFrameLayout;
import jp.co.galrotra.daction360s.view.ProcessingAnimationWindow;

/**
 * One onClick handles every menu row, dispatching on the clicked view's id.
 */
public class HelpFragment extends Fragment implements View.OnClickListener{
	private static final String TAG = "HelpFragment";
	private DactionSingleDialog dactionSingleDialog;
	private Dialog confirmDialog;
	private PopupWindow popupWindow;

	private MainActivity mainActivity;

	private View rootView;
	private ProcessingAnimationWindow loadingAnimation;
	private boolean isVisible = false;
	/**
	 * Set in onSaveInstanceState and cleared in onResume. While it is true, finishFragment does
	 * nothing, because committing a fragment transaction after state is saved throws
	 * IllegalStateException.
	 */
	boolean stateSaved = false;     // 状態を保存したかどうか
	/**
	 * Debounce flag for onClick: set on the first tap and cleared by a Handler 200 ms later, so
	 * other taps in that window are ignored.
	 */
	private boolean isActionProcessing = false;

	/**
	 * Given to ChangeAppDataDirectoryFragment so that when it reports completion, this help screen
	 * removes itself as well.
	 */
	private ChangeAppDataDirectoryFragment.OnListener didFinishFragment = new ChangeAppDataDirectoryFragment.OnListener() {
		@Override
		public void didFinishFragment() {
			finishFragment();
		}
	};

	@SuppressWarnings({"deprecation", "ResultOfMethodCallIgnored"})
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_help, container, false);
		// The root view must be focusable and focused, or the back key events never reach the key
		// listener below.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener((v, keyCode, event) -> {
			// Reacting only to ACTION_UP closes the screen once per press rather than on both down
			// and up, and returning true consumes the back key so the activity does not also
			// handle it.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				finishFragment();
				return true;
			}
			return false;
		});

		// ヘルプを閉じるボタン
		CMFrameLayout cMFrameLayout = (CMFrameLayout) view.findViewById(R.id.cancel_button);
		cMFrameLayout.setOnClickListener(v -> {
			finishFragment();
		});

		// 各項目のクリックリスナを登録
		view.findViewById(R.id.help_app_information).setOnClickListener(this);
		view.findViewById(R.id.help_app_review).setOnClickListener(this);
		view.findViewById(R.id.help_product_review).setOnClickListener(this);
		view.findViewById(R.id.help_app_data_directory).setOnClickListener(this);
		view.findViewById(R.id.help_app_display_format).setOnClickListener(this);
		view.findViewById(R.id.help_tutorial_1).setOnClickListener(this);
		view.findViewById(R.id.help_tutorial_2).setOnClickListener(this);
		view.findViewById(R.id.help_tutorial_3).setOnClickListener(this);
		view.findViewById(R.id.help_app_question).setOnClickListener(this);
		view.findViewById(R.id.help_line_contact).setOnClickListener(this);
		view.findViewById(R.id.help_quick_guide).setOnClickListener(this);
		view.findViewById(R.id.help_user_manual).setOnClickListener(this);
		view.findViewById(R.id.help_user_policy).setOnClickListener(this);
		view.findViewById(R.id.help_license).setOnClickListener(this);
		view.findViewById(R.id.help_send_active_log).setOnClickListener(this);

		// 今の保存先を表示
		String defaultSaveDirectory = CMDataSaveUtil.getInternalStorageDirectory(mainActivity);
		// The stored directory falls back to the internal-storage path when nothing is saved.
		// Internal storage is shown only when the saved value equals that default; any other
		// value, including null, shows the external-storage icon and label.
		String saveDirectory = CMDataSaveUtil.loadString(mainActivity, "AppDataDirectory", defaultSaveDirectory);
		if ((saveDirectory != null) && saveDirectory.equals(defaultSaveDirectory)) {
			((ImageView) view.findViewById(R.id.image_app_data_directory)).setImageResource(R.drawable.smart_phone);
			((TextView) view.findViewById(R.id.value_app_data_directory)).setText(R.string.string_internal_storage);
		} else {
			((ImageView) view.findViewById(R.id.image_app_data_directory)).setImageResource(R.drawable.memory_card);
			((TextView) view.findViewById(R.id.value_app_data_directory)).setText(R.string.string_external_storage);
		}

		// 日本語以外はいろいろ非表示にする
		if (!CMUtil.isJapaneseLocale()) {
			// Each hidden row is paired with its divider line, so no stray separators remain.
			view.findViewById(R.id.help_app_information).setVisibility(View.GONE);
			view.findViewById(R.id.line_help_app_information).setVisibility(View.GONE);
			view.findViewById(R.id.help_product_review).setVisibility(View.GONE);
			view.findViewById(R.id.line_help_product_review).setVisibility(View.GONE);
			view.findViewById(R.id.help_line_contact).setVisibility(View.GONE);
			view.findViewById(R.id.line_help_line_contact).setVisibility(View.GONE);
			view.findViewById(R.id.help_send_active_log).setVisibility(View.GONE);
			view.findViewById(R.id.line_help_send_active_log).setVisibility(View.GONE);
		}

		// バージョンを表示
		((TextView) view.findViewById(R.id.value_app_version)).setText(CMUtil.getVersionName(mainActivity));

		// Kept so onResume can request focus again after an overlay fragment on top has taken it.
		rootView = view;
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CMLog.d(TAG, "[FragmentLifecycle] onCreate");

		setHasOptionsMenu(true);
		// Cached here because onCreateView and every click handler use it, and onCreate runs
		// before onCreateView. The cast assumes the host activity is always MainActivity.
		mainActivity = (MainActivity) getActivity();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CMLog.d(TAG, "[FragmentLifecycle] onDestroy");
	}

	@Override
	public void onResume() {
		super.onResume();
		CMLog.d(TAG, "[FragmentLifecycle] onResume");
		// Clearing the flag here re-enables finishFragment once the fragment is active again.
		stateSaved = false;
		isVisible = true;
		if (rootView != null) {
			// Restores focus so the back-key listener works again when this screen returns to the
			// front.
			rootView.requestFocus();
		}
		// The help screens are locked to portrait while this fragment is resumed.
		mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onPause() {
		super.onPause();
		CMLog.d(TAG, "[FragmentLifecycle] onPause");
		// showLoadingAnimation checks this flag, so no popup appears while the screen is paused.
		isVisible = false;
		// Any dialog or popup still showing is dismissed so it does not outlive the paused screen.
		if (dactionSingleDialog != null && dactionSingleDialog.isShow()) {
			dactionSingleDialog.dismiss();
		}
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		stateSaved = true;
	}

	@Override
	public void onClick(View view) {
		// For example, two taps 100 ms apart open only one browser or fragment, because the second
		// tap finds the flag still true.
		if (isActionProcessing) {
			return;
		} else {
			isActionProcessing = true;
		}
		Intent intent;
		Fragment fragment;
		FragmentTransaction ft;
		switch (view.getId()) {
			case R.id.help_app_information: // アプリの最新情報Siteを開くブラウザを起動
				// The page URL is a string-resource template with the homepage URL substituted as
				// its argument. The FAQ, quick guide and manual cases below build their URLs the
				// same way.
				Uri uri = Uri.parse(mainActivity.getString(R.string.url_app_information, mainActivity.getString(R.string.url_daction_homepage)));
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			// Strips the debug and enterprise package suffixes so every build opens the production
			// store page. For example, "jp.co.galrotra.daction360s.debug" becomes
			// "jp.co.galrotra.daction360s".
			case R.id.help_app_review: // アプリのレビューページを開くブラウザを起動
				// ProductionのStoreレビューページ
				uri = Uri.parse(mainActivity.getString(R.string.url_app_review, mainActivity.getPackageName().replace(".debug", "").replace(".enterprise", "")));
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			case R.id.help_product_review: // 商品レビューSiteが開けるブラウザを起動
				uri = Uri.parse(mainActivity.getString(R.string.url_product_review));
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			case R.id.help_app_data_directory: // APP保存Directoryを変更するFragmentを表示
				// Child screens are added, not swapped in with replace, so this fragment stays in
				// the manager beneath them with its view intact. setTargetFragment lets the child
				// reach back to this fragment.
				fragment = new ChangeAppDataDirectoryFragment();
				((ChangeAppDataDirectoryFragment) fragment).setListener(didFinishFragment);
				((ChangeAppDataDirectoryFragment) fragment).setTargetFragment(this, 0);
				// Slide transitions are attached only on API 23 and above. On older devices the
				// child simply appears without animation.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					Slide transition = new Slide();
					// Enters from the END edge over 300 ms, the mirror of the START-edge exit in
					// finishFragment.
					transition.setSlideEdge(Gravity.END);
					transition.setDuration(300);
					TransitionSet set = new TransitionSet();
					set.addTransition(transition);
					fragment.setEnterTransition(set);
				}
				ft = mainActivity.getSupportFragmentManager().beginTransaction();
				// Uses the activity's fragment manager, not the child manager, so the new screen
				// lives beside this one in the same container.
				ft.add(R.id.container, fragment);
				ft.commit();
				break;
			case R.id.help_app_display_format:  // 画面モードEditFragmentを表示
				// Same add-on-top pattern as the data directory case, minus the completion
				// listener.
				fragment = new AppDisplayFormatFragment();
				((AppDisplayFormatFragment) fragment).setTargetFragment(this, 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					Slide transition = new Slide();
					transition.setSlideEdge(Gravity.END);
					transition.setDuration(300);
					TransitionSet set = new TransitionSet();
					set.addTransition(transition);
					fragment.setEnterTransition(set);
				}
				ft = mainActivity.getSupportFragmentManager().beginTransaction();
				ft.add(R.id.container, fragment);
				ft.commit();
				break;
			case R.id.help_tutorial_1:  // チュートリアル1のFragmentを表示
				fragment = new Tutorial1Fragment();
				((Tutorial1Fragment) fragment).setTargetFragment(this, 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					Slide transition = new Slide();
					transition.setSlideEdge(Gravity.END);
					transition.setDuration(300);
					TransitionSet set = new TransitionSet();
					set.addTransition(transition);
					fragment.setEnterTransition(set);
				}
				ft = mainActivity.getSupportFragmentManager().beginTransaction();
				ft.add(R.id.container, fragment);
				ft.commit();
				break;
			case R.id.help_tutorial_2:  // チュートリアル2のFragmentを表示
				fragment = new Tutorial2Fragment();
				((Tutorial2Fragment) fragment).setTargetFragment(this, 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					Slide transition = new Slide();
					transition.setSlideEdge(Gravity.END);
					transition.setDuration(300);
					TransitionSet set = new TransitionSet();
					set.addTransition(transition);
					fragment.setEnterTransition(set);
				}
				ft = mainActivity.getSupportFragmentManager().beginTransaction();
				ft.add(R.id.container, fragment);
				ft.commit();
				break;
			case R.id.help_tutorial_3:  // チュートリアル3のFragmentを表示
				fragment = new Tutorial3Fragment();
				((Tutorial3Fragment) fragment).setTargetFragment(this, 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					Slide transition = new Slide();
					transition.setSlideEdge(Gravity.END);
					transition.setDuration(300);
					TransitionSet set = new TransitionSet();
					set.addTransition(transition);
					fragment.setEnterTransition(set);
				}
				ft = mainActivity.getSupportFragmentManager().beginTransaction();
				ft.add(R.id.container, fragment);
				ft.commit();
				break;
			case R.id.help_app_question:    // よくある質問ページを開くブラウザを起動
				uri = Uri.parse(mainActivity.getString(R.string.url_app_question, mainActivity.getString(R.string.url_daction_homepage)));
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			case R.id.help_line_contact:    // LINEの連絡先ページを開くブラウザを起動
				uri = Uri.parse(mainActivity.getString(R.string.url_line_contact));
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			case R.id.help_quick_guide: // かんたんガイドを開くブラウザを起動
				uri = Uri.parse(mainActivity.getString(R.string.url_quick_guide, mainActivity.getString(R.string.url_daction_homepage)));
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			case R.id.help_user_manual: // 取扱説明書Siteが開けるブラウザを起動
				uri = Uri.parse(mainActivity.getString(R.string.url_user_manual, mainActivity.getString(R.string.url_daction_homepage)));
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			case R.id.help_user_policy: // プライバシーポリシーを表示
				// The privacy policy is shown in-app as a fragment rather than in a browser.
				fragment = new UserPolicyFragment();
				((UserPolicyFragment) fragment).setTargetFragment(this, 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					Slide transition = new Slide();
					transition.setSlideEdge(Gravity.END);
					transition.setDuration(300);
					TransitionSet set = new TransitionSet();
					set.addTransition(transition);
					fragment.setEnterTransition(set);
				}
				ft = mainActivity.getSupportFragmentManager().beginTransaction();
				ft.add(R.id.container, fragment);
				ft.commit();
				break;
			case R.id.help_license: // ライセンス表示
				fragment = new LicenseFragment();
				((LicenseFragment) fragment).setTargetFragment(this, 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					Slide transition = new Slide();
					transition.setSlideEdge(Gravity.END);
					transition.setDuration(300);
					TransitionSet set = new TransitionSet();
					set.addTransition(transition);
					fragment.setEnterTransition(set);
				}
				ft = mainActivity.getSupportFragmentManager().beginTransaction();
				ft.add(R.id.container, fragment);
				ft.commit();
				break;
			case R.id.help_send_active_log: // 動作ログ送信Fragmentを表示
				// This row is reachable only in a Japanese locale, because onCreateView hides it
				// otherwise.
				fragment = new SendActiveLogFragment();
				((SendActiveLogFragment) fragment).setTargetFragment(this, 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					Slide transition = new Slide();
					transition.setSlideEdge(Gravity.END);
					transition.setDuration(300);
					TransitionSet set = new TransitionSet();
					set.addTransition(transition);
					fragment.setEnterTransition(set);
				}
				ft = mainActivity.getSupportFragmentManager().beginTransaction();
				ft.add(R.id.container, fragment);
				ft.commit();
				break;
		}

		// The Handler binds to the current thread's looper. onClick runs on the main thread, so
		// the reset happens there 200 ms later, whichever branch ran.
		new Handler().postDelayed(() -> isActionProcessing = false, 200);
	}

	public void showLoadingAnimation() {
		if (!isVisible) {
			return;
		}
		// The popup is created on first use and reused for later calls.
		if (loadingAnimation == null) {
			loadingAnimation = new ProcessingAnimationWindow(mainActivity, R.layout.popup_loading_change_app_data_directory);
		}
		// The show is posted to the UI thread and skipped if the activity is already destroyed, so
		// this method can be called from a background callback.
		if ((mainActivity != null) && !mainActivity.isDestroyed()) {
			mainActivity.runOnUiThread(() -> {
				if ((loadingAnimation != null) && !loadingAnimation.isShowing()) {
					loadingAnimation.show();
				}
			});
		}
	}

	/**
	 * After a fixed 1000 ms delay, the popup is dismissed only if it is still showing. The
	 * listener is invoked only in that case, with a null task, so if the popup was never shown the
	 * listener is never called.
	 */
	public void dismissLoadingAnimation(OnCompleteListener listener) {
		new Handler().postDelayed(() -> {
			if ((mainActivity != null) && !mainActivity.isDestroyed()) {
				mainActivity.runOnUiThread(() -> {
					if ((loadingAnimation != null) && loadingAnimation.isShowing()) {
						loadingAnimation.dismiss();
						if (listener != null) {
							listener.onComplete(null);
						}
					}
				});
			}
		}, 1000);
	}

	public void finishFragment() {
		// Skipped after onSaveInstanceState, because the commit below would throw once state is
		// saved.
		if (stateSaved) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Slide transition = new Slide();
			// The screen leaves toward the START edge over 300 ms, again only on API 23 and above.
			transition.setSlideEdge(Gravity.START);
			transition.setDuration(300);
			TransitionSet set = new TransitionSet();
			set.addTransition(transition);
			setExitTransition(set);
		}
		FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
		ft.remove(this);
		// Removing an overlay fragment does not resume the fragment underneath it. This callback
		// therefore calls the target's onResume by hand, after the removal is applied, so that
		// fragment can take focus and reset its state.
		ft.runOnCommit(() -> {
			if (getTargetFragment() != null) {
				getTargetFragment().onResume();
			}
		});
		// commit is asynchronous: the removal and the runOnCommit callback run on a later
		// main-thread pass, not before this method returns.
		ft.commit();
	}
}
