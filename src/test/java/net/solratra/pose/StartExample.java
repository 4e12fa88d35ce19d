/*
 * Asserts nothing; it runs the start-up path and leaves its output on standard out and in a PNG
 * for a person to read.
 */
package net.solratra.pose;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.solratra.pose.activity.ActivityCamera;
import net.solratra.pose.model.PoseEstimatorThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, reports the speech engine ready as a phone's engine would,
 * prints the texts on the screen and writes a picture of it to target/start-screen.png.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        ActivityController<ActivityCamera> app = PoseApp.start();
        PoseApp.engineReady();
        // Shows whether engineReady has started the pose thread.
        System.out.println("pose thread running: " + PoseEstimatorThread.getInstance().isAlive());

        // The decor view holds the whole window, so its size becomes the picture's size.
        View screen = app.get().getWindow().getDecorView();
        printTexts(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory; try-with-resources closes the stream even
        // if writing throws.
        try (FileOutputStream out = new FileOutputStream(new File("target/start-screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen picture: target/start-screen.png");
        app.pause().stop().destroy();
    }

    /**
     * Walks the view tree depth first and prints each non-empty text, buttons included since they
     * are TextViews; a hidden view's whole subtree is skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
