/*
 * Android service that adds or removes a bottom overlay window in response to action intents.
 * Callers send commands through sendCommand, which packs string extras and starts the service.
 * onStartCommand hands each intent to handleIntent, which inflates the bar on the open action when
 * FeatureSwitches allows it and removes it on the close action. The toolbar field is the only
 * record of whether the bar is on screen; showToolbar, removeToolbar and onDestroy all share it.
 */
package com.brinedor.superflashlight.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.brinedor.superflashlight.MainActivity;
import com.brinedor.superflashlight.R;
import com.brinedor.superflashlight.e.LightLog;
import com.brinedor.superflashlight.feature.FeatureSwitches;

/**
 * Shows the quick-tools toolbar, an overlay bar at the bottom of the screen whose button opens
 * the app. The flag is read when the open command is handled, since callers store it right after
 * sending.
 */
public class QuickToolsService extends Service {
    /**
     * Action strings matched in handleIntent; any other action is logged and ignored.
     */
    public static final String ACTION_OPEN_QUICK_TOOLS = "action_open_quick_tools";
    public static final String ACTION_CLOSE_QUICK_TOOLS = "action_close_quick_tools";

    /**
     * Non-null exactly while the overlay is attached, because showToolbar sets it only after
     * addView succeeds.
     */
    private View toolbar;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound, so no binder is offered.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        } else {
            // A sticky restart delivers a null intent. This re-sends a plain start, which
            // handleIntent ignores because it has no action.
            try {startQuickToolsService(this);} catch (Exception e) {}
        }
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    /**
     * param is read as key, value pairs: param[0] is the key for param[1], and so on. With three
     * strings only the first pair is used, since 3 / 2 is 1.
     */
    public static void sendCommand(Context context, String action, String...param) {
        try {
            Intent intent = new Intent(context, QuickToolsService.class);
            intent.setAction(action);
            if (param != null) {
                try {
                    for (int i = 0; i < param.length / 2; i++) {
                        intent.putExtra(param[i * 2], param[i * 2 + 1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Any exception from building or starting the intent ends the call with no effect.
            context.startService(intent);
        } catch (Exception e) {}
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Intents with no action, such as the plain start from startQuickToolsService, do nothing
        // here.
        if (!TextUtils.isEmpty(action)) {
            LightLog.logDebug("QuickToolsService", "action:" + action);
            switch (action) {
                case ACTION_OPEN_QUICK_TOOLS:
                    // With the switch off, the open command does nothing and leaves any bar
                    // already shown in place.
                    if (FeatureSwitches.isToolbarEnabled()) {
                        showToolbar();
                    }
                    break;
                case ACTION_CLOSE_QUICK_TOOLS:
                    removeToolbar();
                    break;
            }
        }
    }

    private void showToolbar() {
        // Repeated open commands do nothing while a bar is shown, so there is at most one overlay.
        if (toolbar != null) {
            return;
        }
        try {
            // Inflated with no parent because the window manager, not a view group, becomes its
            // container.
            View view = LayoutInflater.from(this).inflate(R.layout.view_quick_tools, null);
            view.findViewById(R.id.quick_tools_open).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(QuickToolsService.this, MainActivity.class);
                    intent.putExtra("source", "bottomTool");
                    // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP
                    // with SINGLE_TOP reuses a running MainActivity instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            // Full width and its own height. TYPE_APPLICATION_OVERLAY replaces TYPE_PHONE from
            // Android O on. FLAG_NOT_FOCUSABLE leaves key input to the app beneath, and
            // TRANSLUCENT lets parts of the layout be see-through.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.BOTTOM;
            // Can throw, for example without overlay permission. The catch then leaves toolbar
            // null, so a later open command tries again.
            getWindowManager().addView(view, params);
            toolbar = view;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeToolbar() {
        if (toolbar != null) {
            try {
                getWindowManager().removeView(toolbar);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when removal throws, so the next open command adds a fresh bar.
            toolbar = null;
        }
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Takes the overlay down so that no window outlives the service.
        removeToolbar();
    }

    /**
     * Sends a start with no action, which handleIntent ignores, so this only brings the service
     * up.
     */
    public static void startQuickToolsService(Context context) {
        context.startService(new Intent(context, QuickToolsService.class));
    }
}
