package com.dorrelia.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gallery adapter with one prebuilt ImageView per LockScreenUtils.wallpaperIds entry. Each shows
 * the wallpaper scaled to 200dp high with a fading mirror below it.
 */
public class ReflectionAdapter extends BaseAdapter {

    private Context mContext;
    private ImageView[] mImages;
    public List<Map<String, Object>> data;

    public ReflectionAdapter(Context context) {
        this.mContext = context;
        data = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < LockScreenUtils.wallpaperIds.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", LockScreenUtils.wallpaperIds[i]);
            data.add(map);
        }

        // Slots stay null until buildReflections fills them, and getView returns them as they are,
        // so it must run before the gallery asks for views.
        mImages = new ImageView[data.size()];
    }

    public boolean buildReflections() {
        int i = 0;
        // make the image 200dp high
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int targetHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
                dm);
        for (Map<String, Object> pic : data) {
            Integer id = (Integer) pic.get("image");
            Bitmap originalImage = BitmapFactory
                    .decodeResource(mContext.getResources(), id.intValue());
            int width = originalImage.getWidth();
            int height = originalImage.getHeight();
            // Example: 200dp at density 2 is 400 px, so a 800x1200 image gets ratio 1/3 and is
            // resized to about 267x400.
            float scale = (float) targetHeight / (float) height;

            Matrix matrix = new Matrix();
            // resize the bit map
            matrix.postScale(scale, scale);

            // we create a bitmap from the original bitmap, but with the specified
            // matrix transformation (scale only)
            Bitmap resizedBitmap = Bitmap.createBitmap(originalImage, 0, 0,
                    originalImage.getWidth(), originalImage.getHeight(), matrix, true);

            // width and height were read before this, since the original must not be used once
            // recycled.
            originalImage.recycle();

            int resizedWidth = resizedBitmap.getWidth();
            int resizedHeight = resizedBitmap.getHeight();

            // This will not scale but will flip on the Y axis
            Matrix matrixY = new Matrix();
            matrixY.preScale(1, -1);

            // This will create a new bitmap from the bottom half of the resized image,
            // flipped by the matrix above
            Bitmap reflectionImage = Bitmap.createBitmap(resizedBitmap, 0, resizedHeight / 2,
                    resizedWidth, resizedHeight / 2, matrixY, false);

            // The canvas is 1.5 times the resized height plus the 4 px gap: the full image on top,
            // then half its height for the reflection. For 400 px that is 604 rows.
            Bitmap bitmapWithReflection = Bitmap.createBitmap(resizedWidth,
                    (resizedHeight + resizedHeight / 2 + 4), Bitmap.Config.ARGB_8888);

            // create the canvas to draw to
            Canvas canvasReflections = new Canvas(bitmapWithReflection);
            // draw in the original image the new canvas
            canvasReflections.drawBitmap(resizedBitmap, 0, 0, null);

            // draw a 4px gap between the image and its reflection
            canvasReflections.drawRect(0, resizedHeight, resizedWidth, resizedHeight + 4, new Paint());
            // draw in the reflection
            canvasReflections.drawBitmap(reflectionImage, 0, resizedHeight + 4, null);

            Paint shaderPaint = new Paint();

            // linear gradient is mixed with TileMode.CLAMP this prevents the
            // mirror / repeating filters
            shaderPaint.setShader(new LinearGradient(0, resizedBitmap.getHeight(), 0,
                    bitmapWithReflection.getHeight() + 4, 0x70ffffff, 0x00ffffff,
                    Shader.TileMode.CLAMP));
            // makes sure the color is properly mixed
            shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // Draw a rectangle using the gradient
            canvasReflections.drawRect(0, resizedHeight, resizedWidth, bitmapWithReflection.getHeight() + 4,
                    shaderPaint);

            ImageView imageView = new ImageView(mContext);
            imageView.setImageBitmap(bitmapWithReflection);
            // Layout width is the original width times the ratio, which matches resizedWidth up to
            // rounding.
            imageView.setLayoutParams(new Gallery.LayoutParams(
                    (int) (width * scale),
                    (int) (resizedHeight * 3 / 2.0 + 4.0)));
            Log.d("DEBUG", "w " + width + "; h " + height + "; w "
                    + (int) (scale * width) + "; h " + (int) (3 * resizedHeight / 2.0 + 4));
            // disable the CENTER_CROP
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            // i keeps each slot in the same order as data.
            mImages[i] = imageView;
            i++;
        }
        return true;
    }

    @Override
    public int getCount() {
        // data is public, but the count follows wallpaperIds. Entries added to data later get no
        // view and no slot.
        return LockScreenUtils.wallpaperIds.length;
    }

    @Override
    public Object getItem(int position) {
        return mImages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mImages[position];
    }

}
