/*
 * Shows two switches, one for the flashlight notification and one for a quick-tools toolbar, and
 * keeps each in step with FeatureSwitches, which stores the choice, and with the matching service,
 * which is sent an open or close command. Views are found and set from the stored values before
 * any listener is bound, so the initial setChecked calls send no commands. From API 23 on, turning
 * the toolbar on needs the overlay permission; without it the system settings page is opened and
 * onActivityResult finishes the request. The activity also listens on the default EventBus from
 * onCreate to onDestroy and closes itself on a close-settings event.
 */
package com.brinedor.superflashlight;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinedor.superflashlight.event.EventMessage;
import com.brinedor.superflashlight.base.BaseActivity;
import com.brinedor.superflashlight.feature.FeatureSwitches;
import com.brinedor.superflashlight.e.LightLog;
import com.brinedor.superflashlight.e.NavBarChecker;
import com.brinedor.superflashlight.service.FlashLightService;
import com.brinedor.superflashlight.service.QuickToolsService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends BaseActivity {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    private View toolbarPanel;

    private View notificationPanel;

    private View divider;

    /**
     * Set to TOOLBAR_PERMISSION_STATE before the overlay settings page is opened, so that
     * onActivityResult only acts on a result that belongs to a toolbar request.
     */
    private int pendingAction;

    private static final int REQUEST_CODE_OVERLAY = 1;

    private ImageView backButton;

    private SwitchCompat toolbarSwitch;

    private SwitchCompat notificationSwitch;

    private static final int TOOLBAR_PERMISSION_STATE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
        // Listeners are bound after initViews has set the switches, so restoring the stored states
        // does not reach FeatureSwitches or the services.
        bindListeners();
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        // Stores the new choice first, then tells FlashLightService to show or remove its
        // notification.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FeatureSwitches.setNotificationEnabled(isChecked);
                if (isChecked) {
                    FlashLightService.sendCommand(SettingsActivity.this, FlashLightService.ACTION_OPEN_FLASH_NOTIFICATION);
                } else {
                    FlashLightService.sendCommand(SettingsActivity.this, FlashLightService.ACTION_CLOSE_FLASH_NOTIFICATION);
                }
            }
        });

        // A tap on the row flips the switch against the stored value; setChecked fires the switch
        // listener below only if the visible state really changes.
        notificationPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationSwitch.setChecked(!FeatureSwitches.isNotificationEnabled());
            }
        });

        // Turning on goes through the permission check; turning off is stored and sent only when
        // no navigation bar is reported, which matches initViews hiding this row when one is
        // present.
        toolbarSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            requestToolbarEnable();
                        } else {
                            if (!NavBarChecker.hasNavigationBar(SettingsActivity.this)) {
                                FeatureSwitches.setToolbarEnabled(isChecked);
                                QuickToolsService.sendCommand(SettingsActivity.this, QuickToolsService.ACTION_CLOSE_QUICK_TOOLS);
                            }
                        }
                    }
                });

        toolbarPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarSwitch.setChecked(!FeatureSwitches.isToolbarEnabled());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Below API 23 overlay drawing is granted at install time, so the check counts as passed
     * there.
     */
    private boolean hasOverlayPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }


    private void requestToolbarEnable() {
        if (hasOverlayPermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                applyToolbarState(true);
            } else {
                applyToolbarState(true);
            }
        } else {
            pendingAction = TOOLBAR_PERMISSION_STATE;
            requestOverlayPermission();
        }
    }

    /**
     * Acts only when show is false or no navigation bar is reported; in every other case nothing
     * is stored and no command is sent.
     */
    private void applyToolbarState(boolean show) {
        if (!show || (!NavBarChecker.hasNavigationBar(this))) {
            QuickToolsService.sendCommand(this, QuickToolsService.ACTION_OPEN_QUICK_TOOLS);
            FeatureSwitches.setToolbarEnabled(show);
        }
    }


    /**
     * Opens the system overlay-permission page for this app. Below API 23 it does nothing. A failed
     * launch is answered as a refused permission.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION);

                intent.setData(Uri.parse("package:" + this.getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_OVERLAY);
            } catch (Exception e) {
                Toast.makeText(this, R.string.quick_tools_have_not_permission, Toast.LENGTH_SHORT).show();
                toolbarSwitch.setChecked(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code of the settings page is not read; the permission is checked again
        // directly with canDrawOverlays.
        switch (requestCode) {
            case REQUEST_CODE_OVERLAY: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && pendingAction == TOOLBAR_PERMISSION_STATE) {
                    if (Settings.canDrawOverlays(this)) {
                        applyToolbarState(true);
                    } else {
                        Toast.makeText(this, R.string.quick_tools_have_not_permission, Toast.LENGTH_SHORT).show();
                        // Unchecking re-enters the toolbar switch listener with false, which
                        // stores the off state when no navigation bar is reported.
                        toolbarSwitch.setChecked(false);
                    }
                }
                break;
            }
            // Request codes 1001 and 1002 are only logged together with their result code.
            case 1001: {
                LightLog.logDebug(TAG, requestCode + "    " + resultCode);
                break;
            }
            case 1002: {
                LightLog.logDebug(TAG, requestCode + "    " + resultCode);
                break;
            }
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.backView);
        toolbarSwitch = (SwitchCompat) findViewById(R.id.switch_toolbar);
        notificationSwitch = (SwitchCompat) findViewById(R.id.switch_notification);
        divider = findViewById(R.id.line1);
        toolbarPanel = findViewById(R.id.toolbarPanel);
        notificationPanel = findViewById(R.id.notificationPanel);

        notificationSwitch.setChecked(FeatureSwitches.isNotificationEnabled());
        toolbarSwitch.setChecked(FeatureSwitches.isToolbarEnabled());
        // With a navigation bar the toolbar row and its divider are hidden, so the toolbar cannot
        // be switched from this screen.
        if (NavBarChecker.hasNavigationBar(this)) {
            divider.setVisibility(View.GONE);
            toolbarPanel.setVisibility(View.GONE);
        }
    }
    
    /**
     * Delivered on the main thread, so finish can be called directly; events of any other type are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        if (event == null) {
            return;
        }

        if (event.type == EventMessage.TYPE_CLOSE_SETTINGS) {
            LightLog.logError("EventBusAction.CLOSE_SETTINGS");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Exits through finish use the same slide-out animation, including the back button and the
     * close-settings event.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters to match the registration in onCreate; a failure is only printed.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
