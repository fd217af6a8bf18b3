package kr.co.callalin.toy.android.ui.board;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityThreadsResponse;
import com.callalin.npaccount.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.board.NXPCommunityManager;
import kr.co.callalin.npaccount.board.result.NXExistBatchNoticeResult;
import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.npaccount.web.NXPWebURLRequest;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.view.NUICommunityHomeType4View;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityBannerListener;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityContentView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityHomeView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityHomeViewBase;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityLinkHandler;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityRegionChangeListener;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityRegionChangeView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityTabItem;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityThreadListener;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityWebView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.common.view.NXPTabBar;
import kr.co.callalin.toy.android.ui.web.NXPWebView;
import kr.co.callalin.toy.listener.NPListener;

public class NXPCommunityDialog extends NPDialogBase implements NXPCommunityView.NXPCommunityViewAdapter, NXPCommunityBannerListener, NXPCommunityThreadListener, NXPCommunityLinkHandler {
	public static final String TAG = "NXPCommunityDialog";

	public static final String SCREEN_NAME = "community";
	/**
	 * Argument key under which newInstance stores the community info as a JSON string and from
	 * which onCreate parses it back.
	 */
	private static final String KEY_COMMUNITY_INFO = "communityInfo";
	private static final String KEY_MAINTENANCE_INFO = "maintenanceInfo";
	/**
	 * Log type name passed to NXLog for each event that sendCommunityNXLog sends.
	 */
	private static final String KEY_NXLOG_TOY_COMMUNITY_LOG_TYPE = "TOY_CommunityLog";
	private static final long MAX_PROFILE_IMAGE_SIZE = 1048576; // 1024 * 1024
	private static final long MAX_UPLOAD_FILE_SIZE = 10485760; // 1024 * 1024 * 10

	// custom community tab 을 위한 스킴 명칭
	private static final String COMMUNITY_SCHEME_LINK = "toy://community/link?url=";
	/**
	 * Prefix for tab switches; processTabScheme reads the text after "tabs/" in the path as a tab
	 * name, and the optional "url" query parameter as the page to load.
	 */
	private static final String COMMUNITY_SCHEME_TABS = "toy://community/tabs/";
	/**
	 * Prefix whose startDate, endDate and content query parameters become the maintenance notice
	 * shown by processMaintenanceScheme.
	 */
	private static final String COMMUNITY_SCHEME_MAINTENANCE = "toy://community/maintenance";

	/**
	 * Links with this prefix open in the in-app web view, using the URL taken from their "url"
	 * query parameter. Any other link is sent to an ACTION_VIEW intent.
	 */
	private static final String COMMUNITY_SCHEME_INAPPWEB = "toy://community/inappweb";
	/**
	 * Used both as an argument key and as a key that newInstance reads from the caller's query
	 * map; the same holds for KEY_THREAD_ID.
	 */
	private static final String KEY_BOARD_ID = "boardId";
	private static final String KEY_THREAD_ID = "threadId";
	/**
	 * Page paths appended to the community server URL by getUrl; the trailing "?" lets the first
	 * query pair follow directly without a separator.
	 */
	private static final String PATH_BOARD_MAIN = "/sdk/board_main?";
	private static final String PATH_BOARD_LIST = "/sdk/board_list?";
	private static final String PATH_BOARD_WRITE = "/sdk/board_write?";
	private static final String PATH_BOARD_VIEW = "/sdk/board_view?";
	private static final String PATH_PROFILE = "/sdk/profile?";
	private static final String PATH_ALARM = "/sdk/alarm?";
	private static final String PATH_UNKNOWN = "/sdk/fail?";

	/**
	 * Dereferenced without null checks by restartDialog, onViewCreated, createView and getTabList,
	 * so it must be set before the view is built.
	 */
	private NXToyGetCommunityResult communityInfo;
	/**
	 * When non-null, createView returns a maintenance-only layout with no adapter, so no tab
	 * content is created or cached while it is set.
	 */
	private HashMap<String, String> maintenanceInfo;
	private NPBannerClickListener bannerClickListener;
	private NPCloseListener closeListener;
	private NXPCommunityRegionChangeListener regionChangeListener;

	private NXPCommunityView communityView;
	/**
	 * Per-tab content cache filled by getContentView and cleared only by restartDialog;
	 * handlePage, resizeWebView and onBackPressed act only on views already in it.
	 */
	private final Map<NXPCommunityTab, View> contentViews = new EnumMap<>(NXPCommunityTab.class);
	/**
	 * Starts undefined so that the first createView takes the current orientation; after that,
	 * only onConfigurationChanged updates it.
	 */
	private int screenOrientation = Configuration.ORIENTATION_UNDEFINED;
	/**
	 * Kept so that getTabView can apply the alarm badge count again when tab views are re-inflated
	 * after a rebuild.
	 */
	private int newRecordNum = 0;
	private boolean isExistBatchNotice;
	/**
	 * Set before a META banner dismisses the dialog, so onDismiss skips the CLOSE log for that
	 * dismissal.
	 */
	private boolean isMetaBannerClicked;

	/**
	 * Kept from onCreateDialog so that checkKeyboardLayout can measure the visible frame on every
	 * layout pass.
	 */
	private View decorView;
	/**
	 * Tracks the last keyboard state, so resizeWebView runs only when the keyboard appears or
	 * disappears, not on every layout pass.
	 */
	private boolean isKeyboardShowing;

	/**
	 * Community info is copied to JSON so that a re-created fragment can rebuild it in onCreate;
	 * if serialization fails, the error is only logged and the key is left out. A thread id takes
	 * priority over a board id, so the map {threadId:"42", boardId:"7"} stores only threadId 42. A
	 * value that is not numeric logs and stores neither id.
	 */
	public static NXPCommunityDialog newInstance(NXToyGetCommunityResult communityInfo, Map queryMap, HashMap<String, String> maintenanceInfo) {
		NXPCommunityDialog instance = new NXPCommunityDialog();
		Bundle arguments = new Bundle();

		// Use an appropriate custom theme
		arguments.putInt("android:theme", R.style.ToyDialogThemeFullScreen);

		// 커뮤니티 정보는 변경되지 않고 환경 설정 변경에 따라 참조가 유실될수 있기 때문에
		// 재사용시점에서 사용할 수 있도록 복제를 해둡니다.
		try {
			arguments.putString(KEY_COMMUNITY_INFO, NXJsonUtil.toJsonString(communityInfo));
		} catch (Exception e) {
			ToyLog.d("Exception while toJsonString(communityInfo) : " + e.getMessage());
			e.printStackTrace();
		}

		// Arguments 의 동적 처리를 위해 queryMap 을 이용해 arguments에 값을 전달 합니다.
		if (queryMap != null) {
			try {
				// Values are parsed from their String.valueOf form, so both "42" and 42 become
				// 42L.
				if (queryMap.containsKey(KEY_THREAD_ID)) {
					arguments.putLong(KEY_THREAD_ID, Long.parseLong(String.valueOf(queryMap.get(KEY_THREAD_ID))));
				} else if (queryMap.containsKey(KEY_BOARD_ID)) {
					arguments.putLong(KEY_BOARD_ID, Long.parseLong(String.valueOf(queryMap.get(KEY_BOARD_ID))));
				}
			} catch (NumberFormatException e) {
				ToyLog.d("NumberFormatException during to parseLong the metaData.");
			}
		}

		// 점검 정보 전달
		arguments.putSerializable(KEY_MAINTENANCE_INFO, maintenanceInfo);

		instance.setArguments(arguments);
		return instance;
	}

	/**
	 * Clears the cache first so that getContentView creates fresh tab views for the new layout
	 * instead of reusing the old ones. It then forces the HOME tab and refreshes the alarm count
	 * and batch notice state from the server. It relies on communityView already existing from an
	 * earlier createView.
	 */
	public void restartDialog() {
		// 인스턴스를 자식 Dialog 에서 다시 사용할 수 있도록 컨텐츠뷰를 새로 생성 하기 위해 초기화후 갱신하도록 합니다.
		contentViews.clear();
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.setContentView(createView());
		}

		communityView.setSelectedTab(NXPCommunityTab.HOME);
		// The response is cast to the alarm info result, and its newRecordNum goes through
		// setNewRecordNum, which updates the ALARM tab badge.
		NXPCommunityManager.getInstance().requestNewRecordNum(communityInfo.communityId, response -> {
			NXPCommunityAlarmInfoResult communityAlarmInfoResult = (NXPCommunityAlarmInfoResult) response;
			setNewRecordNum(communityAlarmInfoResult.result.newRecordNum);
		});
		requestExistBatchNotice();
	}

	public void setCommunityInfo(NXToyGetCommunityResult communityInfo) {
		this.communityInfo = communityInfo;
	}

	public void setMaintenanceInfo(HashMap<String, String> maintenanceInfo) {
		this.maintenanceInfo = maintenanceInfo;
	}

	/**
	 * message 에 있는 banner 클릭 리스너
	 *
	 * @param listener
	 */
	public void setBannerClickListener(NPBannerClickListener listener) {
		bannerClickListener = listener;
	}

	public void setCloseListener(NPCloseListener listener) {
		closeListener = listener;
	}

	public void setRegionChangeListener(NXPCommunityRegionChangeListener listener) {
		regionChangeListener = listener;
	}

	/**
	 * Values that the setters assigned earlier are replaced by the argument copies. The community
	 * info is replaced only when its JSON parses, while maintenanceInfo is always reassigned,
	 * possibly to null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();

		if (arguments != null) {
			String svalue = arguments.getString(KEY_COMMUNITY_INFO);
			if (NXStringUtil.isNotNull(svalue)) {
				try {
					communityInfo = NXJsonUtil.fromObject(svalue, NXToyGetCommunityResult.class);
				} catch (Exception e) {
					ToyLog.d("Exception while fromObject(communityInfoString) : " + e.getMessage());
					e.printStackTrace();
				}
			}

			maintenanceInfo = (HashMap<String, String>) arguments.getSerializable(KEY_MAINTENANCE_INFO);
		}
	}

	/**
	 * Sets up the window before it is shown: it starts non-focusable (showImmersive later clears
	 * this), pans instead of resizing for the keyboard, and hooks the keyboard and system UI
	 * listeners. It then sends the OPEN log.
	 */
	@SuppressLint({"InlinedApi"})
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if (dialog == null) return null;

		Window window = dialog.getWindow();
		if (window == null) return dialog;

		// Stays until showImmersive clears it, after the immersive flags have been applied to the
		// shown window.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
		                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		// Keyboard 가 올라올때 화면 밀림을 방지합니다.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		View decorView = window.getDecorView();
		// Every global layout pass re-checks the visible frame to detect the soft keyboard.
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(this::checkKeyboardLayout);
		decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
			// When the fullscreen bit drops, for example after the system bars are revealed, the
			// immersive flags are applied again at once.
			if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
				hideSystemUi();
			}
		});
		this.decorView = decorView;

		// OPEN is sent as the string "0".
		Map<String, String> json = new HashMap<>();
		json.put("communitylogtype", NXPCommunityNXLogType.OPEN.getValue());
		sendCommunityNXLog(json);
		return dialog;
	}

	/**
	 * After starting the alarm count and batch notice requests, it turns a deep link from the
	 * arguments into a page load. For example, threadId 42 becomes {thread:42} and loads
	 * board_view in the board tab, and boardId 7 alone loads board_list. loadTabPage does nothing
	 * if the board web view is not yet cached.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		NXPCommunityManager.getInstance().requestNewRecordNum(communityInfo.communityId, response -> {
			NXPCommunityAlarmInfoResult communityAlarmInfoResult = (NXPCommunityAlarmInfoResult) response;
			setNewRecordNum(communityAlarmInfoResult.result.newRecordNum);
		});

		requestExistBatchNotice();

		Bundle arguments = getArguments();
		if (arguments == null) return;

		HashMap<String, Object> queryMap = new HashMap<>();

		// A default of 0 means absent; only positive ids are used.
		long threadId = arguments.getLong(KEY_THREAD_ID, 0);
		long boardId = arguments.getLong(KEY_BOARD_ID, 0);
		if (threadId > 0) queryMap.put("thread", threadId);
		if (boardId > 0) queryMap.put("board", boardId);
		if (queryMap.isEmpty() == false) {
			handlePage((threadId > 0) ? PATH_BOARD_VIEW : PATH_BOARD_LIST, queryMap);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Keyboard 가 올라왓다 내려갈때 hide navigation 바가 다시 나타남을 방지합니다.
		hideSystemUi();
		// Re-enables local focus on the host activity's window each time the dialog resumes.
		getActivity().getWindow().setLocalFocus(true, true);
	}

	/**
	 * Treats the keyboard as shown when the decor view's bottom lies more than one navigation bar
	 * height below the visible frame. For example, with a decor bottom of 2400, a visible bottom
	 * of 1500 and a bar of 130, the difference is 900, so the current web view is resized to end
	 * at 1500. When the difference drops to 130 or less, all web views are restored.
	 */
	@SuppressLint("InlinedApi")
	private void checkKeyboardLayout() {
		if (getActivity() == null || decorView == null) return;

		Rect rect = new Rect();
		decorView.getWindowVisibleDisplayFrame(rect);
		int keyboardPosY = rect.bottom;
		int heightDiff = decorView.getBottom() - keyboardPosY;
		int navigationBarHeight = getNavigationBarHeight();

		if(!isKeyboardShowing && heightDiff > navigationBarHeight) {
			resizeWebView(keyboardPosY);
			isKeyboardShowing = true;
		} else if(isKeyboardShowing && heightDiff <= navigationBarHeight) {
			resizeWebView(0);
			isKeyboardShowing = false;
		}
	}

	/**
	 * Looks up the platform's navigation bar dimension; returns 0 when the resource is not found,
	 * so any positive height difference then counts as a keyboard.
	 */
	@SuppressLint("InternalInsetResource")
	private int getNavigationBarHeight() {
		Resources resources = getResources();
		int resourceId = getResources().getIdentifier("navigation_bar_height",
		                                              "dimen", "android");
		return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * A value of 0 or less restores every cached web view to full size. A positive value shrinks
	 * only the current tab's web view to end at the keyboard top. For example, with the view's top
	 * at 200 in the window and the keyboard top at 1500, the height becomes 1300.
	 */
	private void resizeWebView(int keyboardPosY) {
		if (keyboardPosY <= 0) {
			for (View view : contentViews.values()) {
				if(view instanceof NXPWebView) {
					view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					                                                  ViewGroup.LayoutParams.MATCH_PARENT));
				}
			}
		} else {
			NXPCommunityTab tab = getCurrentTab();
			View view = contentViews.get(tab);
			if (!(view instanceof NXPWebView)) return;

			int[] location = new int[2];
			view.getLocationInWindow(location);

			int height = keyboardPosY - location[1];
			view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			                                                  height));
		}
	}

	/**
	 * Does nothing before the dialog or its window exists.
	 */
	private void hideSystemUi() {
		Dialog dialog = getDialog();
		if (dialog == null) return;

		Window window = dialog.getWindow();
		if (window == null) return;

		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
			                                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Rebuilds the whole layout for the current orientation. It carries over the previously
	 * selected tab and, only on HOME, the active batch notice. The old view's adapter is cleared
	 * and its content removed before getContentView hands the same cached views to the new layout.
	 * The home view is paused before the rebuild and resumed after it.
	 */
	@Override
	public View createView() {
		if (screenOrientation == Configuration.ORIENTATION_UNDEFINED) {
			screenOrientation = getResources().getConfiguration().orientation;
		}

		pauseHomeView();

		// 이전 탭을 저장
		NXPCommunityTab selectedTab = null;
		boolean isActivateBatchNotice = false;
		if (communityView != null) {
			selectedTab = communityView.getSelectedTab();
			// An active batch notice is carried over only when HOME was the selected tab.
			isActivateBatchNotice = communityView.isBatchNoticeActivate() && selectedTab == NXPCommunityTab.HOME;
			communityView.setAdapter(null);
			communityView.removeAllContentViews();
		}

		NXPCommunityView view;
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			view = (NXPCommunityView) View.inflate(applicationContext, R.layout.nxp_community_land_view, null);
		} else {
			view = (NXPCommunityView) View.inflate(applicationContext, R.layout.nxp_community_view, null);
		}

		// 어댑터를 설정 하기전 점검시간인지 체크하여 점검안내를 View 에 표시함
		view.setMaintenanceView(maintenanceInfo, screenOrientation);
		// Uses the stored flag from the last batch notice response, so the new layout shows the
		// same availability without a new request.
		view.setBatchNotice(isExistBatchNotice, isActivateBatchNotice, selectedTab);
		view.loadBatchNoticeUrl(String.valueOf(communityInfo.communityId));
		view.setBatchNoticeViewClient(getActivity(), String.valueOf(communityInfo.communityId));

		communityView = view;

		// 커뮤니티 닫기버튼 클릭리스너 설정
		view.setOnClickCloseListener(this::dismiss);

		// In maintenance mode the view gets no adapter, tab listener or home resume, so the tab
		// content stays uncreated.
		if (maintenanceInfo != null) {
			return view;
		}

		if (selectedTab == null) {
			selectedTab = NXPCommunityTab.HOME;
		}
		// From here the tab list, tab icons and tab content come from getTabList, getTabView and
		// getContentView on this dialog.
		view.setAdapter(this);

		view.setSelectedTab(selectedTab);
		// The batch notice button is updated for every selection. The remaining steps run only for
		// user taps: ALARM clears the badge locally, HOME fetches a fresh count, and PROFILE or
		// ALARM reload their page so they show current data.
		view.setOnTabSelectedListener(new NXPTabBar.OnTabSelectedListener() {
			@Override
			public void onTabSelected(NXPTabBar.Tab tab, NXPCommunityTab communityTab, boolean fromUser) {
				// 배치공지 버튼은 홈 탭을 선택한 상태에서만 보여짐
				boolean isBatchNoticeButtonVisible = communityTab == NXPCommunityTab.HOME && isExistBatchNotice;
				view.setBatchNoticeButtonVisible(isBatchNoticeButtonVisible ? View.VISIBLE : View.GONE);

				// 유저의 탭선택이 아닌 경우 불필요한 로직 실행을 방지함
				if(!fromUser) return;

				if (communityTab == NXPCommunityTab.ALARM) {
					setNewRecordNum(0);
				} else if (communityTab == NXPCommunityTab.HOME) {
					NXPCommunityManager.getInstance().requestNewRecordNum(communityInfo.communityId, response -> {
						NXPCommunityAlarmInfoResult communityAlarmInfoResult = (NXPCommunityAlarmInfoResult) response;
						setNewRecordNum(communityAlarmInfoResult.result.newRecordNum);
					});
				}

				// Only a cached web view is reloaded; the BOARD tab keeps whatever page it is
				// showing.
				View contentView = contentViews.get(communityTab);
				if (!(contentView instanceof NXPWebView)) return;

				if (communityTab == NXPCommunityTab.PROFILE) {
					((NXPWebView) contentView).load(getCommunityUrlRequest(PATH_PROFILE, null));
				} else if (communityTab == NXPCommunityTab.ALARM) {
					((NXPWebView) contentView).load(getCommunityUrlRequest(PATH_ALARM, null));
				}
			}

			@Override
			@Deprecated
			public void onTabReselected(NXPTabBar.Tab tab, NXPCommunityTab communityTab, boolean fromUser) {

			}

			@Override
			@Deprecated
			public void onTabUnselected(NXPTabBar.Tab tab, NXPCommunityTab communityTab, boolean fromUser) {

			}
		});

		// Pairs with the pauseHomeView call at the start of the rebuild.
		resumeHomeView();

		return view;
	}

	/**
	 * instanceof is false for a missing entry, so this does nothing before the home view has been
	 * created.
	 */
	private void resumeHomeView() {
		View contentView = contentViews.get(NXPCommunityTab.HOME);
		if (contentView instanceof NXPCommunityHomeView) {
			((NXPCommunityHomeView) contentView).resume();
		}
	}

	private void pauseHomeView() {
		View contentView = contentViews.get(NXPCommunityTab.HOME);
		if (contentView instanceof NXPCommunityHomeView) {
			((NXPCommunityHomeView) contentView).pause();
		}
	}

	/**
	 * Applies immersive mode right after showing; the transaction overload below does the same
	 * using getFragmentManager.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);

		showImmersive(manager);
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		int result = super.show(transaction, tag);

		showImmersive(getFragmentManager());

		return result;
	}

	/**
	 * executePendingTransactions runs the show at once, so getDialog returns the new dialog here.
	 * The immersive flags are set while the window is still non-focusable, and only then is focus
	 * allowed.
	 */
	private void showImmersive(FragmentManager manager) {
		//show 수행시 immersive 가 적용되지 않는 문제를 해결
		manager.executePendingTransactions();

		Dialog dialog = getDialog();
		if (dialog == null) return;

		Window window = dialog.getWindow();
		if (window == null) return;

		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
			                                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		// Clears the flag set in onCreateDialog, so the dialog can take input such as keyboard
		// typing in web views.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	/**
	 * Only a change of orientation rebuilds the layout; for example, portrait to landscape
	 * inflates the landscape layout. Other configuration changes leave the view as it is.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int newOrientation = getResources().getConfiguration().orientation;
		if (screenOrientation == newOrientation) return;

		screenOrientation = newOrientation;

		Dialog dialog = getDialog();
		if (dialog == null) return;

		dialog.setContentView(createView());
	}

	/**
	 * Handles back in a fixed order. First, an active batch notice on HOME is closed and its
	 * button shown again. Next, the current tab's web view goes back in its history. Only when
	 * neither applies does the default back behavior run.
	 */
	@Override
	public void onBackPressed() {
		// android back 버튼
		NXPCommunityTab currentTab = getCurrentTab();
		if (currentTab == NXPCommunityTab.HOME && communityView.isBatchNoticeActivate()) {
			communityView.setBatchNoticeVisible(View.GONE);
			communityView.setBatchNoticeButtonVisible(View.VISIBLE);
			return;
		}
		View contentView = contentViews.get(currentTab);
		if (contentView instanceof NXPWebView) {
			NXPWebView webview = (NXPWebView) contentView;
			if (webview.canGoBack()) {
				webview.goBack();
				return;
			}
		}
		super.onBackPressed();
	}

	/**
	 * The CLOSE log carries the index of the current tab, for example 2 for PROFILE, or -1 when no
	 * view exists. The close listener is cleared after the call, so it is notified at most once.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Dialog 가 종료되는 시점에 종료로그를 보냅니다. 배너클릭시에는 미전송 (배너클릭만 로그 본다)
		if (!isMetaBannerClicked) {
			Map<String, String> json = new HashMap<>();
			json.put("communitylogtype", NXPCommunityNXLogType.CLOSE.getValue());
			json.put("tab", String.valueOf(NXPCommunityTab.indexOf(getCurrentTab())));
			sendCommunityNXLog(json);
		}

		if (closeListener != null) {
			NXToyCloseResult result = new NXToyCloseResult();
			result.errorCode = NXToyErrorCode.SUCCESS.getCode();
			result.screenName = SCREEN_NAME;
			result.requestTag = NXToyRequestTag.ShowCommunity.getValue();
			closeListener.onClose(result);

			closeListener = null;
		}
	}


	/**
	 * Returns null before the first createView.
	 */
	private NXPCommunityTab getCurrentTab() {
		if (communityView == null) return null;
		return communityView.getSelectedTab();
	}

	/**
	 * Banners with an unknown link type are ignored before anything is logged. Otherwise a
	 * BANNERCLICK log is sent and the link value is routed by type. THREAD and BOARD values become
	 * page ids, TAB values are sub-board ids whose threads are fetched for the type-4 home, and
	 * META values go to the banner listener before the dialog closes.
	 */
	@Override
	public void onClickBanner(NXToyCommunityBanner banner) {
		ToyLog.d("onClickBanner");
		if (banner == null) return;

		NXToyCommunityBanner.NXToyCommunityBannerLinkType linkType = NXToyCommunityBanner.NXToyCommunityBannerLinkType.valueOrNullOf(banner.linkType);
		if (linkType == null) return;

		Map<String, String> json = new HashMap<>();
		json.put("title", banner.title);
		json.put("linkvalue", banner.linkValue);
		json.put("linktype", linkType.getValue());
		json.put("communitylogtype", NXPCommunityNXLogType.BANNERCLICK.getValue());
		sendCommunityNXLog(json);

		switch (linkType) {
			case WEB_LINK:
				showWebLink(banner.linkValue);
				break;
			case THREAD:
				HashMap<String, Object> threadQueryMap = new HashMap<>();
				threadQueryMap.put("thread", banner.linkValue);
				handlePage(PATH_BOARD_VIEW, threadQueryMap);
				break;
			case BOARD:
				HashMap<String, Object> boardQueryMap = new HashMap<>();
				boardQueryMap.put("board", banner.linkValue);
				handlePage(PATH_BOARD_LIST, boardQueryMap);
				break;
			case CUSTOM_VIEW:
				showCustomTabs(getActivity(), banner.linkValue, null);
				break;
			case TAB:
				// Captured at click time, so the fetch callback updates the home view that existed
				// then, even if the cache is cleared in the meantime.
				View view = contentViews.get(NXPCommunityTab.HOME);

				if (view instanceof NUICommunityHomeType4View) {
					((NUICommunityHomeType4View) view).setProgress(0);
				}

				// The callback may arrive off the UI thread, so the view update is posted with
				// runOnUiThread.
				Function1<NXPGetCommunityThreadsResponse, Unit> callback = response -> {
					runOnUiThread(() -> {
						if (view instanceof NUICommunityHomeType4View) {
							((NUICommunityHomeType4View) view).setSubBoardThreads(Integer.parseInt(banner.linkValue), response);
						}
					});
					return Unit.INSTANCE;
				};

				// The link value must be numeric here and in the callback; a non-numeric value
				// throws NumberFormatException.
				NXPCommunityManager.getInstance().fetchThreads(Long.parseLong(banner.linkValue), callback);
				break;
			case META:
				// Set before dispatching, because dispatchMetaResult dismisses the dialog and
				// onDismiss checks this flag.
				isMetaBannerClicked = true;
				dispatchMetaResult(banner.linkValue);
				break;
		}
	}

	/**
	 * Null input is ignored. An inappweb link opens its "url" parameter in the in-app web view
	 * without a title bar. Any other URL goes to ACTION_VIEW, and failures such as a missing
	 * handler are only logged.
	 */
	private void showWebLink(String url) {
		if (NXStringUtil.isNull(url)) return;

		if (url.startsWith(COMMUNITY_SCHEME_INAPPWEB)) {
			String realURL = Uri.parse(url).getQueryParameter("url");

			NXPWebInfo webInfo = new NXPWebInfo(realURL);
			webInfo.setTitleBar(false);
			NXBoardManager.getInstance().showWeb(getActivity(), webInfo, null);
		} else {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} catch (Exception e) {
				ToyLog.d("Exception while showWebLink :" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passes the banner's link value to the caller, then dismisses, which runs onDismiss and the
	 * close listener.
	 */
	private void dispatchMetaResult(String result) {
		if (bannerClickListener != null) {
			bannerClickListener.onClickBanner(result);
		}
		dismiss();
	}


	/**
	 * Opens the clicked thread's board_view page in the board tab through handlePage.
	 */
	@Override
	public void onClickThread(NXToyCommunityThread thread) {
		if (thread == null) return;

		HashMap<String, Object> queryMap = new HashMap<>();
		queryMap.put("thread", thread.threadId);
		handlePage(PATH_BOARD_VIEW, queryMap);
	}

	// region[NXPCommunityViewAdapter]
	@Override
	public List<NXPCommunityTab> getTabList() {
		// Tabs follow enum declaration order. For example, with an empty regionChangeList the
		// result is HOME, BOARD, PROFILE, ALARM.
		List<NXPCommunityTab> fullTabList = new ArrayList<>(Arrays.asList(NXPCommunityTab.values()));
		if (communityInfo.regionChangeList.isEmpty()) {
			fullTabList.remove(NXPCommunityTab.REGION_CHANGE);
		}

		return fullTabList;
	}

	/**
	 * Inflates a tab icon each time it is called. In landscape the height is fixed to a dimension
	 * resource; in portrait, zero width with weight 1 shares the row equally. ALARM also gets the
	 * stored badge count.
	 */
	@Override
	public View getTabView(NXPCommunityTab communityTab) {
		if (communityTab == null) return null;

		NXPCommunityTabItem item = (NXPCommunityTabItem) View.inflate(applicationContext, R.layout.nxp_community_tab_item, null);

		// 현재 디바이스 가로길이에 따라 구현된 탭을 균등하게 배치한다.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		                                                                 ViewGroup.LayoutParams.MATCH_PARENT);

		if (isLandscape()) {
			// 가로모드일 경우 디바이스 높이에 따라 아이콘 크기가 변하지 않도록 고정한다.
			params.height = getResources().getDimensionPixelSize(R.dimen.community_tab_size);
		} else {
			params.width = 0;
			params.weight = 1;
		}
		item.setLayoutParams(params);

		switch (communityTab) {
			case HOME:
				item.setIconResource(R.drawable.btn_community_home_selector);
				break;
			case BOARD:
				item.setIconResource(R.drawable.btn_community_board_selector);
				break;
			case PROFILE:
				item.setIconResource(R.drawable.btn_community_profile_selector);
				break;
			case ALARM:
				item.setIconResource(R.drawable.btn_community_alarm_selector);
				item.setCount(newRecordNum);
				break;
			case REGION_CHANGE:
				item.setIconResource(R.drawable.btn_community_region_change_selector);
				break;
		}
		return item;
	}

	/**
	 * Creates a tab's view on first request and caches it. A null result, for example HOME without
	 * home data or a web view while the activity is not running, is not cached, so the next call
	 * tries again. Every call passes the current orientation to content views, so cached views
	 * pick up a rotation after a rebuild.
	 */
	@Override
	public View getContentView(NXPCommunityTab communityTab) {
		if (communityTab == null) return null;

		View view = contentViews.get(communityTab);
		boolean isNewView = false;
		if (view == null) {
			switch (communityTab) {
				case HOME:
					view = createHomeView();
					break;
				case BOARD:
				case PROFILE:
				case ALARM:
					view = createCommunityWebView(communityTab);
					break;
				case REGION_CHANGE:
					view = createCommunityRegionChangeView();
					break;
			}
			isNewView = true;
		}

		if (view != null) {
			if (view instanceof NXPCommunityContentView) {
				((NXPCommunityContentView) view).setScreenOrientation(screenOrientation);
			}

			if (isNewView) {
				contentViews.put(communityTab, view);
			}
		}
		return view;
	}

	/**
	 * Index follows enum declaration order, so HOME is 0 and REGION_CHANGE is 4.
	 */
	@Override
	public int getTabIndex(NXPCommunityTab communityTab) {
		return NXPCommunityTab.indexOf(communityTab);
	}
	// endregion[NXPCommunityViewAdapter]

	/***
	 * Community Web Content의 ProgressBar 처리를 위해 메서드 오버라이딩 함
	 */
	@Override
	public void showProgressDialog() {
		super.showProgressDialog();
	}

	@Override
	public void dismissProgressDialog() {
		super.dismissProgressDialog();
	}

	/** 홈탭 뷰 생성하기 */
	private View createHomeView() {
		// Returns null without community home data, so getContentView leaves HOME uncached.
		if (communityInfo == null) return null;
		if (communityInfo.communityHome == null) return null;

		int viewResourceId = R.layout.nxp_community_home_view;

		// The home type is compared with the enum name as a string. TYPE4 selects a layout that
		// also receives this dialog as its link handler.
		boolean isShortcutLinkSupported = communityInfo.communityHome.communityHomeType.equals(NXToyCommunityHome.NXToyCommunityHomeType.TYPE4.name());
		if (isShortcutLinkSupported) {
			viewResourceId = R.layout.nui_community_home_type4_view;
		}

		View view = View.inflate(applicationContext, viewResourceId, null);

		// Both layouts are expected to inflate a NXPCommunityHomeViewBase, so the banner and
		// thread listeners are wired the same way for each.
		NXPCommunityHomeViewBase basicHomeView = (NXPCommunityHomeViewBase) view;
		basicHomeView.setCommunityInfo(communityInfo);
		basicHomeView.setBannerListener(this);
		basicHomeView.setThreadListener(this);

		if (isShortcutLinkSupported) ((NUICommunityHomeType4View) view).setLinkHandler(this);
		return view;
	}

	/** url type 컨텐츠 (게시판, 프로필 등)에 사용될 web view 생성 */
	private View createCommunityWebView(NXPCommunityTab communityTab) {
		// Returns null while the activity is not running, and getContentView then leaves the tab
		// uncached.
		if (isNotRunningActivity()) return null;

		String pageURL = null;
		switch (communityTab) {
			case BOARD:
				pageURL = PATH_BOARD_MAIN;
				break;
			case PROFILE:
				pageURL = PATH_PROFILE;
				break;
			case ALARM:
				pageURL = PATH_ALARM;
				break;
		}

		Activity activity = getActivity();
		// Built with the activity rather than the application context used for the other inflated
		// views.
		NXPCommunityWebView webView = new NXPCommunityWebView(activity, communityInfo, this);
		webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		                                                     ViewGroup.LayoutParams.MATCH_PARENT));
		// The first page load carries the full session query from getUrl.
		webView.load(getCommunityUrlRequest(pageURL, null));
		return webView;
	}

	// 지역변경 뷰
	private View createCommunityRegionChangeView() {
		// The list comes straight from communityInfo; getTabList shows this tab only when the list
		// is non-empty.
		NXPCommunityRegionChangeView view = (NXPCommunityRegionChangeView) View.inflate(applicationContext,
		                                                                                R.layout.nxp_community_region_change_view,
		                                                                                null);
		List<NXToyGetCommunityResult.NXPCommunityRegionChange> changeList = communityInfo.regionChangeList;
		view.setRegionChangeList(changeList);
		// 현재 위치를 설정해주기 위한 로직
		for (int i = 0; i < changeList.size(); i++) {
			// Marks the current community's position in the list; if no entry matches, no index is
			// set.
			if (communityInfo.communityId == changeList.get(i).communityId) {
				view.setCurrentCommunityIndex(i);
				break;
			}
		}

		// Confirming opens an alert. Its positive button passes the activity and the chosen id to
		// regionChangeListener, which must have been set, while cancel and dismiss do nothing.
		view.setConfirmButtonClickListener(communityId -> {
			Activity activity = getActivity();
			NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

			new NXPAlertDialog.Builder(getActivity())
				.setMessage(localeManager.getString(R.string.npres_community_region_change_popup_message))
				.setPositiveButton(localeManager.getString(R.string.confirm), v -> regionChangeListener.onRegionChange(activity, communityId))
				.setNegativeButton(localeManager.getString(R.string.npres_cancel), v -> {})
				.setOnCancelListener(dialog -> {})
				.create()
				.show();
		});
		return view;
	}

	/**
	 * Used for tab scheme URLs and adds no session parameters. One leading slash is removed and
	 * "/sdk/" is prefixed, so "home_custom?communityId=5" and "/home_custom?communityId=5" both
	 * become the base URL plus "/sdk/home_custom?communityId=5".
	 */
	private NXPWebURLRequest getCommunityUrlRequest(String urlSuffix) {
		if (urlSuffix.startsWith("/")) {
			urlSuffix = urlSuffix.replaceFirst("/", "");
		}
		NXPWebURLRequest request = new NXPWebURLRequest(getCommunityUrl() + "/sdk/" + urlSuffix);

		setCommunitySchemeActions(request);

		return request;
	}

	/**
	 * The log line prints only the base URL and path, because the full URL from getUrl includes
	 * the token.
	 */
	private NXPWebURLRequest getCommunityUrlRequest(String urlSuffix, HashMap<String, Object> queryMap) {
		String url = getUrl(urlSuffix, queryMap);
		// 토큰이 포함된 쿼리는 로그에 남기지 않음
		ToyLog.d("communitySdk url = " + getCommunityUrl() + urlSuffix);

		NXPWebURLRequest request = new NXPWebURLRequest(url);

		setCommunitySchemeActions(request);

		return request;
	}

	/**
	 * Community 에서 필요로 하는 동작 설정
	 *
	 * @param request
	 */
	private void setCommunitySchemeActions(NXPWebURLRequest request) {
		// Every community request registers the same three handlers, so each web page can trigger
		// external links, tab switches and maintenance mode.
		request.setSchemeAction(COMMUNITY_SCHEME_LINK, (scheme, url) -> processLinkScheme(url));

		request.setSchemeAction(COMMUNITY_SCHEME_TABS, (scheme, url) -> processTabScheme(url));

		// Both map entries are added only after all three parameters decode. A missing parameter
		// or a decoding error leaves the map empty, and the empty map is still passed on.
		request.setSchemeAction(COMMUNITY_SCHEME_MAINTENANCE, (scheme, url) -> {
			// URL 쿼리파라미터 디코딩
			HashMap<String, String> info = new HashMap<>();
			try {
				Uri uri = Uri.parse(url);
				String startDate = URLDecoder.decode(uri.getQueryParameter("startDate"), "UTF-8");
				String endDate = URLDecoder.decode(uri.getQueryParameter("endDate"), "UTF-8");
				String content = URLDecoder.decode(uri.getQueryParameter("content"), "UTF-8");
				// 디코딩된 문자열을 점검안내 statMessage 형식으로 변환
				String dateFormatedString = NXPCommunityManager.generateMaintenanceDateString(startDate, endDate);
				String contentFormatedString = NXPCommunityManager.unescapeMaintenanceContentString(content);

				info.put("date", dateFormatedString);
				info.put("content", contentFormatedString);
			} catch (Exception e) {
				e.printStackTrace();
			}

			processMaintenanceScheme(info);
		});
	}

	private String getCommunityUrl() {
		return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Community);
	}

	/**
	 * Builds the base query from session and config values. isGuest is "true" when the login type
	 * is not a main provider, and moveId is added only for a positive last-access id. Caller keys
	 * are added only when not already present, so they cannot override serviceID, token and the
	 * other defaults. Keys and values are appended as given, without URL encoding, in HashMap
	 * iteration order. For example, "/sdk/board_view?" with {thread:42} yields the base URL plus
	 * board_view?...&thread=42&..., in varying order.
	 */
	private String getUrl(String targetPath, HashMap<String, Object> queryMap) {
		NXToySession session = NXToySessionManager.getInstance().getSession();

		int type = NXToySessionManager.getInstance().getSession().getType();
		boolean isGuest = !NXToyLoginType.isMainProviderType(type);

		boolean first = true;

		HashMap<String, Object> parameterMap = new HashMap<>();

		parameterMap.put("serviceID", NXPApplicationConfigManager.getInstance().getServiceId());
		parameterMap.put("npsn", NXStringUtil.isNullOrEmpty(session.getUserId()) ? "" : session.getUserId());
		parameterMap.put("token", NXStringUtil.isNullOrEmpty(session.getNptoken()) ? "" : session.getNptoken());
		parameterMap.put("type", "sdk");
		parameterMap.put("country", NXToyLocaleManager.getInstance(applicationContext).getCountry().getCountryCode());
		parameterMap.put("clientID", NXToyCommonPreferenceController.getInstance().getServiceClientId());
		parameterMap.put("isGuest", isGuest ? "true" : "false");

		long lastAccessBoardId = NXToyCommonPreferenceController.getInstance().getLastAccessCommunityId();
		if (lastAccessBoardId > 0) {
			parameterMap.put("moveId", lastAccessBoardId);
		}

		if (queryMap != null) {
			// 중복 작업이지만 안전하게 매번 queryMap 에서 lang 을 참조한다.
			if (queryMap.containsKey("lang")) {
				parameterMap.put("lang", String.valueOf(queryMap.get("lang")));
			}

			for (String key : queryMap.keySet()) {
				// 기본 세팅을 따르고 추가로 넘어 온 값이 override 하지 않도록 하기 위함.
				if (parameterMap.containsKey(key)) continue;

				parameterMap.put(key, queryMap.get(key));
			}
		}

		StringBuilder url = new StringBuilder(getCommunityUrl() + targetPath);
		for (String key : parameterMap.keySet()) {
			// The first pair gets no "&" because every target path already ends with "?".
			url.append(first ? "" : "&");
			url.append(key)
			   .append("=")
			   .append(parameterMap.get(key));
			first = false;
		}
		return url.toString();
	}

	/**
	 * Strips the scheme prefix, URL-decodes the rest and opens the result with ACTION_VIEW; for
	 * example, a%2Fb decodes to a/b. The length check requires at least one character after the
	 * prefix. Decoding or launch failures are only logged.
	 */
	private void processLinkScheme(String url) {
		if (isNotRunningActivity()) return;
		if (NXStringUtil.isNull(url)) return;
		if (url.length() <= COMMUNITY_SCHEME_LINK.length()) return;

		String temp = url.substring(COMMUNITY_SCHEME_LINK.length());

		String link = null;
		try {
			link = URLDecoder.decode(temp, "UTF-8");
		} catch (Exception e) {
			ToyLog.d("failed url decoding(" + temp + ") : " + e.getMessage());
			e.printStackTrace();
		}

		if (NXStringUtil.isNull(link)) return;

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getActivity().startActivity(intent);
		} catch (Exception e) {
			ToyLog.d("failed to open in external browser:" + e.getMessage());
			e.printStackTrace();
		}
	}

	private void processTabScheme(String url) {
		if (isNotRunningActivity()) return;
		if (communityView == null) return;
		if (NXStringUtil.isNull(url)) return;

		// 예시: toy://community/tabs/home?url=/sdk/home_custom?communityId=12325
		// home 부분만 따온다, 형식 체크
		if (url.length() <= COMMUNITY_SCHEME_TABS.length()) return;

		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		if (path == null) return;

		int spaceIndex = path.indexOf("tabs/");
		if (spaceIndex < 0) return;

		// 5 is the length of "tabs/"; the rest is uppercased to match enum names, so "profile"
		// becomes PROFILE.
		String name = path.substring(spaceIndex + 5).toUpperCase(Locale.ROOT);
		NXPCommunityTab tab = null;
		try {
			tab = NXPCommunityTab.valueOf(name);
		} catch (IllegalArgumentException e) {
			ToyLog.e("IllegalArgumentException in processTabScheme");
			return;
		}
		communityView.setSelectedTab(tab);

		View contentView = contentViews.get(tab);
		if (!(contentView instanceof NXPWebView)) return;

		// url 을 decoding 해서 로딩하도록 합니다.
		String temp = uri.getQueryParameter("url");
		if (temp == null) return;

		String realUrlString = null;
		try {
			realUrlString = URLDecoder.decode(temp, "UTF-8");
		} catch (Exception e) {
			ToyLog.d("failed url decoding(" + temp + ") : " + e.getMessage());
			e.printStackTrace();
		}

		if (NXStringUtil.isNotNull(realUrlString)) {
			((NXPWebView) contentView).load(getCommunityUrlRequest(realUrlString));
		}
	}

	/**
	 * The info is stored only when a view exists, so later rebuilds in createView also return the
	 * maintenance-only layout.
	 */
	private void processMaintenanceScheme(HashMap<String, String> info) {
		if (isNotRunningActivity()) return;

		NXPCommunityView communityView = this.communityView;
		if (communityView != null) {
			this.maintenanceInfo = info;
			communityView.setMaintenanceView(maintenanceInfo, screenOrientation);
		}
	}

	/**
	 * Returns 0 for null, empty or non-numeric input instead of throwing.
	 */
	private long parseLong(String str) {
		if (NXStringUtil.isNull(str)) return 0;

		long value = 0;
		try {
			value = Long.parseLong(str);
		} catch (NumberFormatException e) {
		}

		return value;
	}

	/**
	 * Opens the URI with ACTION_VIEW; failures such as a missing handler are logged and otherwise
	 * ignored.
	 */
	@Override
	public void openBrowser(Uri uri) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} catch (Exception e) {
			ToyLog.d("Exception occurred while openBrowser :" + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void handlePage(String path, HashMap<String, Object> queryMap) {
		// A branch matches when the given path is a substring of the constant, so both
		// "board_list" and the full PATH_BOARD_LIST select it. Branches are tried in this order.
		// Each branch loads into the target tab's cached web view, and does nothing when there is
		// none (while maintenance info is set, no tab views are made).
		if (PATH_BOARD_LIST.contains(path)) {
			// An empty path also lands here, because every string contains "".
			loadTabPage(NXPCommunityTab.BOARD, PATH_BOARD_LIST, queryMap);
		} else if (PATH_BOARD_VIEW.contains(path)) {
			// deeplink to a thread
			loadTabPage(NXPCommunityTab.BOARD, PATH_BOARD_VIEW, queryMap);
		} else if (PATH_BOARD_WRITE.contains(path)) {
			loadTabPage(NXPCommunityTab.BOARD, PATH_BOARD_WRITE, queryMap);
		} else if (PATH_PROFILE.contains(path)) {
			loadTabPage(NXPCommunityTab.PROFILE, PATH_PROFILE, queryMap);
		} else if (PATH_ALARM.contains(path)) {
			loadTabPage(NXPCommunityTab.ALARM, PATH_ALARM, queryMap);
		} else {
			showFailPage(queryMap);
		}
	}

	/**
	 * Loads the page first and then selects the tab. Nothing happens when the tab's view is not a
	 * cached web view.
	 */
	private void loadTabPage(NXPCommunityTab tab, String path, HashMap<String, Object> queryMap) {
		View view = contentViews.get(tab);
		if (!(view instanceof NXPWebView)) return;

		((NXPWebView) view).load(getCommunityUrlRequest(path, queryMap));
		communityView.setSelectedTab(tab);
	}

	@Override
	public void showCustomTabs(Activity activity, String url, NPListener leaveListener) {
		NXPCustomTabs.getInstance().showCustomTab(activity, url, leaveListener);
	}

	/**
	 * queryMap must not be null. A missing lang is filled from the part of the locale code before
	 * "_", so "ko_KR" becomes "ko", and this also changes the caller's map.
	 */
	@Override
	public void showFailPage(HashMap<String, Object> queryMap) {
		View view = contentViews.get(NXPCommunityTab.BOARD);
		if (!(view instanceof NXPWebView)) return;

		if (!queryMap.containsKey("lang")) {
			String lang = NXToyLocaleManager.getInstance().getLocale().getLocaleCode().split("_")[0];
			queryMap.put("lang", lang);
		}
		((NXPWebView) view).load(getCommunityUrlRequest(PATH_UNKNOWN, queryMap));
		communityView.setSelectedTab(NXPCommunityTab.BOARD);
	}

	@Override
	public void changeTab(NXPCommunityTab communityTab) {
		communityView.setSelectedTab(communityTab);
	}

	/**
	 * The declaration order is the tab order used by getTabList, getTabIndex and the CLOSE log.
	 */
	public enum NXPCommunityTab {
		HOME,
		BOARD,
		PROFILE,
		ALARM,
		REGION_CHANGE;

		static public int size() {
			return values().length;
		}

		/**
		 * Returns null outside 0..4 instead of throwing.
		 */
		static public NXPCommunityTab valueOf(int index) {
			NXPCommunityTab[] tabs = values();
			if (index < 0 || index >= tabs.length) return null;

			return tabs[index];
		}

		/**
		 * Returns -1 for null or an unmatched tab.
		 */
		static public int indexOf(NXPCommunityTab tab) {
			NXPCommunityTab[] tabs = values();
			for (int i = 0; i < tabs.length; i++) {
				if (tabs[i] != tab) continue;
				return i;
			}
			return -1;
		}

		/**
		 * Matching is case-sensitive on the enum name, so "ALARM" gives 3 while "alarm" gives -1.
		 */
		static public int indexOf(String code) {
			if (NXStringUtil.isNull(code)) return -1;

			NXPCommunityTab[] tabs = values();

			for (int i = 0; i < tabs.length; i++) {
				if (code.equals(tabs[i].name()) == false) continue;
				return i;
			}

			return -1;
		}
	}

	/**
	 * Adds the user id under "npsn" to the caller's map, then sends the whole map as one JSON
	 * string.
	 */
	private void sendCommunityNXLog(Map<String, String> info) {
		NXToySession session = NXToySessionManager.getInstance().getSession();
		info.put("npsn", session.getUserId());
		NXLog.getInstance().sendNXLog(KEY_NXLOG_TOY_COMMUNITY_LOG_TYPE, NXJsonUtil.toJsonString(info));
	}

	/**
	 * The field is updated even when no view exists, so getTabView applies it later. The badge
	 * change is posted with runOnUiThread, so the tab view is touched on the UI thread whichever
	 * thread calls this.
	 */
	private void setNewRecordNum(int newRecordNum) {
		this.newRecordNum = newRecordNum;

		if (communityView == null) return;
		NXPTabBar.Tab tab = communityView.getTab(NXPCommunityTab.ALARM);
		if (tab == null) return;
		NXPCommunityTabItem tabView = (NXPCommunityTabItem) tab.getView();
		runOnUiThread(() -> {
			if (tabView != null) {
				tabView.setCount(this.newRecordNum);
			}
		});
	}

	/**
	 * The response handler reads communityView when the response arrives and skips the update if
	 * none exists then. The notice is marked available but not active, and its URL and web client
	 * are set again for the current view.
	 */
	public void requestExistBatchNotice() {
		final String communityIdString = String.valueOf(communityInfo.communityId);
		NXPCommunityManager.getInstance().fetchBatchNotice(communityIdString, response -> {
			final NXPCommunityView view = communityView;
			if (view == null) return;

			final NXExistBatchNoticeResult batchNoticeResponse = (NXExistBatchNoticeResult) response;
			boolean isExistBatchNotice = batchNoticeResponse.result.isExist;

			this.isExistBatchNotice = isExistBatchNotice;
			view.setBatchNotice(isExistBatchNotice, false, getCurrentTab());
			view.loadBatchNoticeUrl(communityIdString);
			view.setBatchNoticeViewClient(getActivity(), communityIdString);
		});
	}

	/**
	 * Values are sent as strings: OPEN "0", BANNERCLICK "1", CLOSE "2".
	 */
	enum NXPCommunityNXLogType {
		OPEN(0),
		BANNERCLICK(1),
		CLOSE(2);

		private int value;

		NXPCommunityNXLogType(int value) {
			this.value = value;
		}

		public String getValue() {
			return String.valueOf(value);
		}
	}
}
