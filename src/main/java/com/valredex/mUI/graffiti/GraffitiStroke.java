package com.valredex.mUI.graffiti;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * 涂鸦的一笔：画笔、颜色、宽度，以及路径或起止点
 */
public class GraffitiStroke {

    GraffitiView.Pen pen;
    GraffitiColor color;
    float width;//笔触宽度
    float x1;
    float y1;
    float x2;
    float y2;
    /**
     * 笔触路径
     */
    Path path;
    /**
     * @see Matrix
     */
    private Matrix matrix = new Matrix();

    float sizeX;
    float sizeY;

    /**
     * 获取Path
     * @return Path
     */
    public Path getPath() {
        return path;
    }

    /**
     * 获取路径的转换
     * @return Matrix
     */
    public Matrix getMatrix() {
        // matrix is only set by its initializer, so this always returns the same live Matrix,
        // identity at first. Changes made through it affect this stroke.
        return matrix;
    }

    /**
     * 创建基于路径的笔触
     * @param pen    the pen
     * @param width  brush's width
     * @param color  Color or Bitmap for drawing
     * @param path   the brush's path
     * @param sizeX  stored as sizeX
     * @param sizeY  stored as sizeY
     * @return created brush stroke
     */
    static GraffitiStroke create(GraffitiView.Pen pen, float width, GraffitiColor color, Path path, float sizeX,
                                 float sizeY) {
        // Path strokes leave x1, y1, x2 and y2 at 0.
        GraffitiStroke s = new GraffitiStroke();
        s.pen = pen;
        s.width = width;
        s.color = color;
        s.path = path;
        s.sizeX = sizeX;
        s.sizeY = sizeY;
        return s;
    }

    /**
     * 创建基于起止点的笔触
     * @param pen    the pen
     * @param width  brush's width
     * @param color  Color or Bitmap for drawing
     * @param x1     the X-coordinate of the start point
     * @param y1     the Y-coordinate of the start point
     * @param x2     the X-coordinate of the end point
     * @param y2     the Y-coordinate of the end point
     * @param style  not stored
     * @param sizeX  stored as sizeX
     * @param sizeY  stored as sizeY
     * @return created brush stroke
     */
    static GraffitiStroke create(GraffitiView.Pen pen, float width, GraffitiColor color, float x1, float y1, float x2,
                                 float y2, int style, float sizeX, float sizeY) {
        // Point strokes leave path null, and style is discarded.
        GraffitiStroke s = new GraffitiStroke();
        s.pen = pen;
        s.width = width;
        s.color = color;
        s.x1 = x1;
        s.y1 = y1;
        s.x2 = x2;
        s.y2 = y2;
        s.sizeX = sizeX;
        s.sizeY = sizeY;
        return s;
    }
}
