/*
 * Opens user info from the settings row and checks the title=message rows the list adapter binds:
 * ten rows for a verified user and three for an unverified one. It also reads rows bound into
 * recycled views after scrolling. For the unverified user, tapping the verification row starts
 * AuthDatumOneAct.
 */
package com.valredex.settings;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.AuthDatumOneAct;
import com.valredex.act.SettingAct;
import com.valredex.act.UserInfoAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static com.valredex.Screens.logIn;
import static com.valredex.Screens.open;
import static com.valredex.Screens.awaitNext;
import static com.valredex.Screens.click;
import static com.valredex.settings.Profile.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings → user info: the rows by the verification state, and the auth row's way on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoTest extends Screens.ServerTest {

    /**
     * Polls until the adapter count equals expectedRows (10 and 3 in the two tests), so rows are
     * read only once the list is filled.
     */
    private static UserInfoAct openFromSettings(int expectedRows) throws Exception {
        SettingAct settings = settings();
        click(settings, R.id.setting_layout_info);
        UserInfoAct info = open(UserInfoAct.class, awaitNext(settings, UserInfoAct.class));
        ListView list = info.findViewById(R.id.userInfo_lv_list);
        assertTrue(Screens.await(() -> list.getAdapter().getCount() == expectedRows));
        return info;
    }

    /** "title=message" of the shown base row for the adapter position. */
    private static String row(ListView list, int position) {
        // getChildAt takes an index among the views on screen, not an adapter position, so the
        // first visible position is subtracted. With first visible position 4, position 6 is child
        // 2. The position must be on screen, or the lookup finds no view.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(R.id.item_title)).getText() + "="
                + ((TextView) row.findViewById(R.id.item_message)).getText();
    }

    @Test
    public void verifiedUserSeesEveryRow() throws Exception {
        logIn("13800000002");
        UserInfoAct info = openFromSettings(10);
        ListView list = info.findViewById(R.id.userInfo_lv_list);
        // Positions 1 to 3 are on screen before any scrolling, so they are read directly.
        assertEquals("Nickname=lina", row(list, 1));
        assertEquals("Identity verification=Verified", row(list, 2));
        assertEquals("Real name=Li Na", row(list, 3));

        // scrolled to the end, the rows shown come from recycled views
        list.scrollListBy(400);
        // After scrolling by 400 pixels, idling the looper lets the list lay out and rebind
        // recycled views before positions 5 to 8 are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Institution=Beijing City Hospital", row(list, 5));
        assertEquals("Post title=Chief Physician", row(list, 6));
        assertEquals("Department=Cardiology", row(list, 7));
        assertEquals("Heard of us through=Valredex", row(list, 8));
    }

    @Test
    public void unverifiedUserGoesOnToStepOne() throws Exception {
        logIn("13800000001");
        UserInfoAct info = openFromSettings(3);
        ListView list = info.findViewById(R.id.userInfo_lv_list);
        assertEquals("Identity verification=Not verified", row(list, 2));
        // Without scrolling the first visible position is 0, so child 2 is adapter position 2, the
        // verification row; the click goes to its item_layout.
        list.getChildAt(2).findViewById(R.id.item_layout).performClick();
        awaitNext(info, AuthDatumOneAct.class);
    }
}
