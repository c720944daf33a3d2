package com.valredex.upload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.CollectAct;
import com.valredex.act.DrawImgAct;
import com.valredex.adapter.CollectFragmentAdapter;
import com.valredex.bean.ImageItem;
import com.valredex.bean.ModuleItem;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.SiteItem;
import com.valredex.bean.SubjectItem;
import com.valredex.db.LocalDataDao;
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

    private static final Gson GSON = new Gson();

    private Uploading() {
    }

    /** The extras FormListAct hands on for subject BJ-001 (sj101) of p1, form f111 of visit m11. */
    static Intent extras(Class<?> type) {
        ArrayList<ModuleItem> modules = GSON.fromJson("[{id:'m11',name:'Screening',type:'NORMAL',forms:["
                + "{id:'f111',name:'Informed Consent'},{id:'f112',name:'Demographics'}]}]",
                new TypeToken<ArrayList<ModuleItem>>() {}.getType());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("project", GSON.fromJson("{id:'p1',name:'Cardio Registry'}", ProjectItem.class));
        intent.putExtra("site", GSON.fromJson("{id:'s11',projectId:'p1',siteName:'Beijing'}", SiteItem.class));
        intent.putExtra("subject", GSON.fromJson(
                "{id:'sj101',projectId:'p1',siteId:'s11',subjectNumber:'BJ-001'}", SubjectItem.class));
        intent.putExtra("module", modules.get(0));
        intent.putExtra("form", modules.get(0).getForms().get(0));
        intent.putExtra("module_list", modules);
        return intent;
    }

    /** A photo shot with one privacy mask, saved on the redaction screen: its row and its crop's row. */
    static ImageItem collect() throws Exception {
        Bitmap shot = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        new Canvas(shot).drawColor(Color.RED);
        File dir = new File(CacheDirManager.getImageDir());
        dir.mkdirs();
        File file = new File(dir, "image_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Intent intent = extras(DrawImgAct.class).putExtra("img_path", file.getPath());
        ArrayList<Rect> masks = new ArrayList<>();
        masks.add(new Rect(10, 10, 30, 30));
        intent.putParcelableArrayListExtra("frame_list", masks);
        DrawImgAct draw = Screens.open(DrawImgAct.class, intent);
        draw.findViewById(R.id.head_ops).performClick();
        List<ImageItem> pictures = rows(" WHERE source_type=2");
        assertTrue(draw.isFinishing());
        return pictures.get(0);
    }

    static List<ImageItem> rows(String where, String... args) {
        return LocalDataDao.getInstance().queryImageItems(where, args);
    }

    static int status(ImageItem item) {
        return rows(" WHERE _id=?", String.valueOf(item.get_id())).get(0).getStatus();
    }

    static CollectAct open() {
        return Screens.open(CollectAct.class, extras(CollectAct.class));
    }

    static View page(CollectAct act, int tab) {
        ViewPager pager = act.findViewById(R.id.collect_viewPager);
        return ((CollectFragmentAdapter) pager.getAdapter()).getFragment(tab).getView();
    }

    static ListView list(CollectAct act, int tab) {
        return page(act, tab).findViewById(R.id.collect_lv_list);
    }

    /** "Select", a tap on the first row, "upload": the intent the screen starts UploadService with. */
    static Intent uploadFirst(CollectAct act) throws Exception {
        act.findViewById(R.id.head_ops).performClick();
        ListView list = list(act, 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        page(act, 0).findViewById(R.id.collect_tv_upload).performClick();
        Intent[] started = new Intent[1];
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
        return Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1).get();
    }
}
