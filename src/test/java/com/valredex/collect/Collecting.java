package com.valredex.collect;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valredex.R;
import com.valredex.bean.FormItem;
import com.valredex.bean.ImageItem;
import com.valredex.bean.ModuleItem;
import com.valredex.bean.ProjectItem;
import com.valredex.bean.SiteItem;
import com.valredex.bean.SubjectItem;
import com.valredex.db.LocalDataDao;
import com.valredex.presenter.ImageItemManager;
import com.valredex.util.CacheDirManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Seed beans, photos on the device and dialog taps for the collect tests. */
final class Collecting {

    static final Gson GSON = new Gson();
    /** Visits m11 and m12 of p1 as FormListAct hands them on (forms f111..f113, f121, f122). */
    static final String MODULES = "[{id:'m11',name:'Screening',type:'NORMAL',forms:[{id:'f111',name:'Informed Consent'},"
            + "{id:'f112',name:'Demographics'},{id:'f113',name:'Inclusion Criteria'}]},"
            + "{id:'m12',name:'Baseline',type:'NORMAL',forms:[{id:'f121',name:'Vital Signs'},{id:'f122',name:'Lab Tests'}]}]";

    private Collecting() {
    }

    static ArrayList<ModuleItem> modules() {
        return GSON.fromJson(MODULES, new TypeToken<ArrayList<ModuleItem>>() {}.getType());
    }

    /** The extras FormListAct gives CollectAct for subject BJ-001 and form f111. */
    static Intent extras(Intent intent) {
        ArrayList<ModuleItem> modules = modules();
        intent.putExtra("project", GSON.fromJson("{id:'p1',name:'Cardio Registry'}", ProjectItem.class));
        intent.putExtra("site", GSON.fromJson("{id:'s11',projectId:'p1',siteName:'Beijing'}", SiteItem.class));
        intent.putExtra("subject", GSON.fromJson("{id:'sj101',projectId:'p1',siteId:'s11',subjectNumber:'BJ-001'}", SubjectItem.class));
        intent.putExtra("module", modules.get(0));
        intent.putExtra("form", modules.get(0).getForms().get(0));
        intent.putExtra("module_list", modules);
        return intent;
    }

    static FormItem form(int module, int form) {
        return modules().get(module).getForms().get(form);
    }

    /** A photo: left half red, right half blue. */
    static Bitmap bitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        return bitmap;
    }

    static File jpeg(Bitmap bitmap, String name) throws Exception {
        File dir = new File(CacheDirManager.getImageDir());
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * A saved photo of BJ-001 as the redaction screen leaves it: its row (and one crop per rect)
     * through the app's model.
     */
    static ImageItem photo(String name, FormItem form, String collectId, int status, Rect... crops) throws Exception {
        Bitmap bitmap = bitmap(60, 80);
        File file = jpeg(bitmap, name);
        ImageItem item = new ImageItem();
        item.setFile_name(name);
        item.setFile_path(file.getAbsolutePath());
        item.setFile_size(file.length());
        item.setProject_id("p1");
        item.setProjectName("Cardio Registry");
        item.setSite_id("s11");
        item.setSiteName("Beijing");
        item.setSubject_id("sj101");
        item.setSubjectNum("BJ-001");
        item.setVisitName("Screening");
        item.setForm_id(form.getId());
        item.setFormName(form.getName());
        item.setCollect_id(collectId);
        item.setCollect_name("Zhang Wei");
        item.setCollect_time("2024-03-12 10:20:30");
        item.setStatus(status);
        item.setSourceType(2);
        new ImageItemManager().cropAndSave(bitmap, item, Arrays.asList(crops), new ImageItemManager.ImageOperationCallback() {
            @Override
            public void onSaved() {
            }

            @Override
            public void onDone() {
            }

            @Override
            public void onImagesLoaded(List<ImageItem> data) {
            }
        });
        return item;
    }

    static List<ImageItem> rows(String where, String... args) {
        return LocalDataDao.getInstance().queryImageItems(where, args);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the positive button of the app's AlertDialog. */
    static void confirm() {
        dialog().findViewById(R.id.btn_pos).performClick();
    }

    /** Taps item i of the ActionBottomDialog's grid (the whole cell, then its icon). */
    static void action(int i, boolean onIcon) {
        GridView grid = dialog().findViewById(R.id.dialog_gv_menu);
        View cell = grid.getAdapter().getView(i, null, grid);
        if (onIcon) {
            cell.findViewById(R.id.dialog_img_menu).performClick();
        } else {
            grid.performItemClick(cell, i, i);
        }
    }


    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
