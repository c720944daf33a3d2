/*
 * Runs DrawImgAct over a 600x800 half red, half blue JPEG with two mask rectangles. It draws a pen
 * stroke, then an eraser stroke with a larger size, then saves. The save must finish the activity
 * with RESULT_SAVE, delete the shot, broadcast the upload action, and store one picture row plus
 * one crop row per mask, cut from the photo before editing. Colour checks use near because JPEG
 * shifts colours. A second test draws a CurveView at two sizes to show the later drawing keeps
 * nothing of the earlier one.
 */
package com.valredex.collect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.CollectAct;
import com.valredex.act.DrawImgAct;
import com.valredex.bean.ImageItem;
import com.valredex.mUI.CurveView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.valredex.collect.Collecting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: drawing over the photo and saving it with one crop per mask. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawImgTest extends Screens.LoggedInTest {

    /** A stroke along the view's middle row from x0 to x1 (parts of the view's width). */
    private static void stroke(View view, float x0, float x1) {
        // Strokes run along the middle row; x0 and x1 are fractions of the width, so 0.2 on a 500
        // px wide view starts at x 100.
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {x0, x1, x1};
        for (int i = 0; i < 3; i++) {
            // Down uses x0, while move and up both use x1; all three share the time t.
            MotionEvent event = MotionEvent.obtain(t, t, actions[i], xs[i] * view.getWidth(), y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static boolean near(int pixel, int color) {
        // Each channel must be within 40 of the target, which absorbs JPEG colour shifts.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    @Test
    public void drawsErasesAndSavesPictureWithCrops() throws Exception {
        File shot = jpeg(bitmap(600, 800), "image_1.jpg");
        ArrayList<Rect> masks = new ArrayList<>();
        // Masks are in photo pixels: the first lies on the red half, and the second is 100x200 at
        // the bottom of the blue half.
        masks.add(new Rect(50, 50, 150, 150));
        masks.add(new Rect(400, 600, 500, 800));
        Intent intent = Screens.collectExtras(DrawImgAct.class);
        intent.putExtra("img_path", shot.getPath());
        intent.putParcelableArrayListExtra("frame_list", masks);
        DrawImgAct act = Screens.open(DrawImgAct.class, intent);
        View graffiti = ((FrameLayout) act.findViewById(R.id.graffiti_container)).getChildAt(0);
        // A laid-out width is needed because stroke positions are fractions of it.
        assertTrue(graffiti.getWidth() > 0);

        // pen across the middle, then the eraser (wider) over the stroke's right end
        stroke(graffiti, 0.2f, 0.6f);
        act.findViewById(R.id.draw_img_eraser).performClick();
        SeekBar size = act.findViewById(R.id.draw_seekBar);
        // The listener methods are called directly, since setProgress alone does not fire them;
        // the settings panel shows while tracking and hides after.
        act.onStartTrackingTouch(size);
        assertEquals(View.VISIBLE, act.findViewById(R.id.draw_layout_setting).getVisibility());
        size.setProgress(20);
        act.onStopTrackingTouch(size);
        assertEquals(View.GONE, act.findViewById(R.id.draw_layout_setting).getVisibility());
        // The eraser covers 0.56 to 0.6 of the width, the right end of the pen stroke.
        stroke(graffiti, 0.56f, 0.6f);

        act.findViewById(R.id.head_ops).performClick();
        assertTrue(act.isFinishing());
        assertEquals(DrawImgAct.RESULT_SAVE, shadowOf(act).getResultCode());
        assertFalse(shot.exists());
        assertEquals("com.valredex.upload.action",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        List<ImageItem> pictures = Screens.imageRows(" WHERE source_type=2");
        assertEquals(1, pictures.size());
        ImageItem picture = pictures.get(0);
        assertEquals(1, picture.getStatus());
        assertEquals("1", picture.getCollect_id());
        assertEquals("sj101", picture.getSubject_id());
        assertEquals("f111", picture.getForm_id());
        assertEquals("Screening", picture.getVisitName());
        assertEquals(new File(picture.getFile_path()).getName(), picture.getFile_name());
        Bitmap result = BitmapFactory.decodeFile(picture.getFile_path());
        assertEquals(new File(picture.getFile_path()).length(), picture.getFile_size());
        // (100, 100) lies inside the first mask, so the saved picture is black there.
        assertTrue(near(result.getPixel(100, 100), Color.BLACK));   // a mask, filled
        // (300, 400) lies on the pen stroke's row within its span.
        assertTrue(near(result.getPixel(300, 400), Color.BLACK));   // the pen
        assertTrue(near(result.getPixel(100, 300), Color.RED));     // untouched
        // Maps view x 0.58 back to photo x. The photo is fitted with scale(graffiti) and centred,
        // so the side gap (width - 600 * scale) / 2 is removed before dividing by the scale. For
        // example, with a 480x800 view the scale is 0.8, the gap is 0, and 278.4 / 0.8 = 348,
        // which is on the blue half.
        int erased = (int) ((0.58f * graffiti.getWidth() - (graffiti.getWidth() - 600 * scale(graffiti)) / 2) / scale(graffiti));
        assertTrue(near(result.getPixel(erased, 400), Color.BLUE)); // wiped back to the photo

        // one crop per mask, cut from the photo as taken
        List<ImageItem> crops = Screens.imageRows(" WHERE source_type=3 AND parent_id=?", String.valueOf(picture.get_id()));
        assertEquals(2, crops.size());
        Bitmap crop = BitmapFactory.decodeFile(crops.get(0).getFile_path());
        // The first crop row matches the second mask, 100x200 and blue, and the second row matches
        // the red first mask. Blue at (50, 100) shows the crop was cut from the photo before the
        // mask was filled black.
        assertEquals(100, crop.getWidth());
        assertEquals(200, crop.getHeight());
        assertTrue(near(crop.getPixel(50, 100), Color.BLUE));
        assertTrue(near(BitmapFactory.decodeFile(crops.get(1).getFile_path()).getPixel(50, 50), Color.RED));
        assertEquals(1, crops.get(1).getStatus());

        // the collect list shows it
        CollectAct collect = Screens.openCollect();
        assertEquals(1, Screens.collectList(collect, 0).getAdapter().getCount());
        assertEquals(picture.getFile_name(),
                ((ImageItem) Screens.collectList(collect, 0).getAdapter().getItem(0)).getFile_name());
    }

    private static float scale(View view) {
        // The smaller of the two ratios fits the whole 600x800 photo inside the view.
        return Math.min(view.getWidth() / 600f, view.getHeight() / 800f);
    }

    @Test
    public void curveDrawnAgainShowsOnlyTheNewCurve() {
        CurveView curve = new CurveView(RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int width : new int[]{200, 100}) {
            // The bitmap is cleared before each draw, so any pixel left can only come from the
            // second draw of the same CurveView.
            bitmap.eraseColor(Color.TRANSPARENT);
            curve.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(width / 2, View.MeasureSpec.EXACTLY));
            curve.draw(new Canvas(bitmap));
        }
        // the 100x50 curve ends 10dp in from x 100; nothing of the 200x100 one is left
        int[] pixels = new int[80 * 100];
        // Reads columns 120 to 199 of all 100 rows, with a stride of 80; all of them lie outside
        // the 100x50 curve, so every pixel must be transparent.
        bitmap.getPixels(pixels, 0, 80, 120, 0, 80, 100);
        for (int pixel : pixels) assertEquals(0, Color.alpha(pixel));
    }
}
