/*
 * Checks that CopyImgAct copies a saved photo to other forms of the same subject. The photo is
 * seeded, then read back from the database so copy_item carries the stored row, and the activity
 * gets the fixture modules. Ticks are made by flat position in the expandable list. The form
 * already holding the photo is shown disabled, and tapping a form twice clears its tick.
 * Confirming adds one row per ticked form, each sharing the original file.
 */
package com.valredex.collect;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.CopyImgAct;
import com.valredex.bean.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.valredex.collect.Collecting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: copying a photo to other forms. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CopyImgTest extends Screens.LoggedInTest {

    @Test
    public void copiesToTickedFormsOnly() throws Exception {
        ImageItem item = photo("IMG_1.jpg", form(0, 0), "1", 4);
        // Reading the row back gives the item the fields the database filled in on save, not only
        // those photo set.
        item = Screens.imageRows(" WHERE file_name='IMG_1.jpg'").get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CopyImgAct.class);
        intent.putExtra("module_list", Screens.modules());
        intent.putExtra("copy_item", item);
        CopyImgAct act = Screens.open(CopyImgAct.class, intent);
        // flat positions: 0 Screening, 1 f111, 2 f112, 3 f113, 4 Baseline, 5 f121, 6 f122
        ExpandableListView list = act.findViewById(R.id.copy_listView);
        // Child 0 of group 0 is f111, the photo's own form, and its tick shows the
        // checked_disabled drawable.
        ImageView held = list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.site_img_select);
        assertEquals(R.drawable.checked_disabled, shadowOf(held.getDrawable()).getCreatedFromResId());

        // nothing ticked (the form that holds it cannot be): refused
        list.performItemClick(null, 1, 0);
        act.findViewById(R.id.head_ops).performClick();
        assertEquals(string(R.string.collect_copy_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Screens.imageRows("").size());

        // f112 and f121 get ticked; f122 is tapped twice, which clears its tick, so only two
        // copies are made.
        list.performItemClick(null, 2, 0);
        list.performItemClick(null, 5, 0);
        list.performItemClick(null, 6, 0);
        list.performItemClick(null, 6, 0);
        act.findViewById(R.id.head_ops).performClick();
        assertEquals(string(R.string.collect_copy_success), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());

        // one new row per ticked form, on the same file, saved and not uploaded
        assertEquals(3, Screens.imageRows("").size());
        String[][] expected = {{"f112", "Demographics", "Screening"}, {"f121", "Vital Signs", "Baseline"}};
        for (String[] form : expected) {
            List<ImageItem> copy = Screens.imageRows(" WHERE form_id=? AND file_name='IMG_1.jpg'", form[0]);
            assertEquals(1, copy.size());
            assertEquals(form[1], copy.get(0).getFormName());
            assertEquals(form[2], copy.get(0).getVisitName());
            // Each copy is stored with status 1, even though the original has status 4.
            assertEquals(1, copy.get(0).getStatus());
            assertEquals(item.getFile_path(), copy.get(0).getFile_path());
            assertEquals("sj101", copy.get(0).getSubject_id());
        }
    }
}
