/*
 * Checks PicturesAttacherView's limit of five pictures. Five real PNG files are added one at a
 * time, each after checking that the add button is still attached. At five the button is detached.
 * Clicking the third picture and confirming the dialog removes it, and the add button comes back
 * as the last child.
 */
package de.fenvonia.flinkster.damage.damagereport.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import de.melbevan.carsharing.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A damage report takes up to five pictures. */
@RunWith(RobolectricTestRunner.class)
public class PicturesAttacherViewTest {

    @Test
    public void theAddButtonGoesAtFivePicturesAndComesBackWhenOneIsRemoved() throws IOException {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        PicturesAttacherView view = new PicturesAttacherView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(view);
        for (int i = 1; i <= 5; i++) {
            // A null parent means the add button is not in the layout; the message names how many
            // pictures were attached at that check.
            assertNotNull("add button with " + (i - 1) + " pictures", view.getAddButton().getParent());
            view.addImage(picture(activity, i));
        }
        assertNull(view.getAddButton().getParent());
        assertEquals(5, view.getAttachedImagesUri().size());

        // Child 2 is the third picture. Its click opens an AlertDialog, which appears once the
        // looper idles, and the positive button removes that picture.
        view.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, view.getAttachedImagesUri().size());
        // After the removal the button sits after the remaining four pictures, not at the slot
        // that was removed.
        assertEquals(view.getAddButton(), view.getChildAt(view.getChildCount() - 1));
    }

    /**
     * Writes an 8 x 8 ARGB PNG into the cache directory, numbered by n so each of the five
     * pictures is a separate file, and returns its file URI.
     */
    private static Uri picture(AppCompatActivity activity, int n) throws IOException {
        File file = new File(activity.getCacheDir(), "picture" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
