/*
 * Drives the photo preview opened from the collect list under Robolectric. The tests swipe pages
 * through the ViewPager, read the header menu for each photo's status, delete photos until none
 * remain, and check the field rows of the info screen. Each step that posts work is followed by
 * idling the main looper, so the title, the visible page and the database are updated before they
 * are asserted. The helpers openFromList, shown and menu are shared by both tests. menu leaves its
 * dialog open, so the caller must dismiss it or pick from it.
 */
package com.valredex.collect;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.CollectAct;
import com.valredex.act.ImgInfoAct;
import com.valredex.act.PreviewAct;
import com.valredex.bean.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.valredex.collect.Collecting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.valredex.Screens.*;

/** Jobs 5 and 6: the preview from the collect list, its menu by status, deleting, the info screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest extends Screens.LoggedInTest {

    /** Opens the preview by tapping row i of the collect list. */
    private static PreviewAct openFromList(int i) {
        CollectAct collect = openCollect();
        // The position i is also passed as the row id. Rows are ordered newest first, so i counts
        // from the newest photo.
        collectList(collect, 0).performItemClick(null, i, i);
        // The preview is built from the intent the collect screen tried to start, so it receives
        // exactly the extras the list passed.
        return open(PreviewAct.class, shadowOf(collect).getNextStartedActivity());
    }

    /** The photo on the page shown. */
    private static String shown(PreviewAct act) {
        for (Fragment fragment : act.getSupportFragmentManager().getFragments()) {
            // A ViewPager keeps neighbouring pages added as well, so the visible-hint flag picks
            // the page on screen. The method returns null when no page is shown.
            if (fragment.getUserVisibleHint() && fragment.isAdded()) {
                return ((ImageItem) fragment.getArguments().getSerializable("current_item")).getFile_name();
            }
        }
        return null;
    }

    /** The labels of the header's menu, opened. */
    private static List<String> menu(PreviewAct act) {
        // Tapping the header button shows the menu dialog. Screens.menu reads its labels and
        // leaves the dialog open for pick or dismiss.
        act.findViewById(R.id.head_ops).performClick();
        return Screens.menu();
    }

    @Test
    public void swipesAndDeletesPages() throws Exception {
        // The last argument differs per photo: IMG_3's value gives the menu without Upload, and
        // IMG_2's value gives the menu with it.
        ImageItem first = photo("IMG_1.jpg", form(0, 0), "1", 1);
        ImageItem second = photo("IMG_2.jpg", form(0, 0), "1", 4);
        photo("IMG_3.jpg", form(0, 0), "1", 2);
        // rows newest first: IMG_3, IMG_2, IMG_1
        PreviewAct act = openFromList(1);
        assertEquals("2/3", text(act, R.id.head_title));
        assertEquals("IMG_2.jpg", shown(act));
        ((ViewPager) act.findViewById(R.id.preview_viewPager)).setCurrentItem(0);
        // The page change is posted, so idling the looper lets the title become 1/3 before it is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("1/3", text(act, R.id.head_title));
        // queued: copy, info, delete; saved or failed: upload too
        assertEquals(Arrays.asList("Copy", "Info", "Delete"), menu(act));
        // The open menu dialog must be closed before the next page's menu is opened.
        dialog().dismiss();
        ((ViewPager) act.findViewById(R.id.preview_viewPager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Upload", "Copy", "Info", "Delete"), menu(act));

        // delete: the row, the file and the page go; the next photo shows
        pick("Delete");
        // The deletion runs only after the prompt is confirmed and the looper idles.
        confirm();
        ShadowLooper.idleMainLooper();
        assertTrue(imageRows(" WHERE file_name='IMG_2.jpg'").isEmpty());
        assertFalse(new File(second.getFile_path()).exists());
        assertEquals("2/2", text(act, R.id.head_title));
        assertEquals("IMG_1.jpg", shown(act));
        // Deleting also sends the upload broadcast. get(0) relies on it being the first broadcast
        // of this test.
        assertEquals("com.valredex.upload.action",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // the last page deleted: back to the one before; none left: the preview closes
        menu(act);
        pick("Delete");
        confirm();
        ShadowLooper.idleMainLooper();
        assertEquals("1/1", text(act, R.id.head_title));
        assertEquals("IMG_3.jpg", shown(act));
        assertFalse(new File(first.getFile_path()).exists());
        menu(act);
        pick("Delete");
        confirm();
        ShadowLooper.idleMainLooper();
        // With no page left the activity finishes. The query checks that no source_type 2 row
        // remains.
        assertTrue(act.isFinishing());
        assertTrue(imageRows(" WHERE source_type=2").isEmpty());
    }

    @Test
    public void infoShowsThePhotosFields() throws Exception {
        photo("IMG_1.jpg", form(0, 0), "1", 1);
        PreviewAct act = openFromList(0);
        menu(act);
        pick("Info");
        // Info does not act in place: it starts ImgInfoAct with the item in the img_item extra.
        Intent info = shadowOf(act).getNextStartedActivity();
        assertEquals(ImgInfoAct.class.getName(), info.getComponent().getClassName());

        // The info screen is built from that same intent, so it shows the item the preview passed.
        ImgInfoAct screen = Robolectric.buildActivity(ImgInfoAct.class, info).setup().get();
        LinearLayout rows = screen.findViewById(R.id.info_layout_rows);
        ArrayList<String> values = new ArrayList<>();
        // Each child row holds one value in info_tv_value, and the order read here is the order
        // asserted.
        for (int i = 0; i < rows.getChildCount(); i++) {
            values.add(((TextView) rows.getChildAt(i).findViewById(R.id.info_tv_value)).getText().toString());
        }
        File file = new File(((ImageItem) info.getSerializableExtra("img_item")).getFile_path());
        // The size is formatted with the platform Formatter from the file's real length, so the
        // check holds whatever size the photo file has.
        assertEquals(Arrays.asList("IMG_1.jpg", "Cardio Registry", "Beijing", "BJ-001", "Screening",
                "Informed Consent", "Zhang Wei", "2024-03-12 10:20:30",
                android.text.format.Formatter.formatFileSize(screen, file.length()), string(R.string.collect_info_status_saved)),
                values);
    }
}
