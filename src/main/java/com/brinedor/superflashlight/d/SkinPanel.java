/*
 * Restyles a fixed set of views inside a given root view according to a skin index from 0 to 4
 * that is kept in preferences. The constructor binds the views, reads the stored index (default
 * 0), applies it and logs an analytics event carrying the skin's display name. cycleSkin rereads
 * the stored index, advances it with wrap-around, saves it and reapplies it, so between calls the
 * preference, not the field, decides which skin comes next. initViews must run before applySkin,
 * because applySkin writes to every bound field.
 */
package com.brinedor.superflashlight.d;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinedor.superflashlight.LightApplication;
import com.brinedor.superflashlight.PrefKeys;
import com.brinedor.superflashlight.R;
import com.brinedor.superflashlight.e.EventLogger;
import com.brinedor.superflashlight.e.PrefsHelper;
import com.brinedor.superflashlight.view.GearView;
import com.brinedor.superflashlight.view.RankChangeView2;

public class SkinPanel {

    private LinearLayout bottomPanel;
    private LinearLayout powerPanel;
    private RankChangeView2 rankChangeView;
    private GearView gearView;
    private ImageView rankNumberBg;
    private ImageView rankNumber;
    private ImageView powerBg;
    private ImageView powerState;
    private ImageView powerSlotBg;
    private ImageView befBg;
    private ImageView settingsButton;
    private ImageView skinChangeButton;

    /**
     * Index of the active skin, 0 to 4, in step with the stored preference after the constructor
     * or cycleSkin runs; getSkinName reads it, and calling applySkin alone does not change it.
     */
    private int skinIndex;
    private Context context;
    private View rootView;

    public SkinPanel(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;

        // Views are bound first because applySkin dereferences each field it restyles.
        initViews();

        // With no stored value the default skin 0 is used.
        skinIndex = PrefsHelper.getInt(LightApplication.getInstance(), PrefKeys.SKIN_INDEX_KEY, 0);
        applySkin(skinIndex);

        // Logged after skinIndex is assigned so the reported name matches the skin just applied.
        EventLogger.logEvent("用户使用的皮肤类型", "类型", getSkinName());
    }

    /**
     * Each cast relies on the layout declaring that id with that view type; a missing id leaves
     * the field null, which later surfaces inside applySkin's catch, and a wrong type throws
     * ClassCastException here.
     */
    private void initViews() {
        bottomPanel = (LinearLayout) rootView.findViewById(R.id.bottom_panel);
        powerPanel = (LinearLayout) rootView.findViewById(R.id.power_panel);
        rankChangeView = (RankChangeView2) rootView.findViewById(R.id.rank_change2);
        gearView = (GearView) rootView.findViewById(R.id.gearView);
        rankNumberBg = (ImageView) rootView.findViewById(R.id.rank_number_bg);
        rankNumber = (ImageView) rootView.findViewById(R.id.rank_number);
        powerBg = (ImageView) rootView.findViewById(R.id.power_bg);
        powerState = (ImageView) rootView.findViewById(R.id.power_state);
        powerSlotBg = (ImageView) rootView.findViewById(R.id.power_slot_bg);
        befBg = (ImageView) rootView.findViewById(R.id.bef_bg);
        // The view with id music_bt is kept as the settings button and gets a setting icon in
        // every skin.
        settingsButton = (ImageView) rootView.findViewById(R.id.music_bt);
        skinChangeButton = (ImageView) rootView.findViewById(R.id.skin_change);
    }

    /**
     * Reads the stored index again instead of trusting the field, so a value written elsewhere is
     * picked up. Example: stored 4 becomes 5, exceeds 4 and wraps to 0; stored 2 becomes 3. The
     * new index is saved before it is applied.
     */
    public void cycleSkin() {
        skinIndex = PrefsHelper.getInt(LightApplication.getInstance(), PrefKeys.SKIN_INDEX_KEY, 0);
        skinIndex += 1;
        if (skinIndex > 4) {
            skinIndex = 0;
        }
        PrefsHelper.putInt(LightApplication.getInstance(), PrefKeys.SKIN_INDEX_KEY, skinIndex);
        applySkin(skinIndex);
    }

    /**
     * Maps skinIndex to the display name sent with analytics; any value outside 0 to 4 falls back
     * to the name used for 0.
     */
    public String getSkinName() {
        String skinName = "默认黑色";
        if (skinIndex == 0) {
            skinName = "默认黑色";
        } else if (skinIndex == 1) {
            skinName = "迷彩";
        } else if (skinIndex == 2) {
            skinName = "皮革";
        } else if (skinIndex == 3) {
            skinName = "木质";
        } else if (skinIndex == 4) {
            skinName = "黄色";
        }
        return skinName;
    }

    /**
     * Each branch sets the same eleven views to one skin's drawables; an index outside 0 to 4
     * matches no branch and leaves the views as they were. Any exception, such as a null view from
     * initViews, is printed and swallowed, so views set before the failing line show the new skin
     * while the rest keep the old one.
     */
    public void applySkin(int state_skin) {
        try {
            if (state_skin == 0) {
                bottomPanel.setBackgroundResource(R.drawable.light_bg);
                powerPanel.setBackgroundResource(R.drawable.line_u_bg);
                gearView.setResourceImageView(R.drawable.header_bg);
                rankNumberBg.setImageResource(R.drawable.number_bg);
                rankNumber.setImageResource(R.drawable.rank_number);
                powerSlotBg.setBackgroundResource(R.drawable.power_slot_bg);
                powerBg.setBackgroundResource(R.drawable.power_bt);
                powerState.setImageResource(R.drawable.light_state_change);
                befBg.setBackgroundResource(R.drawable.bef_bg);
                settingsButton.setImageResource(R.drawable.icon_setting);
                skinChangeButton.setImageResource(R.drawable.icon_skin);
            } else if (state_skin == 1) {
                bottomPanel.setBackgroundResource(R.drawable.camo_light_bg);
                powerPanel.setBackgroundResource(R.drawable.camo_line_u_bg);
                gearView.setResourceImageView(R.drawable.camo_center_bg);
                rankNumberBg.setImageResource(R.drawable.camo_number_bg);
                rankNumber.setImageResource(R.drawable.rank_number_camo);
                powerSlotBg.setBackgroundResource(R.drawable.camo_power_slot_bg);
                powerBg.setBackgroundResource(R.drawable.camo_power_bt);
                powerState.setImageResource(R.drawable.camo_light_state_change);
                befBg.setBackgroundResource(R.drawable.camo_bef_bg);
                settingsButton.setImageResource(R.drawable.camo_setting);
                skinChangeButton.setImageResource(R.drawable.camo_icon_skin);
            } else if (state_skin == 2) {
                bottomPanel.setBackgroundResource(R.drawable.leather_light_bg);
                // Resource id 0 removes the power panel's background instead of setting one.
                powerPanel.setBackgroundResource(0);
                gearView.setResourceImageView(R.drawable.leather_center_bg);
                rankNumberBg.setImageResource(R.drawable.leather_number_bg);
                rankNumber.setImageResource(R.drawable.rank_number_leather);
                powerSlotBg.setBackgroundResource(R.drawable.leather_power_slot_bg);
                powerBg.setBackgroundResource(R.drawable.leather_power_bt);
                powerState.setImageResource(R.drawable.leather_light_state_change);
                befBg.setBackgroundResource(R.drawable.leather_bef_bg);
                settingsButton.setImageResource(R.drawable.leather_setting);
                skinChangeButton.setImageResource(R.drawable.leather_icon_skin);
            } else if (state_skin == 3) {
                bottomPanel.setBackgroundResource(R.drawable.grain_light_bg);
                powerPanel.setBackgroundResource(R.drawable.grain_line_u_bg);
                gearView.setResourceImageView(R.drawable.grain_center_bg);
                rankNumberBg.setImageResource(R.drawable.grain_number_bg);
                rankNumber.setImageResource(R.drawable.rank_number_grain);
                powerSlotBg.setBackgroundResource(R.drawable.grain_power_slot_bg);
                powerBg.setBackgroundResource(R.drawable.grain_power_bt);
                powerState.setImageResource(R.drawable.grain_light_state_change);
                befBg.setBackgroundResource(R.drawable.grain_bef_bg);
                settingsButton.setImageResource(R.drawable.grain_setting);
                skinChangeButton.setImageResource(R.drawable.grain_icon_skin);
            } else if (state_skin == 4) {
                bottomPanel.setBackgroundResource(R.drawable.yellow_light_bg);
                // As with skin 2, the power panel is left without a background.
                powerPanel.setBackgroundResource(0);
                gearView.setResourceImageView(R.drawable.yellow_center_bg);
                rankNumberBg.setImageResource(R.drawable.yellow_number_bg);
                rankNumber.setImageResource(R.drawable.rank_number_yellow);
                powerSlotBg.setBackgroundResource(R.drawable.yellow_power_slot_bg);
                powerBg.setBackgroundResource(R.drawable.yellow_power_bt);
                powerState.setImageResource(R.drawable.yellow_light_state_change);
                befBg.setBackgroundResource(R.drawable.yellow_bef_bg);
                settingsButton.setImageResource(R.drawable.yellow_setting);
                skinChangeButton.setImageResource(R.drawable.yellow_icon_skin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
