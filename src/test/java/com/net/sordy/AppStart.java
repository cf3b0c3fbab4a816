/*
 * Launches the app, waits for the home grid to fill from the server, then prints every visible
 * text and draws the whole window into target/start-screen.png. AppTestBase starts the server and
 * runs the main looper, and the native graphics mode lets drawing produce real pixels for the
 * file.
 */
package com.net.sordy;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.net.sordy.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import net.ralverex.gouwuapp.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the shop server stand-in, launches the app through its manifest,
 * waits for the home tab to load from the server, prints the texts on the screen and saves a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        final MainActivity main = launch();
        waitFor("home goods", new Callable<Boolean>() {
            public Boolean call() {
                // A non-empty grid means the home answer arrived and was bound.
                return ((GridView) main.findViewById(R.id.gridView1)).getCount() > 0;
            }
        });
        // Images come after the goods, so the looper keeps running a second longer before drawing.
        idleFor(1000); // let the images arrive
        View root = main.getWindow().getDecorView();
        System.out.println("---- screen texts ----");
        printTexts(root);
        // The bitmap is the size of the laid-out decor view, so the picture covers the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("---- screenshot: " + png.getAbsolutePath());
        // The only check: a non-empty PNG was written.
        assertTrue(png.length() > 0);
    }

    private static void printTexts(View view) {
        // A view with no visible area is skipped together with all its children, so hidden tabs
        // print nothing.
        if (!view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
