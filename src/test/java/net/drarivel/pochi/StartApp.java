/*
 * Builds MainActivity with full setup, runs queued main-thread work, and prints the tabs (marking
 * the selected one), the switch state, the title text and hint, and the label of each listed
 * button. It then measures, lays out and draws the decor view into a 720 by 1440 ARGB bitmap and
 * writes that bitmap as a PNG.
 */
package net.drarivel.pochi;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device would, under Robolectric as the host: launches MainActivity, prints
 * what the screen shows and saves a picture of it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup so that the tabs and views reflect their first state.
        shadowOf(Looper.getMainLooper()).idle();
        ActionBar actionBar = activity.getActionBar();
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            System.out.println("tab: " + actionBar.getTabAt(i).getText()
                    + (actionBar.getSelectedTab() == actionBar.getTabAt(i) ? " (shown)" : ""));
        }
        Switch motherSwitch = activity.findViewById(R.id.motherSwitch);
        System.out.println("switch: " + motherSwitch.getText() + " " + (motherSwitch.isChecked() ? "on" : "off"));
        EditText title = activity.findViewById(R.id.inputTitle);
        System.out.println("title: [" + title.getText() + "] (" + title.getHint() + ")");
        for (int id : new int[]{R.id.appUrlButton, R.id.sizeButton, R.id.colorAlphButton,
                R.id.positionFixButtonButton, R.id.upSwipeDisableButton, R.id.intervalButton,
                R.id.autoLimitNumButton, R.id.showWindowButton, R.id.clearButton, R.id.proCmButton}) {
            Button button = activity.findViewById(id);
            System.out.println("button: " + button.getText());
        }

        View screen = activity.getWindow().getDecorView();
        // Exact specs give the decor view the same 720 by 1440 size as the bitmap, so the draw
        // fills it.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1440);
        Bitmap bitmap = Bitmap.createBitmap(720, 1440, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; the target directory must
        // already exist, or the FileOutputStream constructor throws FileNotFoundException.
        File png = new File("target/main-screen.png");
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
