/*
 * Tests CollectAct's first tab against photos seeded through Collecting.photo. The first test
 * covers which rows are listed and in what order, how the header's form picker filters them, and
 * how edit mode selects and deletes rows together with their files and crops. The next covers what
 * a row tap and the row menu start, then how the camera entry asks for permissions and hands the
 * picked form and visit to CameraAct. The last drives ExpandTabView with two recording panes to
 * check that opening one tab collapses the one open before. Every test opens a fresh activity on
 * the data prepared by Screens.LoggedInTest.
 */
package com.valredex.collect;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.CameraAct;
import com.valredex.act.CollectAct;
import com.valredex.act.CopyImgAct;
import com.valredex.act.PreviewAct;
import com.valredex.bean.FormItem;
import com.valredex.bean.ImageItem;
import com.valredex.bean.ModuleItem;
import com.valredex.mUI.Expandable;
import com.valredex.mUI.ExpandTabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.valredex.collect.Collecting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.valredex.Screens.*;

/** Job 1: the collect screen's tab 0, its form picker, edit mode, deletes, row actions, camera entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectTest extends Screens.LoggedInTest {

    /**
     * Reads the file name of the item at adapter position i, so order checks compare names instead
     * of whole items.
     */
    private static String name(ListView list, int i) {
        return ((ImageItem) list.getAdapter().getItem(i)).getFile_name();
    }

    @Test
    public void listsPicksFormAndDeletesSelected() throws Exception {
        // Each later photo differs from IMG_1 in one field: IMG_4 has another form, IMG_5 another
        // collector, IMG_6 status 0. Only IMG_1 carries a crop rect, which creates the source_type
        // 3 row read below.
        ImageItem saved = photo("IMG_1.jpg", form(0, 0), "1", 1, new Rect(0, 0, 20, 20));
        photo("IMG_2.jpg", form(0, 0), "1", 4);
        photo("IMG_3.jpg", form(0, 0), "1", 2);
        photo("IMG_4.jpg", form(0, 1), "1", 1);
        photo("IMG_5.jpg", form(0, 0), "2", 1);
        photo("IMG_6.jpg", form(0, 0), "1", 0);
        // The crop's path is kept now so that its file can be checked after the delete.
        String crop = imageRows(" WHERE source_type=3").get(0).getFile_path();

        CollectAct act = openCollect();
        // this user's photos of BJ-001 in f111 not uploaded yet, newest first
        ListView list = collectList(act, 0);
        // IMG_1, IMG_2 and IMG_3 remain, with status 1, 4 and 2; the last seeded comes first and
        // the first seeded last.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("IMG_3.jpg", name(list, 0));
        assertEquals("IMG_1.jpg", name(list, 2));
        assertTrue(act.findViewById(R.id.head_ops).isEnabled());

        // the header's picker switches the form
        ((ViewGroup) act.findViewById(R.id.head_eTab_view)).getChildAt(0).performClick();
        // The form list sits in a popup window, so it is found through the application's latest
        // popup rather than the activity's views.
        ExpandableListView forms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.form_layout_listView);
        // Flat positions count the visit headers too: position 1 is form(0, 0) and position 2 is
        // form(0, 1), which holds only IMG_4.
        forms.performItemClick(null, 2, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("IMG_4.jpg", name(list, 0));
        ((ViewGroup) act.findViewById(R.id.head_eTab_view)).getChildAt(0).performClick();
        forms.performItemClick(null, 1, 0);
        assertEquals(3, list.getAdapter().getCount());

        // edit mode lists only what can be selected; nothing selected is refused
        act.findViewById(R.id.head_ops).performClick();
        // In edit mode IMG_3, with status 2, is left out, and the selection count starts at 0.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(string(R.string.collect_multi_select, 0), textIn(collectPage(act, 0), R.id.collect_tv_selected));
        // Delete with nothing selected only shows a toast.
        collectPage(act, 0).findViewById(R.id.collect_tv_delete).performClick();
        assertEquals(string(R.string.collect_toast_selectPic), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The left header button selects every listed row, giving a count of 2, and its label
        // turns into the cancel-all text.
        act.findViewById(R.id.head_leftOps).performClick();
        assertEquals(string(R.string.collect_multi_select, 2), textIn(collectPage(act, 0), R.id.collect_tv_selected));
        assertEquals(string(R.string.collect_btn_all_cancel), text(act, R.id.head_leftOps));

        collectPage(act, 0).findViewById(R.id.collect_tv_delete).performClick();
        confirm();
        // rows, files and the crop gone; the queued photo stays
        assertTrue(imageRows(" WHERE file_name IN ('IMG_1.jpg','IMG_2.jpg') OR source_type=3").isEmpty());
        assertFalse(new File(saved.getFile_path()).exists());
        assertFalse(new File(crop).exists());
        assertEquals(1, imageRows(" WHERE file_name='IMG_3.jpg'").size());
        assertEquals(View.VISIBLE, collectPage(act, 0).findViewById(R.id.collect_layout_fail).getVisibility());

        // cancel leaves edit mode
        act.findViewById(R.id.head_ops).performClick();
        // Leaving edit mode lists IMG_3 again as the only row and hides the selection bar.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, collectPage(act, 0).findViewById(R.id.collect_layout_selected).getVisibility());
    }

    private static String textIn(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void rowMenuCopiesAndDeletesAndRowOpensPreview() throws Exception {
        photo("IMG_1.jpg", form(0, 0), "1", 1);
        ImageItem second = photo("IMG_2.jpg", form(0, 0), "1", 1);
        CollectAct act = openCollect();
        ListView list = collectList(act, 0);

        // Tapping row 1 opens PreviewAct at index 1, with the whole two-item list and the current
        // form.
        list.performItemClick(null, 1, 1);
        Intent preview = shadowOf(act).getNextStartedActivity();
        assertEquals(PreviewAct.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("current_index", -1));
        assertEquals(2, ((ArrayList<?>) preview.getSerializableExtra("image_list")).size());
        assertEquals("f111", ((FormItem) preview.getSerializableExtra("form")).getId());

        // the menu of row 0: upload, copy, delete
        list.getAdapter().getView(0, null, list).findViewById(R.id.collectItem_img_menu).performClick();
        pick("Copy");
        Intent copy = shadowOf(act).getNextStartedActivity();
        assertEquals(CopyImgAct.class.getName(), copy.getComponent().getClassName());
        // Copy hands the row's own item to CopyImgAct as copy_item.
        assertEquals("IMG_2.jpg", ((ImageItem) copy.getSerializableExtra("copy_item")).getFile_name());

        list.getAdapter().getView(0, null, list).findViewById(R.id.collectItem_img_menu).performClick();
        pick("Delete");
        confirm();
        // Deleting through the menu removes the row and its file, and the list shrinks to one.
        assertTrue(imageRows(" WHERE file_name='IMG_2.jpg'").isEmpty());
        assertFalse(new File(second.getFile_path()).exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void cameraEntryAsksForPermissionsAndExplainsRefusal() throws Exception {
        CollectAct act = openCollect();
        // "Vital Signs" of the visit "Baseline" picked: the camera gets that form and visit
        ((ViewGroup) act.findViewById(R.id.head_eTab_view)).getChildAt(0).performClick();
        ((ExpandableListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.form_layout_listView)).performItemClick(null, 5, 0);
        View camera = collectPage(act, 0).findViewById(R.id.collect_layout_camera);
        camera.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        // The request code 11 is the one fed back to onRequestPermissionsResult below; while
        // neither permission is held, both are requested.
        assertEquals(11, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                asked.requestedPermissions);
        // the system's permission screen, not the camera
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(act).getNextStartedActivity().getAction());
        assertNull(shadowOf(act).getNextStartedActivity());

        // refused: the dialog explains and offers the app's settings
        act.onRequestPermissionsResult(11, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(string(R.string.request_carema_permission), textIn(dialog().findViewById(android.R.id.content), R.id.txt_msg));
        confirm();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());

        // storage held already: only the camera is asked for, and granting it opens the camera
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        camera.performClick();
        asked = shadowOf(act).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // This read drains the recorded permission request, so the next started activity is the
        // camera.
        shadowOf(act).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once granted, the camera opens with the form and module picked earlier, f121 and
        // Baseline.
        act.onRequestPermissionsResult(11, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent opened = shadowOf(act).getNextStartedActivity();
        assertEquals(CameraAct.class.getName(), opened.getComponent().getClassName());
        assertEquals("f121", ((FormItem) opened.getSerializableExtra("form")).getId());
        assertEquals("Baseline", ((ModuleItem) opened.getSerializableExtra("module")).getName());
    }

    /** A tab's popup content that notes each expand (name+) and collapse (name-). */
    private static class Pane extends View implements Expandable {
        final String name;
        /**
         * Both panes share one list, so it records the order of calls across tabs.
         */
        final List<String> calls;

        Pane(Context context, String name, List<String> calls) {
            super(context);
            this.name = name;
            this.calls = calls;
        }

        public void onExpand() { calls.add(name + "+"); }

        public void onCollapse() { calls.add(name + "-"); }
    }

    @Test
    public void switchingTabsCollapsesTheOldTab() throws Exception {
        CollectAct act = openCollect();
        ExpandTabView tabs = act.findViewById(R.id.head_eTab_view);
        List<String> calls = new ArrayList<>();
        ArrayList<View> panes = new ArrayList<>(Arrays.asList(new Pane(act, "A", calls), new Pane(act, "B", calls)));
        // The tabs are cleared first so only the two panes exist; setTabs pairs labels and panes
        // by index.
        tabs.clearTabs();
        tabs.setTabs(new ArrayList<>(Arrays.asList("A", "B")), panes, R.layout.layout_toggle_button);
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick();
        // Opening B while A is open must collapse A before expanding B, giving A+, A-, B+.
        assertEquals(Arrays.asList("A+", "A-", "B+"), calls);
    }
}
