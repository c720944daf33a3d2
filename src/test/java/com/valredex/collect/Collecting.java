/*
 * Static helpers for the collect tests: reading the fixture forms, making photos, seeding saved
 * photos, and reaching the latest dialog and app strings. photo draws a bitmap, writes it as a
 * real JPEG into the app's image folder through jpeg, then saves its ImageItem with
 * ImageItemManager.cropAndSave. This way the database rows and crop files come from the app's own
 * code. The half red, half blue picture lets pixel checks tell left from right.
 */
package com.valredex.collect;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.valredex.Screens;
import com.valredex.bean.FormItem;
import com.valredex.bean.ImageItem;
import com.valredex.presenter.ImageItemManager;
import com.valredex.util.CacheDirManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** Seed forms, photos on the device and the dialog on screen for the collect tests. */
final class Collecting {

    private Collecting() {
    }

    static FormItem form(int module, int form) {
        // Indexes Screens.modules() by visit and then by form; the tests treat form(0, 0) as f111
        // and form(0, 1) as f112.
        return Screens.modules().get(module).getForms().get(form);
    }

    /** A photo: left half red, right half blue. */
    static Bitmap bitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        // Blue starts at width / 2f, so at width 60 columns 30 to 59 are blue and 0 to 29 red.
        canvas.drawRect(width / 2f, 0, width, height, paint);
        return bitmap;
    }

    static File jpeg(Bitmap bitmap, String name) throws Exception {
        File dir = new File(CacheDirManager.getImageDir());
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the colours close to pure red and blue, though JPEG still shifts
            // them a little, which is why the pixel checks allow a tolerance.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * A saved photo of BJ-001 as the redaction screen leaves it: its row (and one crop per rect)
     * through the app's model.
     */
    static ImageItem photo(String name, FormItem form, String collectId, int status, Rect... crops) throws Exception {
        // Every seeded photo is 60x80 whatever its name, so crop rects must fit inside it, like
        // the 20x20 one CollectTest passes.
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
        // Source type 2 marks the full photo; the crops cut from the rects are the source_type 3
        // rows the tests query.
        item.setSourceType(2);
        // The callback ignores every event; callers read the database right after this returns,
        // relying on cropAndSave having written the rows by then.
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

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String string(int id, Object... args) {
        // Formats through the application's resources, so tests compare against the exact text the
        // app shows.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
