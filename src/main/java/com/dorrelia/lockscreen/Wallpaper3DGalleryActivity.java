/*
 * Wallpaper picker: a FlowGallery of wallpapers fed by ReflectionAdapter above a live
 * ParticleRenderer preview. The Set button is drawn once into a bitmap with a mirrored, fading
 * reflection. That image takes the button's place as the tappable control, and the real button is
 * hidden. Clicking it or a gallery item applies the selected index. Applying broadcasts a
 * wallpaper update, clears ThemeManager's dynamic theme, stores the index and locks the screen.
 * The preview animates only between onResume and onPause.
 */
package com.dorrelia.lockscreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltatec.common.PrefUtils;
import com.peltatec.lockscreenbase.ThemeManager;
import com.peltatec.playcommon.lwp.WallpaperImageView;
import com.peltatec.playcommon.lwp.LiveTheme;
import com.peltatec.uilib.BaseActivity;
import com.dorrelia.lockscreen.livewallpaper.ParticleRenderer;

public class Wallpaper3DGalleryActivity extends BaseActivity {
    private WallpaperImageView previewView;
    private FlowGallery gallery;
    private ReflectionAdapter galleryAdapter;
    private TextView setButton;
    private ImageView shadowButton;

    private LiveTheme liveTheme;

    /**
     * Gallery position, updated on selection or click and stored by setWallpaper.
     */
    private int selectedIndex = 0;

    /**
     * Returns a new bitmap of the image, a transparent gap and a flipped, fading copy of its lower
     * part. For example, a 200x100 image with percent 1 and gap 10 gives reflectionHeight 100 and
     * a 200x210 result.
     */
    private Bitmap addReflection(Bitmap originalImage, float reflectionPercent, int gap) {
        final float reflectionGap = gap;
        int imageWidth = originalImage.getWidth();
        int imageHeight = originalImage.getHeight();
        int reflectionHeight = (int) (originalImage.getHeight() * reflectionPercent);

        Bitmap bitmapWithReflection = Bitmap.createBitmap(imageWidth, imageHeight + reflectionHeight
                + (int) reflectionGap, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(originalImage, 0, 0, null);

        Paint defaultPaint = new Paint();
        // Alpha 0 drawn over the new transparent bitmap changes nothing, so the gap stays
        // transparent.
        defaultPaint.setARGB(0, 255, 255, 255);
        canvas.drawRect(0, imageHeight, imageWidth, imageHeight + reflectionGap, defaultPaint);

        Matrix matrix = new Matrix();
        // A y scale of -1 flips the rows vertically.
        matrix.preScale(1, -1);

        // Takes the bottom reflectionHeight rows, flipped; with percent 1 this is the whole image.
        Bitmap reflectionImage = Bitmap
                .createBitmap(originalImage, 0, imageHeight - reflectionHeight, imageWidth, reflectionHeight, matrix,
                        false);

        canvas.drawBitmap(reflectionImage, 0, imageHeight + reflectionGap, null);

        Paint shaderPaint = new Paint();
        shaderPaint.setShader(new LinearGradient(0, imageHeight, 0, imageHeight + reflectionHeight + reflectionGap,
                0x70ffffff,
                0x00ffffff, Shader.TileMode.CLAMP));
        // DST_IN keeps the pixels already drawn and scales their alpha by the gradient, from 0x70
        // down to 0, so the reflection fades without being painted white.
        shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, imageHeight, imageWidth, bitmapWithReflection.getHeight() + reflectionGap, shaderPaint);

        // The input is recycled, so callers must not use it after this call.
        originalImage.recycle();
        return bitmapWithReflection;
    }

    private void setWallpaper() {
        sendBroadcast(new Intent("com.action.update_live_wallpaper"));

        // Clearing it leaves ThemeActivity's rate dialog with no current theme, so that dialog
        // shows nothing until a theme is set again.
        ThemeManager.getInstance(LockApplication.getAppContext()).clearDynamicTheme();
        PrefUtils.putInt(R.string.pref_key_wp_index_i, selectedIndex);
        Toast.makeText(this, "Set Success!", Toast.LENGTH_SHORT).show();
        LockService.lockScreen(this);
    }

    @Override
    protected void initViews() {
        gallery = findView(R.id.gallery_flow);
        setButton = findView(R.id.btn_set_wallpaper);
        shadowButton = findView(R.id.btn_set_wallpaper_shadow);
        previewView = findView(R.id.wallpaper_preview);
    }

    @Override
    protected void initData() {
        galleryAdapter = new ReflectionAdapter(this);
        galleryAdapter.buildReflections();

        gallery.setAdapter(galleryAdapter);

        // onCreate runs before any layout pass, so the button is measured at its natural size and
        // laid out by hand; otherwise getWidth and getHeight would still be 0.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        setButton.measure(spec, spec);
        setButton.layout(0, 0, setButton.getMeasuredWidth(), setButton.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(setButton.getWidth(), setButton.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        setButton.draw(canvas);
        // With percent 1 and gap 10, a 300x80 button image becomes 300x170.
        shadowButton.setImageBitmap(addReflection(bitmap, 1f, 10));
        setButton.setVisibility(View.GONE);

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Given the screen size; the cast is needed because the field has type LiveTheme.
        liveTheme = new ParticleRenderer(width, height);
        ((ParticleRenderer) liveTheme).initRandom();

        previewView.setLiveTheme(liveTheme);
    }

    @Override
    protected void initListeners() {
        findView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wallpaper3DGalleryActivity.this.finish();
            }
        });

        shadowButton.setOnTouchListener(new View.OnTouchListener() {
            int originalWidth = 0;
            int originalHeight = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press feedback: a 300x170 image shrinks to 291x164 on down (0.97 times each
                // side, truncated).
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        originalWidth = shadowButton.getMeasuredWidth();
                        originalHeight = shadowButton.getMeasuredHeight();

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shadowButton.getLayoutParams();
                        params.width = (int) (originalWidth * 0.97f);
                        params.height = (int) (originalHeight * 0.97f);
                        shadowButton.setLayoutParams(params);
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Moving the finger keeps the shrunk size.
                        break;

                    // Up, cancel and any other action restore the sizes recorded on down.
                    default:
                        RelativeLayout.LayoutParams restoredParams = (RelativeLayout.LayoutParams) shadowButton.getLayoutParams();
                        restoredParams.width = originalWidth;
                        restoredParams.height = originalHeight;
                        shadowButton.setLayoutParams(restoredParams);
                        break;
                }

                // Returning false lets the click listener still receive the tap and call
                // setWallpaper.
                return false;
            }
        });
        shadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWallpaper();
            }
        });
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selection only records the position; nothing is applied until a click.
                selectedIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // Tapping an item both selects it and applies it immediately.
                setWallpaper();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_3dgallery);

        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with startAnimating in onResume, which also runs after onCreate, so the preview
        // animates only while the screen is in the foreground.
        previewView.stopAndClear();
    }

    @Override
    protected void onResume() {
        super.onResume();

        previewView.startAnimating();
    }
}
