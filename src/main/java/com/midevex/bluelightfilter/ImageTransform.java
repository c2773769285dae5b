/*
 * Glide calls transform on a decoded bitmap and caches the output under getId. transform fills a
 * new ARGB_8888 bitmap of the source's own size with the source through a clamped shader, clipped
 * to a rounded rectangle. It then strokes the same rectangle in light grey, so the frame lies over
 * the image's outer edge. outWidth and outHeight are not used.
 */
package com.midevex.bluelightfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation for the colour types: draws the image with corners rounded by radius pixels
 * inside a frame border pixels wide.
 */
public class ImageTransform extends BitmapTransformation {
    private int radius, border;

    public ImageTransform(Context context, int radius, int border) {
        super(context);
        this.radius = radius;
        this.border = border;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        // Insetting by half the border centres the stroke on the rectangle edge, so the stroke
        // reaches the bitmap edge: at 48 px with border 2 the rectangle spans 1 to 47 and the
        // stroke covers 0 to 2.
        RectF rect = new RectF(border / 2f, border / 2f, width - border / 2f, height - border / 2f);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, radius, radius, paint);

        Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(border);
        frame.setColor(Color.LTGRAY);
        canvas.drawRoundRect(rect, radius, radius, frame);
        return result;
    }

    @Override
    public String getId() {
        // Both values go into the id, so Glide keeps separate cached results for transforms with
        // different settings.
        return "ImageTransform(radius=" + radius + ", border=" + border + ")";
    }
}
