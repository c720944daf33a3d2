/*
 * Drives CameraAct end to end, with DeviceCamera acting as the device camera. The surface
 * callbacks are fired by hand so the camera opens. Masks are added, deleted, dragged and resized
 * with synthetic touches. The shutter is then tried against a failed focus, unmounted storage, an
 * unwritable image folder and finally a good shot. The good shot must start DrawImgAct with the
 * upright photo, the masks scaled to it and the form, and DrawImgAct's result codes decide whether
 * the preview restarts or the activity finishes. DeviceCamera.focuses and DeviceCamera.last are
 * static fields shared with the shadow, so each test resets the focus flag first.
 */
package com.valredex.collect;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.valredex.R;
import com.valredex.Screens;
import com.valredex.act.CameraAct;
import com.valredex.act.DrawImgAct;
import com.valredex.mUI.CropMaskView;
import com.valredex.mUI.MaskViewGroup;
import com.valredex.util.AppUtils;
import com.valredex.util.CacheDirManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static com.valredex.collect.Collecting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the camera with its privacy masks, the shot and DrawImgAct's answer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceCamera.class)
public class CameraTest extends Screens.LoggedInTest {

    /**
     * The shadow reads this static flag each time a focus answer is delivered, and an earlier test
     * may have left it false.
     */
    @Before
    public void setUp() throws Exception {
        DeviceCamera.focuses = true;
    }

    /**
     * Sends one MotionEvent at view-local (x, y) through dispatchTouchEvent so the view's own
     * touch handling runs; the event is recycled because obtain hands out pooled instances.
     */
    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void masksThenShotOpensRedactionWithThem() throws Exception {
        CameraAct act = Robolectric.buildActivity(CameraAct.class,
                Screens.collectExtras(CameraAct.class)).setup().get();
        MaskViewGroup masks = act.findViewById(R.id.camera_group_masks);
        // the shutter waits for the preview
        act.findViewById(R.id.camera_img_takePic).performClick();
        // With no surface yet the shutter is refused with a toast, and nothing is shot; the same
        // toast text comes back later for a tap during a running shot.
        assertEquals("焦点获取中", ShadowToast.getTextOfLatestToast());

        // the surface comes up: the camera opens and the preview starts
        SurfaceView surface = act.findViewById(R.id.camera_surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // A full create, change and destroy cycle runs first, then a second create and change, so
        // the activity must cope with the surface going away and returning; the callbacks are read
        // anew for each round.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) { // gone before the setup runs
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
            callback.surfaceDestroyed(holder);
        }
        // Idling runs whatever the callbacks posted to the main thread, so each round's camera
        // work finishes before the next begins.
        ShadowLooper.idleMainLooper();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
        }
        ShadowLooper.idleMainLooper();
        // A positive preview size is needed because the mask clamping and the frame scaling below
        // divide by it.
        assertTrue(surface.getWidth() > 0);

        // one mask at the start, at most five
        for (int i = 0; i < 5; i++) {
            // Five taps on top of the one starting mask would make six, so the last tap is refused
            // with the limit toast and five masks remain.
            act.findViewById(R.id.camera_tv_new).performClick();
        }
        assertEquals("最多设置5个脱敏框", ShadowToast.getTextOfLatestToast());
        // Besides the masks the group holds four more children, the last of which is used below as
        // the bottom-right handle, so 5 + 4 means five masks and one delete leaves 4 + 4.
        assertEquals(5 + 4, masks.getChildCount());
        act.findViewById(R.id.camera_tv_delete).performClick();
        assertEquals(4 + 4, masks.getChildCount());
        ShadowLooper.idleMainLooper();

        // drag mask 0 far right: it stops at the preview's edge; its corner handle resizes it
        CropMaskView mask = (CropMaskView) masks.getChildAt(0);
        // The width is kept to prove that a drag moves the mask without resizing it.
        int width = mask.getMaskRect().width();
        touch(mask, MotionEvent.ACTION_DOWN, 10, 10);
        // A 5000 px move overshoots any preview, so the right edge must clamp exactly to the
        // surface width while the width stays the same.
        touch(mask, MotionEvent.ACTION_MOVE, 5000, 30);
        touch(mask, MotionEvent.ACTION_UP, 5000, 30);
        assertEquals(surface.getWidth(), mask.getMaskRect().right);
        assertEquals(width, mask.getMaskRect().width());
        View bottomRight = masks.getChildAt(masks.getChildCount() - 1);
        touch(bottomRight, MotionEvent.ACTION_DOWN, 5, 5);
        // Dragging the corner 5000 px up and left would turn the rectangle inside out; instead it
        // stops at a 12 dp minimum in both width and height.
        touch(bottomRight, MotionEvent.ACTION_MOVE, -5000, -5000);
        assertEquals(AppUtils.dpToPx(act, 12), mask.getMaskRect().width());
        assertEquals(AppUtils.dpToPx(act, 12), mask.getMaskRect().height());
        ShadowLooper.idleMainLooper();

        // focus fails: said, nothing taken
        DeviceCamera.focuses = false;
        act.findViewById(R.id.camera_img_takePic).performClick();
        // DeviceCamera posts the focus answer to the main looper, so the failure toast only
        // appears after idling.
        ShadowLooper.idleMainLooper();
        assertEquals("无法聚焦，请重试！", ShadowToast.getTextOfLatestToast());
        // no storage: said, the preview runs again
        DeviceCamera.focuses = true;
        // Focus now succeeds, but the external storage state has not been set to mounted yet, so
        // the shot is refused, the preview runs again, no progress dialog stays open and no
        // activity is started.
        act.findViewById(R.id.camera_img_takePic).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SD卡不存在"));
        assertTrue(shadowOf(DeviceCamera.last).isPreviewing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(act).getNextStartedActivity());

        // the photo cannot be written (a file where the image folder goes): the screen is free
        // again and the preview runs
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file at the image folder's path makes creating the folder and writing the photo
        // fail; the parent is created first so createNewFile itself can succeed.
        File blocker = new File(CacheDirManager.getImageDir());
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        act.findViewById(R.id.camera_img_takePic).performClick();
        // Screens.await polls because the save finishes asynchronously; the closed dialog and the
        // running preview show that the failure path released the screen.
        assertTrue(Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(shadowOf(DeviceCamera.last).isPreviewing());
        // Removing the blocker lets the next shot create the folder.
        assertTrue(blocker.delete());

        // a second tap while the shot is running is turned away
        act.findViewById(R.id.camera_img_takePic).performClick();
        // This tap lands while the first shot is still running, so it only gets the busy toast and
        // does not start a second picture.
        act.findViewById(R.id.camera_img_takePic).performClick();
        assertEquals("焦点获取中", ShadowToast.getTextOfLatestToast());
        // A one-element array lets the lambda hand back the intent it found, since a lambda can
        // only capture effectively final locals.
        Intent[] draw = new Intent[1];
        assertTrue(Screens.await(() -> (draw[0] = shadowOf(act).getNextStartedActivity()) != null));
        assertEquals(DrawImgAct.class.getName(), draw[0].getComponent().getClassName());
        // the photo, turned upright (picture 800x600 becomes 600x800), in the image folder
        File photo = new File(draw[0].getStringExtra("img_path"));
        // Canonical paths compare the folders even if one path carries relative or linked
        // segments.
        assertEquals(new File(CacheDirManager.getImageDir()).getCanonicalPath(), photo.getParentFile().getCanonicalPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header dimensions are read, without decoding pixels; 600x800 from
        // DeviceCamera's 800x600 JPEG shows a quarter turn.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        assertEquals(600, bounds.outWidth);
        assertEquals(800, bounds.outHeight);
        // the four masks, scaled from the preview to the photo
        ArrayList<Rect> frames = draw[0].getParcelableArrayListExtra("frame_list");
        assertEquals(4, frames.size());
        Rect r = ((CropMaskView) masks.getChildAt(0)).getMaskRect();
        // Each frame is the preview rectangle scaled with integer division to the 600x800 photo;
        // for example, with a 480 px wide preview a left edge of 240 becomes 240 * 600 / 480 =
        // 300.
        assertEquals(new Rect(r.left * 600 / surface.getWidth(), r.top * 800 / surface.getHeight(),
                r.right * 600 / surface.getWidth(), r.bottom * 800 / surface.getHeight()), frames.get(0));
        assertEquals("f111", ((com.valredex.bean.FormItem) draw[0].getSerializableExtra("form")).getId());

        // "next page" takes another shot; "save" closes the camera
        assertFalse(shadowOf(DeviceCamera.last).isPreviewing());
        // RESULT_CAMERA restarts the preview for another page and keeps CameraAct open.
        shadowOf(act).receiveResult(draw[0], DrawImgAct.RESULT_CAMERA, null);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(DeviceCamera.last).isPreviewing());
        assertFalse(act.isFinishing());
        // RESULT_SAVE finishes CameraAct.
        shadowOf(act).receiveResult(draw[0], DrawImgAct.RESULT_SAVE, null);
        assertTrue(act.isFinishing());
    }
}
