package com.valredex.mUI.graffiti;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * 此类管理涂鸦的显示材料，可以是颜色，也可以是带水平和垂直平铺模式的位图。
 */
public class GraffitiColor {

    /**
     * 此变量表示此实例管理颜色或位图显示。
     */
    private Type type;

    /**
     * 当且仅当type是COLOR时使用此变量。
     */
    private int color;

    /**
     * 当且仅当type是BITMAP时，使用此变量。
     */
    private Bitmap bitmap;
    /**
     * 当且仅当type是BITMAP时才使用此变量。
     * 默认模式是Shader.TileMode.MIRROR。
     */
    private Shader.TileMode tileModeX = Shader.TileMode.MIRROR;

    /**
     * 当且仅当type是BITMAP时才使用此变量。
     * 默认模式是Shader.TileMode.MIRROR。
     */
    private Shader.TileMode tileModeY = Shader.TileMode.MIRROR;

    /**
     * 构造一个以颜色作为显示材料的实例。
     *
     * @param color 将用于显示的颜色。
     */
    public GraffitiColor(int color) {
        // Only the field matching type is read later; the bitmap stays null here, so getBitmap
        // returns null.
        this.type = Type.COLOR;
        this.color = color;
    }

    /**
     * Construct an instance of GraffitiColor that store bitmap as show
     * material.
     * 建立一个GraffitiColor实例，它存储位图作为显示材料。
     *
     * @param bitmap Bitmap should be use to display.
     *               位图应该用于显示。
     */
    public GraffitiColor(Bitmap bitmap) {
        this.type = Type.BITMAP;
        this.bitmap = bitmap;
    }

    /**
     * Construct an instance of GraffitiColor that store bitmap as show material
     * with specific tiling mode.
     * 建立一个Graffiti Color实例，将位图作为show材料与特定的平铺模式一起存储。
     *
     * @param bitmap        Bitmap should be use to display.
     *                      位图应该用于显示。
     * @param tileModeX     Horizontal tiling mode of the bitmap.
     *                      位图的水平平铺模式。
     * @param tileModeY     Vertical tiling mode of the bitmap.
     *                      位图的垂直平铺模式。
     * @see Shader.TileMode TileMode
     */
    public GraffitiColor(Bitmap bitmap, Shader.TileMode tileModeX, Shader.TileMode tileModeY) {
        this.type = Type.BITMAP;
        this.bitmap = bitmap;
        this.tileModeX = tileModeX;
        this.tileModeY = tileModeY;
    }

    /**
     * Set the material to the specific paint
     * 将材料设置为特定画笔
     *
     * @param paint Paint which display materials should be set.
     *              应该设置显示材料的笔。
     */
    public void applyTo(Paint paint) {
        // Only the field for the current type is read; a value left over from the other type is
        // ignored.
        if (this.type == Type.COLOR) {
            // In COLOR mode only the color is set, and any shader already on the paint is left as
            // it is.
            paint.setColor(color);
        } else if (this.type == Type.BITMAP) {
            // A new BitmapShader is built on each call, so changes to bitmap or tile modes take
            // effect on the next applyTo.
            paint.setShader(new BitmapShader(bitmap, tileModeX, tileModeY));
        }
    }

    /**
     * Set color as display material.
     * 将颜色设置为显示材质。
     *
     * @param color Color used to display.
     *              用于显示的颜色。
     */
    public void setColor(int color) {
        // Switching to COLOR does not clear the bitmap or tile modes, so getBitmap still returns
        // the old bitmap.
        this.type = Type.COLOR;
        this.color = color;
    }

    /**
     * Set bitmap as display material.
     * 将位图设置为显示材质。
     *
     * @param bitmap Bitmap used to display.
     *               位图用于显示。
     */
    public void setBitmap(Bitmap bitmap) {
        // Tile modes from earlier calls are kept. They are MIRROR unless changed.
        this.type = Type.BITMAP;
        this.bitmap = bitmap;
    }

    /**
     * Set bitmap as display material with tiling mode.
     * 将位图设置为显示材质，并带有平铺模式。
     *
     * @param bitmap        Bitmap used to display.
     *                      位图用于显示。
     * @param tileModeX     Horizontal tiling mode of the bitmap.
     *                      位图的水平平铺模式。
     * @param tileModeY     Vertical tiling mode of the bitmap.
     *                      位图的垂直平铺模式。
     * @see Shader.TileMode TileMode
     */
    public void setBitmapWithTiling(Bitmap bitmap, Shader.TileMode tileModeX, Shader.TileMode tileModeY) {
        this.type = Type.BITMAP;
        this.bitmap = bitmap;
        this.tileModeX = tileModeX;
        this.tileModeY = tileModeY;
    }

    /**
     * Get the color assigned before.
     * 获取以前分配的颜色。
     */
    public int getColor() {
        // Returns the last stored color even when type is BITMAP, and 0 if no color was ever set.
        // Check getType first.
        return color;
    }

    /**
     * Get the bitmap assigned before.
     * 获取以前分配的位图。
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Get the type of the display material, color or bitmap.
     * 获取显示材料的类型：颜色或位图。
     */
    public Type getType() {
        return type;
    }

    /**
     * Create a copy of this instance.
     * 构造一个相同的实例。
     */
    public GraffitiColor copy() {
        GraffitiColor grafColor;
        if (this.type == Type.COLOR) {
            // A COLOR copy drops the bitmap reference, so its getBitmap returns null.
            grafColor = new GraffitiColor(this.color);
        } else {
            // The copy shares the same Bitmap object, not a duplicate.
            grafColor = new GraffitiColor(this.bitmap);
        }
        // Tile modes are copied for both types, so a COLOR copy keeps them for a later setBitmap.
        grafColor.tileModeX = this.tileModeX;
        grafColor.tileModeY = this.tileModeY;
        return grafColor;
    }

    public enum Type {
        COLOR,
        BITMAP
    }
}
