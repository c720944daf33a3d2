/*
 * Tests the photo upload path end to end. Uploading.collect saves a masked photo and its crop as
 * local image rows. The collect screen's select-and-upload then starts UploadService with an
 * action, a form id and an upload token, and Uploading.run executes that service as the system
 * would. Assertions read row status from the local database, and uploads, keys and reported images
 * from the server state. The status values checked are 1 after collecting, 2 once queued, 0 after
 * upload and report, and 4 when the token, the upload or the report is refused.
 */
package com.valredex.upload;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.CollectAct;
import com.valredex.act.LoginAct;
import com.valredex.bean.FormItem;
import com.valredex.bean.ImageItem;
import com.valredex.bean.ModuleItem;
import com.valredex.presenter.ImageItemManager;
import com.valredex.service.UploadService;
import com.valredex.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import stubserver.State;

import static com.valredex.Screens.*;
import static com.valredex.upload.Uploading.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Uploading collected photos: the collect screen's upload, the upload service, the uploaded tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest extends Screens.LoggedInTest {

    @Test
    public void collectedPhotoIsUploadedReportedAndShownOnTabOne() throws Exception {
        // collect returns the photo row, and its crop is the row whose parent_id is the photo's
        // _id.
        ImageItem photo = collect();
        ImageItem crop = imageRows(" WHERE parent_id=?", String.valueOf(photo.get_id())).get(0);
        CollectAct act = openCollect();

        // Wi-Fi only (the default) without Wi-Fi: the dialog explains, nothing is queued
        act.findViewById(R.id.head_ops).performClick();
        // head_ops switches the screen into selection mode, and the first row of tab 0, the
        // not-yet-uploaded tab, is then selected.
        ListView list = collectList(act, 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        collectPage(act, 0).findViewById(R.id.collect_tv_upload).performClick();
        // With Wi-Fi-only on by default and no Wi-Fi, upload shows the Wi-Fi message dialog, and
        // the photo keeps status 1.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setting_wifi_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        assertEquals(1, status(photo));
        // Tapping head_ops again leaves selection mode, so uploadFirst can enter it afresh.
        act.findViewById(R.id.head_ops).performClick();

        AppPrefs.setWifi(false);
        Intent started = uploadFirst(act);
        // Once Wi-Fi-only is off, the service intent carries action 10, form f111 and a token the
        // server has issued.
        assertEquals(10, started.getIntExtra(UploadService.ACTION_EXTRA, 0));
        assertEquals("f111", started.getStringExtra(UploadService.FORM_ID_EXTRA));
        synchronized (server.state()) {
            assertTrue(server.state().upTokens.containsKey(started.getStringExtra(UploadService.UPLOAD_TOKEN_EXTRA)));
        }
        // Starting the upload marks the row 2 before the service has run.
        assertEquals(2, status(photo));

        run(started);
        // Both the photo and its crop must end at status 0.
        assertTrue(settle(() -> status(photo) == 0 && status(crop) == 0));
        // the picture and its crop went up and were reported with their keys
        assertArrayEquals(Files.readAllBytes(new File(photo.getFile_path()).toPath()),
                server.upload(photo.getFile_name()));
        assertNotNull(server.upload(crop.getFile_name()));
        // Exactly two keys go up: the photo's and the crop's.
        assertEquals(2, server.uploadKeys().size());
        Set<String> reported = new HashSet<>();
        // Each report is joined as "file_key source_type collect_uid". The photo is reported with
        // source type 2 and the crop with 3, both with collect uid 1.
        for (State.Image image : server.images("sj101", "f111")) {
            reported.add(image.file_key + " " + image.source_type + " " + image.collect_uid);
        }
        assertEquals(new HashSet<>(Arrays.asList(photo.getFile_name() + " 2 1",
                crop.getFile_name() + " 3 1")), reported);

        // tab 0 is empty now; tab 1 shows the picture from its URL on the server
        assertTrue(settle(() -> collectList(act, 1).getAdapter().getCount() == 1));
        // After the upload, tab 0 is empty and tab 1 holds the uploaded photo.
        assertEquals(0, collectList(act, 0).getAdapter().getCount());
        ImageItem shown = (ImageItem) collectList(act, 1).getAdapter().getItem(0);
        assertEquals(photo.getFile_name(), shown.getFile_name());
        // Items on tab 1 carry the server URL plus "/file/" plus the file name, where the server
        // serves the uploaded file.
        assertEquals(server.url() + "/file/" + photo.getFile_name(), shown.getImg_url());
        ((GridView) act.findViewById(R.id.collect_tabListView)).performItemClick(null, 1, 1);
        // The tab-grid click switches to tab 1, and idling for a second lets the switch and the
        // image load run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void copyInAnotherFormIsReportedWithTheSameKeyWithoutSecondUpload() throws Exception {
        AppPrefs.setWifi(false);
        ImageItem photo = collect();
        // a copy in form f112, as CopyImgAct makes it
        ArrayList<FormItem> forms = new ArrayList<>();
        // Takes the second form of the first module in the collect extras, which the last
        // assertion shows to be f112.
        forms.add(((ArrayList<ModuleItem>) collectExtras(CollectAct.class).getSerializableExtra("module_list"))
                .get(0).getForms().get(1));
        // copyToForms adds a copy of the photo row for the given form. The callbacks are left
        // empty because the test reads the rows from the database.
        new ImageItemManager().copyToForms(photo, forms, new ImageItemManager.FormIdsCallback() {
            @Override
            public void onCopied() {
            }

            @Override
            public void onFormIdsLoaded(Map<String, String> formIds) {
            }
        });
        CollectAct act = openCollect();
        run(uploadFirst(act));
        // The copy is found by its form id. Both rows reach status 0, yet only two files go up,
        // the photo and its crop, and f112's report reuses the photo's file name as its key.
        ImageItem copy = imageRows(" WHERE form_id='f112'").get(0);
        assertTrue(settle(() -> status(photo) == 0 && status(copy) == 0));
        assertEquals(2, server.uploadKeys().size());
        assertEquals(photo.getFile_name(), server.images("sj101", "f112").get(0).file_key);
    }

    @Test
    public void refusedUploadReportOrTokenLeaveRowFailed() throws Exception {
        AppPrefs.setWifi(false);
        ImageItem photo = collect();
        CollectAct act = openCollect();

        // the upload host refuses the token
        Intent started = uploadFirst(act);
        // Clearing the issued tokens makes the upload host refuse the token the intent carries.
        // The row goes to 4 and nothing is stored.
        synchronized (server.state()) {
            server.state().upTokens.clear();
        }
        run(started);
        assertTrue(settle(() -> status(photo) == 4));
        assertTrue(server.uploadKeys().isEmpty());

        // the file goes up, but the report is refused (no longer a member of the project)
        synchronized (server.state()) {
            // Removing user 1's membership of p1 lets the file upload succeed but the report fail.
            // The row still ends at 4, and no image is recorded for the subject.
            server.state().members.removeIf(m -> m.userId.equals("1") && m.projectId.equals("p1"));
        }
        run(uploadFirst(act));
        assertTrue(settle(() -> status(photo) == 4 && server.upload(photo.getFile_name()) != null));
        assertTrue(server.images("sj101", null).isEmpty());

        // no token: the server cannot be reached, so the service is started without one
        server.stop();
        // With the server stopped no token can be fetched, so the service starts with an empty
        // token and the row ends at 4.
        started = uploadFirst(act);
        assertEquals("", started.getStringExtra(UploadService.UPLOAD_TOKEN_EXTRA));
        run(started);
        assertTrue(settle(() -> status(photo) == 4));
    }

    @Test
    public void uploadedTabWithExpiredSessionGoesToLogin() throws Exception {
        // After this user's sessions expire, the collect screen's server call is refused and the
        // screen starts LoginAct. The one-element array lets the lambda keep the intent it found.
        server.expireSessions("13800000001");
        CollectAct act = openCollect();
        Intent[] next = new Intent[1];
        assertTrue(Screens.await(() -> (next[0] = shadowOf(act).getNextStartedActivity()) != null));
        assertEquals(LoginAct.class.getName(), next[0].getComponent().getClassName());
    }
}
