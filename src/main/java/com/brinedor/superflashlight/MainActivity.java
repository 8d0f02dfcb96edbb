/*
 * Runs the flashlight's main screen: a switch and a ten-step rank dial send commands to
 * FlashLightService, and state comes back as EventBus messages that onMessageEvent applies to the
 * switch, power and rank images. onCreate binds views, loads sounds, wires listeners, starts the
 * services, picks a first-launch tip from a persisted counter, and starts interstitial setup and
 * the advertising-ID lookup. onResume and onPause load, resume and pause the banner. onDestroy
 * stops the flash service and releases sounds, the bus registration and the ad managers. Overlay
 * permission for the quick-tools bar is requested through system settings and checked again in
 * onActivityResult.
 */
package com.brinedor.superflashlight;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daasuu.bl.BubbleLayout;
import com.brinedor.adcommon.AdListener;
import com.brinedor.adcommon.AdManager;
import com.brinedor.adcommon.Constants;
import com.brinedor.adcommon.entity.AbsNativeAd;
import com.brinedor.adcommon.entity.config.ConfigBean;
import com.brinedor.adcommon.entity.config.PlatformBean;
import com.brinedor.adcommon.entity.config.PlatformDataBean;
import com.brinedor.adcommon.entity.config.PostionAdBean;
import com.brinedor.adcommon.interstitial.AbsInterstitialAdManager;
import com.brinedor.adcommon.interstitial.AdInterstitialManagerFactory;
import com.brinedor.adcommon.view.AdView;
import com.brinedor.superflashlight.event.EventMessage;
import com.brinedor.superflashlight.base.BaseActivity;
import com.brinedor.superflashlight.feature.FeatureSwitches;
import com.brinedor.superflashlight.d.SkinPanel;
import com.brinedor.superflashlight.e.AssetUtils;
import com.brinedor.superflashlight.e.EventLogger;
import com.brinedor.superflashlight.e.LightLog;
import com.brinedor.superflashlight.e.NavBarChecker;
import com.brinedor.superflashlight.e.PrefsHelper;
import com.brinedor.superflashlight.service.FlashLightService;
import com.brinedor.superflashlight.service.QuickToolsService;
import com.brinedor.superflashlight.view.RankChangeView2;
import com.brinedor.superflashlight.view.SwitchView;
import com.brinedor.superflashlight.view.dialog.LockerTipDialogFragment;
import com.brinedor.superflashlight.view.dialog.ToolbarTipDialogFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity  {
		
	/**
	 * Static, so it is shared by every instance of this activity; the Timer in handleBackPress
	 * clears it on its own thread 2000 ms after the first back press.
	 */
	private static Boolean exitPending = false;
	private static final int MAX_STREAMS = 12;
	private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
	private static final String FLASH_LIGHT_USER_SHOW_INDEX = "flashlight_user_show_index";
	private static final String FLASH_LIGHT_OPEN_COUNT = "flashlight_open_count";
	private static final String IS_SHOW_TIP = "skin_is_show_tip";
	private SwitchView switchView;
	private RankChangeView2 rankChangeView;
	private ImageView rankNumber;
	private ImageView powerState;
	private AdView bannerAd;
	private FrameLayout adParent;
	private ImageView skinChange;
	private ImageView settingsButton;

	/**
	 * Flash interval in milliseconds last chosen on the rank dial, sent to the service; 0 for rank
	 * 0.
	 */
	private long delay = 0;
	private boolean bannerLoaded = false;
	private Vibrator vibrator;
	private SoundPool soundPool;
	private BubbleLayout tipLayout;
	private int streamVolume;
	/**
	 * Maps the names toggle, move and end to SoundPool sample IDs; onDestroy clears it and sets it
	 * to null.
	 */
	private Map<String, Integer> sounds;
	private SkinPanel skinHelper;
	private String interstitialPosition;
	/**
	 * Set to 3 only when enableQuickTools has to ask for overlay permission; onActivityResult acts
	 * on the settings result only in that case.
	 */
	private int permissionStep;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		admobBanner = (NativeExpressAdView)findViewById(R.id.adView);

		long current = System.currentTimeMillis();
		View view = findViewById(R.id.activity_main);
		skinHelper = new SkinPanel(this,view);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		bindViews();

		sounds = new HashMap<>();
		sounds = Collections.synchronizedMap(sounds);

		// Up to MAX_STREAMS sounds can play at once on the music stream; the volume is read only
		// here, so a later volume change is not seen by this instance.
		soundPool = new SoundPool(MAX_STREAMS, STREAM_TYPE, 0);
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		streamVolume = mgr.getStreamVolume(STREAM_TYPE);
		sounds.put("toggle", soundPool.load(this, R.raw.sound_toggle, 1));
		sounds.put("move", soundPool.load(this, R.raw.adjustment_move, 1));
		sounds.put("end", soundPool.load(this, R.raw.adjustment_end, 1));

		powerState.setImageLevel(0);
		setupListeners();
		// The flash service is started on every creation and stopped again in onDestroy.
		FlashLightService.startFlashService(this);
		if (FeatureSwitches.isToolbarEnabled()) {
			QuickToolsService.startQuickToolsService(this);
			QuickToolsService.sendCommand(this, QuickToolsService.ACTION_OPEN_QUICK_TOOLS);
		}
		try {
			// Registration lets onMessageEvent receive state messages; onDestroy unregisters.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With false, the launch source is only logged and no close-settings event is posted.
		handleLaunchSource(false);
		checkUsageTips();
		LightLog.logError("time:" + (System.currentTimeMillis() - current));
		LightLog.logDebug("initAd","......................start...");
		// 大广告
		try {
			interstitialPosition= getResources().getString(R.string.ad_position_torchlight_a_main_interstitial);
			// The position string selects the interstitial manager; the same position is used
			// again when the switch turns off and in onDestroy.
			AbsInterstitialAdManager interstitialAdManager = AdInterstitialManagerFactory.instance(this,interstitialPosition).facotryInterstitialAdManager();
			if (interstitialAdManager != null) {
				interstitialAdManager.initAdMobAndShowInterstitialAd();
			}
			AdManager.instance(this).fetchAdConfigInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LightLog.logDebug("initAd","......................end...");
		// Runs after the rest of onCreate on its own thread, so gaid may still be null while the
		// screen is first shown.
		fetchAdvertisingId();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only sets a flag; onResume then posts the close-settings event 300 ms later.
		newIntentReceived = true;
		LightLog.logError(" qxs onNewIntent");
	}
	
	/**
	 * Reads the source extra of the launch intent and logs an entry event for the values
	 * notification and bottomTool; any other or missing value does nothing. With send true it also
	 * posts a close-settings event for both values.
	 */
	private void handleLaunchSource(boolean send) {
		Intent intent = getIntent();
		if (intent != null) {
			String launchString = null;
			try {
				launchString = intent.getStringExtra("source");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(launchString)) {
				if ("notification".equals(launchString)) {
					EventLogger.logEvent("进入app","途径","通知栏");
					EventLogger.logEvent("从通知栏进入App");
					if (send) {
						EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_CLOSE_SETTINGS));
					}
				} else if ("bottomTool".equals(launchString)) {
					EventLogger.logEvent("进入app","途径","底部工具栏");
					EventLogger.logEvent("从底部工具栏进入App");
					if (send) {
						EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_CLOSE_SETTINGS));
					}
				}
			}
		}
	}
	
	/**
	 * Counts launches in prefs to pick a tip: launches 1 and 3 offer the notification tip if
	 * notifications are off, launch 2 offers the toolbar tip if the toolbar is off and there is no
	 * navigation bar, and launch 4 only stores the count. After that the stored value stays 4, so
	 * each later launch computes 5, matches no branch and shows nothing.
	 */
	private void checkUsageTips() {
		int count = PrefsHelper.getInt(LightApplication.getInstance(), FLASH_LIGHT_USER_SHOW_INDEX, 0);
		count = count + 1;
		if (count == 1) {
			if (!FeatureSwitches.isNotificationEnabled()) {
				showNotificationTip();
			}
			PrefsHelper.putInt(LightApplication.getInstance(), FLASH_LIGHT_USER_SHOW_INDEX, count);
		} else if (count == 2) {
			if (!FeatureSwitches.isToolbarEnabled() && !NavBarChecker.hasNavigationBar(this)) {
				showToolbarTip();
			}
			PrefsHelper.putInt(LightApplication.getInstance(), FLASH_LIGHT_USER_SHOW_INDEX, count);
		} else if (count == 3) {
			if (!FeatureSwitches.isNotificationEnabled()) {
				showNotificationTip();
			}
			PrefsHelper.putInt(LightApplication.getInstance(), FLASH_LIGHT_USER_SHOW_INDEX, count);
		} else if (count == 4) {
			if (!FeatureSwitches.isNotificationReminderEnabled()) {
			}
			PrefsHelper.putInt(LightApplication.getInstance(), FLASH_LIGHT_USER_SHOW_INDEX, count);
		}


		// Unlike the tip index, this count grows on every launch.
		int openCount = PrefsHelper.getInt(LightApplication.getInstance(), FLASH_LIGHT_OPEN_COUNT, 0);
		openCount = openCount + 1;
		PrefsHelper.putInt(LightApplication.getInstance(), FLASH_LIGHT_OPEN_COUNT, openCount);
	}
	
	private void showToolbarTip() {
		// Confirming runs enableQuickTools, which may first send the user to the overlay
		// permission screen; cancelling does nothing.
		ToolbarTipDialogFragment.showDialog(getSupportFragmentManager(), getString(R.string.flashlight_toolbar), getString(R.string.easy_to_turn_on_flashlight), R.drawable.flashlight_toolbar, new ToolbarTipDialogFragment.Callback() {
			@Override
			public void onClickConfirm() {
				enableQuickTools();
			}		
			@Override
			public void onClickCancel() {
				
			}
		});
	}
	
	private boolean hasOverlayPermission() {
		// Before Android M overlay drawing is granted at install time, so true is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(this);
		}
		return true;
	}
	
	/**
	 * With permission, both SDK branches call toggleQuickTools(true); without it, permissionStep
	 * marks that the settings result should enable the tools.
	 */
	private void enableQuickTools() {
		if (hasOverlayPermission()) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				toggleQuickTools(true);
			} else {
				toggleQuickTools(true);
			}
		} else {
			permissionStep = 3;
			requestOverlayPermission();
		}
	}
	
	/**
	 * When enabling on a device with a navigation bar nothing happens; otherwise the service is
	 * started, told to open the tools, and the flag is stored as given. A false argument still
	 * starts the service and sends the open command.
	 */
	private void toggleQuickTools(boolean enabled) {
		if (enabled && NavBarChecker.hasNavigationBar(this)) {
			
		} else {
			QuickToolsService.startQuickToolsService(this);
			QuickToolsService.sendCommand(this, QuickToolsService.ACTION_OPEN_QUICK_TOOLS);
			FeatureSwitches.setToolbarEnabled(enabled);
		}		
	}	
	
	private static final int REQUEST_CODE_OVERLAY = 1;
	
	private void requestOverlayPermission() {
		// Below M it does nothing, which matches hasOverlayPermission returning true there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// If no activity handles this intent, no screen opens and the refused-permission toast shows.
			try {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				// The package URI opens the overlay setting for this app instead of the list of
				// all apps.
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, REQUEST_CODE_OVERLAY);
			} catch (Exception e) {
				Toast.makeText(this, R.string.quick_tools_have_not_permission, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void showNotificationTip() {
		// Confirming turns the notification switch on and tells the flash service to show its
		// notification; cancelling has no effect.
		LockerTipDialogFragment.showDialog(getSupportFragmentManager(), getString(R.string.notification_tip_title), getString(R.string.notification_tip_des), R.drawable.tip_notification, new LockerTipDialogFragment.Callback() {
			@Override
			public void onClickConfirm() {
				FeatureSwitches.setNotificationEnabled(true);
				FlashLightService.sendCommand(MainActivity.this, FlashLightService.ACTION_OPEN_FLASH_NOTIFICATION);
			}
			
			@Override
			public void onClickCancel() {
				if (!FeatureSwitches.isNotificationReminderEnabled()) {
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_OVERLAY:
			// The result code is not used; the permission is checked again directly, and only when
			// the request came from enableQuickTools.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (permissionStep == 3) {
					if (Settings.canDrawOverlays(this)) {
						toggleQuickTools(true);
					} else {
						Toast.makeText(this, R.string.quick_tools_have_not_permission, Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		}
	}

	/**
	 * Created while the activity is built on the main thread, so runnables posted to it run on the
	 * main thread.
	 */
	private Handler handler = new Handler();
	private boolean newIntentReceived = false;
	@Override
	protected void onResume() {
		super.onResume();

		// The first resume requests the banner; later resumes only resume it, matching pauseBanner
		// in onPause.
		loadBannerAd();

		if (newIntentReceived) {
			newIntentReceived = false;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_CLOSE_SETTINGS));
				}
			},300);
		}

		LightLog.logError(" qxs onResume");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Each time the window gains focus, a state-request event is posted on the default
			// bus.
			EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_REQUEST_STATE));
		}
	}

	private void bindViews() {
		switchView = (SwitchView)findViewById(R.id.switchView);
		rankChangeView = (RankChangeView2)findViewById(R.id.rank_change2);
		rankNumber = (ImageView)findViewById(R.id.rank_number);
		powerState = (ImageView)findViewById(R.id.power_state);
		bannerAd = (AdView)findViewById(R.id.ad_banner);
		adParent = (FrameLayout)findViewById(R.id.adview_parent);
		skinChange = (ImageView) findViewById(R.id.skin_change);
		settingsButton = (ImageView) findViewById(R.id.music_bt);
		
		tipLayout = (BubbleLayout)findViewById(R.id.ly_wallpaper_tip);
		// The skin-change tip bubble stays visible until the skin button is first pressed, which
		// stores IS_SHOW_TIP as true.
		Boolean isShowed = PrefsHelper.getBoolean(LightApplication.getInstance(), IS_SHOW_TIP, false);
		if(isShowed == false){
			tipLayout.setVisibility(View.VISIBLE);
		}
	}

	private void setupListeners() {
		rankChangeView.setOnRankChangeListener(new RankChangeView2.OnRankChangeListener() {
			// From rank 2 on, the interval is 1000 minus 100 times the rank, so rank 6 gives 400
			// ms; rank 1 gives 1000 ms and rank 0 gives 0. A rank outside 0 to 9 leaves delay and
			// the image unchanged but is still sent to the service together with the previous
			// delay.
			@Override
			public void onChange(int rank) {
				// a higher rank means a shorter flash interval in milliseconds
				if (rank == 0) {
					delay = 0;
					rankNumber.setImageLevel(0);
				} else if (rank == 1) {
					delay = 1000;
					rankNumber.setImageLevel(1);
				} else if (rank == 2) {
					delay = 800;
					rankNumber.setImageLevel(2);
				} else if (rank == 3) {
					delay = 700;
					rankNumber.setImageLevel(3);
				} else if (rank == 4) {
					delay = 600;
					rankNumber.setImageLevel(4);
				} else if (rank == 5) {
					delay = 500;
					rankNumber.setImageLevel(5);
				} else if (rank == 6) {
					delay = 400;
					rankNumber.setImageLevel(6);
				} else if (rank == 7) {
					delay = 300;
					rankNumber.setImageLevel(7);
				} else if (rank == 8) {
					delay = 200;
					rankNumber.setImageLevel(8);
				} else if (rank == 9) {
					delay = 100;
					rankNumber.setImageLevel(9);
				}
				// Values go to the service as strings under the keys currentTime and rank.
				FlashLightService.sendCommand(MainActivity.this, FlashLightService.ACTION_MODIFY_FLASH_TIME, "currentTime", "" + delay, "rank", "" + rank);
				try {
					// Sound and a 100 ms vibration play only if the move sample ID is present; any
					// exception here is caught so the rank change still takes effect.
					if(sounds.get("move") != null){
						soundPool.play(sounds.get("move"), streamVolume, streamVolume, 1, 0, 1.0f);
						vibrator.vibrate(100);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				LightLog.logDebug("change state",rank+"");
			}

			@Override
			public void onUp() {
				EventLogger.logEvent("调整闪动时间次数");
			}
			
			@Override
			public void onDown() {
				
			}

			@Override
			public void onEnd(int rank) {
				try {
					if(sounds.get("end") != null){
						vibrator.vibrate(100);
						soundPool.play(sounds.get("end"), streamVolume, streamVolume, 1, 0, 1.0f);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		switchView.setChangeListener(new SwitchView.OnStateChangeListener() {
			@Override
			public void onChange(boolean state) {
				// Turning off also asks the interstitial manager to show its ad; the toggle sound
				// plays both ways, but only turning on is logged.
				if(state){
					FlashLightService.sendCommand(MainActivity.this, FlashLightService.ACTION_OPEN_FLASH_LIGHT);
				} else {
					FlashLightService.sendCommand(MainActivity.this, FlashLightService.ACTION_CLOSE_FLASH_LIGHT);

					try {
						AbsInterstitialAdManager interstitialAdManager = AdInterstitialManagerFactory.instance(MainActivity.this,interstitialPosition).facotryInterstitialAdManager();
						if (interstitialAdManager != null) {
							interstitialAdManager.showInterstitial();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					if(sounds.get("toggle") != null){
						soundPool.play(sounds.get("toggle"), streamVolume, streamVolume, 1, 0, 1.0f);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (state) {
					EventLogger.logEvent("打开手电筒次数");
				}
			}
		});
		skinChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (skinHelper!=null) {
					// Each press moves SkinPanel to its next skin and hides the tip bubble for
					// good.
					skinHelper.cycleSkin();
				}
				EventLogger.logEvent("切换皮肤次数");
				if(tipLayout.getVisibility() == View.VISIBLE){
					tipLayout.setVisibility(View.GONE);
					PrefsHelper.putBoolean(LightApplication.getInstance(), IS_SHOW_TIP, true);
				}
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings opens with a slide-in animation, and each opening is logged.
				Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
				MainActivity.this.startActivity(settingsIntent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

				EventLogger.logEvent("打开设置界面次数");
			}
		});
	}
	
	/**
	 * ThreadMode.MAIN delivers on the main thread, so views are updated directly; each view is
	 * null-checked first.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventMessage event) {
		if (event != null) {
			if (event.type == EventMessage.TYPE_SWITCH_STATE) {
				if (switchView != null) {
					switchView.setState(event.flag);
				}
			} else if (event.type == EventMessage.TYPE_POWER_LEVEL) {
				if (powerState != null) {
					// intValue is used as the power image level as it arrives.
					powerState.setImageLevel(event.intValue);
				}
			} else if (event.type == EventMessage.TYPE_SERVICE_STATE) {
				// A service-state message carries the on/off flag and the rank in intValue, so it
				// restores the switch, the power image (level 1 on, 0 off) and both rank views.
				if (switchView != null) {
					switchView.setState(event.flag);
				}
				if (powerState != null) {
					if (event.flag) {
						powerState.setImageLevel(1);
					} else {
						powerState.setImageLevel(0);
					}
				}
				if (rankNumber != null) {
					rankNumber.setImageLevel(event.intValue);
				}
				if (rankChangeView != null) {
					rankChangeView.setRank(event.intValue);
				}
			} else if (event.type == EventMessage.TYPE_FLASH_STATE) {
				// Same as service state but leaves the rank views untouched.
				if (switchView != null) {
					switchView.setState(event.flag);
				}
				if (powerState != null) {
					if (event.flag) {
						powerState.setImageLevel(1);
					} else {
						powerState.setImageLevel(0);
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The service is told the screen is paused, and the banner is paused until onResume
		// resumes it.
		FlashLightService.sendCommand(this, FlashLightService.ACTION_ACTIVITY_PAUSE);
		pauseBanner();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back falls through into default, but the key check there keeps the superclass from
		// running, so back is consumed and returns true; other keys go to the superclass.
		boolean return_code = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handleBackPress();
			return_code = true;
		default:
			if (keyCode != KeyEvent.KEYCODE_BACK)
				return_code = super.onKeyDown(keyCode, event);
			break;
		}
		return return_code;
	}
	
	/**
	 * The first press shows a toast and opens a 2000 ms window; a second press inside it finishes
	 * the activity. The Timer cancels itself in its task, so its thread ends.
	 */
	private void handleBackPress() {
		if (!exitPending) {
			exitPending = true;
			Toast.makeText(this, R.string.press_again_exit_application, Toast.LENGTH_SHORT).show();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					exitPending = false;
					timer.cancel();
				}
			}, 2000);
		} else {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		bannerLoaded = false;
		// The flash service started in onCreate is stopped here, before sounds and listeners are
		// released.
		FlashLightService.stopFlashService(this);
		try {
			bannerAd.destory();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Sound resources are released in their own try, so a failure in the banner teardown
			// does not keep them alive.
			if(sounds != null){
				sounds.clear();
				sounds = null;
			}
			if(soundPool != null){
				soundPool.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(vibrator != null){
				vibrator.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LightLog.logDebug("Main","onDestroy");
		// These ad teardown steps share one try, so an exception stops the rest of them; the last
		// step clears the factory's static instance.
		try {
			AbsInterstitialAdManager interstitialAdManager = AdInterstitialManagerFactory.instance(this,interstitialPosition).facotryInterstitialAdManager();
			if (interstitialAdManager != null) {
				interstitialAdManager.destory();
			}
			AdManager.instance(this).destory();
			AssetUtils.cleanUp(this);
			AdManager.instance(this).clearnMaps();
			AdManager.instance(this).clear();
			AdManager.instance(this).destory();
			Glide.get(LightApplication.getInstance()).clearMemory();
			System.gc();
			AdInterstitialManagerFactory.instance=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The superclass runs last, after every resource above has been released.
		super.onDestroy();
	}

	public void loadBannerAd() {
		// bannerLoaded turns the first call into a request and every later call into a resume;
		// onDestroy sets it back to false.
		if (!bannerLoaded) {
			bannerLoaded = true;
			bannerAd.requestAd(true, getResources().getString(R.string.ad_position_flashlight_main_banner), false,adParent);
			bannerAd.setOnAdListener(new AdListener() {

				@Override
				public void onError(AbsNativeAd ad, Object error) {
				}

				@Override
				public void onAdLoaded(AbsNativeAd ad) {
					// The parent frame and the ad become visible only once an ad has loaded;
					// errors and clicks leave the layout as it is.
					MainActivity.this.adParent.setVisibility(View.VISIBLE);
					MainActivity.this.bannerAd.setVisibility(View.VISIBLE);
				}
				@Override
				public void onClickAd(AbsNativeAd ad) {
				}
			});
		} else {
			bannerAd.resume();
		}
	}
	public void pauseBanner() {
		bannerAd.pause();
	}


	/**
	 * Runs on a new thread because the advertising-ID lookup blocks and may not be called on the
	 * main thread. Any Throwable leaves gaid as the empty string, which LightApplication.getGAID
	 * then returns.
	 */
	public void fetchAdvertisingId() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
				} catch (Throwable e) {
					e.printStackTrace();
				}
				if (adInfo != null) {
					LightApplication.getInstance().gaid = adInfo.getId();
				} else {
					LightApplication.getInstance().gaid = "";
				}

			}

		}).start();
	}


	NativeExpressAdView admobBanner ;
	/**
	 * Looks up the native-express position in the ad config and, for each platform whose source
	 * matches Constants.FROM_ADMOB ignoring case, takes the first data entry's ad id, so the last
	 * match wins. With an id it loads the AdMob view; otherwise, or on any exception such as an
	 * empty data list, it falls back to loadBannerAd.
	 */
	private void loadNativeAd() {

		try {
			ConfigBean  adData = AdManager.instance(this).getConfigBean();
			ArrayList<PostionAdBean> data = new ArrayList<>();
			String positionId = getString(R.string.ad_position_torchlight_main_native_express);
			// At most one position entry is added, so the outer loop runs zero or one time.
			if(adData!=null&&adData.getList().size()>0 && adData.getList().containsKey(positionId)){
				data.add(adData.getList().get(positionId));
			}

			PostionAdBean postionAdBean =null;
			String admobId = null;
			for (int k = 0; k < data.size(); k++) {
				postionAdBean =data.get(k);
				List<PlatformBean> platformList = postionAdBean.getPlatform();
				for (int i = 0; i < platformList.size(); i++) {
					PlatformBean platBean = platformList.get(i);


					List<PlatformDataBean> dataAdList = platBean.getData();
					admobId = platBean.getFrom().equalsIgnoreCase(Constants.FROM_ADMOB)?dataAdList.get(0).getAdid():admobId;
				}

			}

			if (admobId!=null && admobId.length()>0){
				loadAdmobNative(admobId);
			}else {
				loadBannerAd();
			}

		} catch (Exception e) {
			e.printStackTrace();
			loadBannerAd();
		}
	}

	/**
	 * The view is hidden when loading fails and shown once an ad has loaded.
	 */
	private void loadAdmobNative(String admobId){
		admobBanner.loadAd(new AdRequest.Builder()
				.addTestDevice(admobId).build());
		admobBanner.setAdListener(new com.google.android.gms.ads.AdListener(){
			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				admobBanner.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				admobBanner.setVisibility(View.VISIBLE);
			}
		});
	}

}
