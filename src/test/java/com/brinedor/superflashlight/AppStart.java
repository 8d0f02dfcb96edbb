/*
 * Launches the app on a device with flash and camera, hands out the service intents queued at
 * launch, then reads the main screen's views and prints their state line by line. The switch
 * position, the drawable levels, the visibilities, the fragment dialogs, the ownerless shown
 * dialogs and the running services all come from live views or from the host. It then draws the
 * decor view into a bitmap, writes the PNG, and shuts the host down so no worker post outlives the
 * run.
 */
package com.brinedor.superflashlight;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.superflashlight.e.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

/**
 * The start, not a test: the app in Robolectric as the system runs it. The host creates the
 * application from the manifest and launches MainActivity through the launcher intent on a device
 * with camera "0" and a flash; this prints what the main screen shows and saves it as
 * target/main-screen.png. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost().device(true, true);
        MainActivity main = host.launch().get();
        // Gives start intents sent after the launch's settle one more round.
        host.run();

        View power = main.findViewById(R.id.power_bt);
        System.out.println("Main screen of " + main.getString(R.string.app_name));
        // The power button at y 0 is read as the switch standing up, the same rule MainScreenTest
        // uses.
        System.out.println("  power switch: " + (power.getY() == 0 ? "up (on)" : "down (off)")
                + ", light image level " + level(main, R.id.power_state) + ", torch " + (host.torchOn() ? "on" : "off"));
        System.out.println("  skin: " + PrefsHelper.getInt(main, PrefKeys.SKIN_INDEX_KEY, 0)
                + ", skin tip " + shown(main.findViewById(R.id.ly_wallpaper_tip)));
        System.out.println("  flash rate: rank image level " + level(main, R.id.rank_number));
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.ad_banner);
        System.out.println("  banner: " + shown(main.findViewById(R.id.adview_parent))
                + (banner.getChildCount() > 0 ? ", " + text(banner) : ""));
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // getFragments can give null when no fragment was added, hence the empty list.
        for (Fragment fragment : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
            // Only dialog fragments that have a view are printed.
            if (fragment instanceof DialogFragment && fragment.getView() != null) {
                System.out.println("  dialog: " + text(fragment.getView()));
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A showing dialog with no owner activity is printed as the full-screen ad.
            if (dialog.isShowing() && dialog.getOwnerActivity() == null) {
                System.out.println("  full-screen ad: " + text(dialog.getWindow().getDecorView()));
            }
        }
        System.out.println("  running services: " + host.services.keySet());

        View root = main.getWindow().getDecorView();
        // Sized from the decor view as laid out by setup(); a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; the target folder must already exist or the stream
        // throws.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen saved to " + png.getAbsolutePath());
        host.shutdown();
    }

    private static int level(MainActivity main, int id) {
        // The drawable's level selects which image the view shows, so it stands for the shown
        // state.
        return ((ImageView) main.findViewById(id)).getDrawable().getLevel();
    }

    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    /**
     * The texts of a view and its children, joined.
     */
    private static String text(View view) {
        // A TextView, Button included, gives its quoted text and its children aren't visited.
        if (view instanceof TextView) {
            return "\"" + ((TextView) view).getText() + "\"";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = text(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    // Empty texts are skipped, so children giving "a", "" and "b" join as two
                    // texts with one space.
                    texts.append(texts.length() > 0 ? " " : "").append(child);
                }
            }
        }
        return texts.toString();
    }
}
