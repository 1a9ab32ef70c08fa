/*
 * ImageView that skips its normal drawing and paints the current drawable as a circle instead.
 * onDraw converts the drawable to a Bitmap and computes a center-crop scale for the largest circle
 * that fits the padded content area. It then fills that circle with a clamped BitmapShader. The
 * paint and matrix are reused across draws, while the shader is rebuilt every frame.
 */
package com.melsarix.ka.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片: 把图片缩放铺满(居中裁剪)后画在内容区的内切圆里
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Matrix shaderMatrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so scale type and image matrix have no effect and only the
        // circle is drawn.
        Bitmap bitmap = getBitmap(getDrawable());
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || contentWidth <= 0 || contentHeight <= 0) {
            return;
        }

        // Example: a 200x100 content area gives diameter 100, centered at (paddingLeft+100,
        // paddingTop+50).
        float diameter = Math.min(contentWidth, contentHeight);
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;

        // 缩放到铺满圆的外接正方形, 居中
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        // Example: a 400x200 bitmap with diameter 100 gives scale max(0.25, 0.5) = 0.5, i.e.
        // 200x100. The height fills the circle and the width is cropped.
        shaderMatrix.setScale(scale, scale);
        // The translation is applied after scaling so the scaled bitmap's center lands on (cx,
        // cy); in the example x shifts by cx-100 and y by cy-50.
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
                cy - bitmap.getHeight() * scale / 2f);

        // The cover scale keeps the circle inside the bitmap, so CLAMP's edge-pixel repeat is
        // never visible.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, diameter / 2f, bitmapPaint);
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            // 纯色等无固有尺寸的 Drawable 按视图大小绘制
            width = Math.max(getWidth(), 1);
            height = Math.max(getHeight(), 1);
        }
        // Non-bitmap drawables are rendered into a new ARGB_8888 bitmap on every draw.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
