/*
 * Helpers shared by UploadTest. collect writes a red JPEG, opens DrawImgAct on it with one mask
 * and saves, which writes the picture row and the crop row. uploadFirst drives the collect screen
 * until it starts UploadService, and run executes that intent. settle waits as Screens.await does
 * but survives a Robolectric broadcast quirk, and status re-reads a row's status from the
 * database.
 */
package com.valredex.upload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.ListView;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.CollectAct;
import com.valredex.act.DrawImgAct;
import com.valredex.bean.ImageItem;
import com.valredex.service.UploadService;
import com.valredex.util.CacheDirManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo collected on DrawImgAct, the collect screen's upload and the started service. */
final class Uploading {

    private Uploading() {
    }

    /** A photo shot with one privacy mask, saved on the redaction screen: its row and its crop's row. */
    static ImageItem collect() throws Exception {
        // Draws a 60x80 solid red bitmap and writes it as a quality-100 JPEG into the app's image
        // directory. The file name uses nanoTime so repeated calls never reuse a name.
        Bitmap shot = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        new Canvas(shot).drawColor(Color.RED);
        File dir = new File(CacheDirManager.getImageDir());
        dir.mkdirs();
        File file = new File(dir, "image_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Intent intent = Screens.collectExtras(DrawImgAct.class).putExtra("img_path", file.getPath());
        ArrayList<Rect> masks = new ArrayList<>();
        // One privacy mask from (10,10) to (30,30), passed to DrawImgAct as "frame_list".
        masks.add(new Rect(10, 10, 30, 30));
        intent.putParcelableArrayListExtra("frame_list", masks);
        DrawImgAct draw = Screens.open(DrawImgAct.class, intent);
        // head_ops saves, and the activity then finishes. The saved picture is the row with source
        // type 2, while the crop's row carries type 3.
        draw.findViewById(R.id.head_ops).performClick();
        List<ImageItem> pictures = Screens.imageRows(" WHERE source_type=2");
        assertTrue(draw.isFinishing());
        return pictures.get(0);
    }

    static int status(ImageItem item) {
        // Re-reads the row by _id, so the test sees the status the service wrote rather than the
        // one held by the item passed in.
        return Screens.imageRows(" WHERE _id=?", String.valueOf(item.get_id())).get(0).getStatus();
    }

    /** "Select", a tap on the first row, "upload": the intent the screen starts UploadService with. */
    static Intent uploadFirst(CollectAct act) throws Exception {
        act.findViewById(R.id.head_ops).performClick();
        ListView list = Screens.collectList(act, 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Screens.collectPage(act, 0).findViewById(R.id.collect_tv_upload).performClick();
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it polled. Polling under settle lets any work
        // done before the start, such as getting the token, finish first.
        assertTrue("no upload service started", settle(() ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null));
        return started[0];
    }

    /**
     * Screens.await for the service's work. Robolectric hands an ordered broadcast its pending
     * result when it is sent, so a second one sent to the same receiver before the first is
     * delivered makes the second delivery's finish() throw, after both onReceive calls ran
     * (Android delivers them one after the other). That throw alone is passed over.
     */
    static boolean settle(BooleanSupplier condition) throws InterruptedException {
        // Allows up to 20 tries. Any other IllegalStateException is rethrown, and 20 quirk throws
        // in a row count as a failure.
        for (int i = 0; i < 20; i++) {
            try {
                return Screens.await(condition);
            } catch (IllegalStateException e) {
                if (!"Broadcast already finished".equals(e.getMessage())) {
                    throw e;
                }
            }
        }
        return false;
    }

    /** Runs the service on the intent the app sent, as the system would. */
    static UploadService run(Intent started) {
        assertNotNull(started);
        // Creates the service, delivers the intent through startCommand with flags 0 and start id
        // 1, and returns the service instance.
        return Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1).get();
    }
}
