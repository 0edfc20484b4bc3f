/*
 * Drives the file picker activity by tapping rows of its RecyclerView across two folders, with
 * multiple selection on and a cap of two. It then checks that OK finishes the picker with both
 * picks as file Uris in ClipData, in the order they were tapped. The tap helper idles the main
 * looper before each lookup because the rows are laid out again after every folder change.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.peltenor.freewificonnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {

    /**
     * Assigned once the activity is built; tap reads it, so it must be set before the first tap.
     */
    private RecyclerView list;

    /** Taps the row at adapter position, after the list has been laid out again. */
    private void tap(int position) {
        // Lets the pending layout run; findViewHolderForAdapterPosition returns null for a
        // position that has no laid-out holder, so the click would throw without this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void picksAtMostTheAllowedCountAsFileUris() throws Exception {
        // Tree under external storage: picker/sub/x.pdf plus a.txt, b.txt and c.txt directly in
        // picker.
        File root = new File(Environment.getExternalStorageDirectory(), "picker");
        File sub = new File(root, "sub");
        sub.mkdirs();
        File inSub = new File(sub, "x.pdf");
        File a = new File(root, "a.txt"), b = new File(root, "b.txt"), c = new File(root, "c.txt");
        for (File f : new File[]{inSub, a, b, c}) f.createNewFile();

        // Multiple selection on, no new folders, mode 0, at most two picks, starting in the picker
        // folder.
        Intent intent = new Intent()
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                .putExtra("nononsense.intent.ALLOW_CREATE_DIR", false)
                .putExtra("nononsense.intent.MODE", 0)
                .putExtra("MAX_ALLOWED_COUNT", 2)
                .putExtra("nononsense.intent.START_PATH", root.getPath());
        Activity picker = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        list = (RecyclerView) picker.findViewById(R.id.picker_list);

        // Rows: 0 "..", 1 sub, 2 a, 3 b, 4 c. The selection holds across folders and stops at two.
        tap(1);
        tap(1);      // x.pdf inside sub
        tap(0);      // back up
        tap(2);      // a.txt
        tap(3);      // b.txt: one too many, refused
        // Runs any work the refused third tap queued before OK is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        picker.findViewById(R.id.picker_ok).performClick();

        ShadowActivity shadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertTrue(result.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData clip = result.getClipData();
        assertEquals(2, clip.getItemCount());
        // x.pdf comes first because it was tapped first, even though it lives in another folder.
        assertEquals(Uri.fromFile(inSub), clip.getItemAt(0).getUri());
        assertEquals(Uri.fromFile(a), clip.getItemAt(1).getUri());
        assertEquals("file", clip.getItemAt(1).getUri().getScheme());
    }
}
