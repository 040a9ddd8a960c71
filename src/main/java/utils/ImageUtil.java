/*
 * Runs the picture flow for BActivity screens. A bottom dialog offers the camera or the gallery,
 * and the activity gets the outcome in onActivityResult under the fixed request codes. Crop
 * intents are started on a chosen file, and the save methods shrink a decoded picture to a size
 * limit before writing it. The class keeps no state of its own; the camera and every crop always
 * write the same two Inf paths, so each new picture replaces the last.
 */
package utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BFragment;
import com.evdevex.btc.core.BPresenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import utils.ui.view.DialogWithOutView;

/**
 * 图片工具：拍照、相册、裁剪、压缩保存
 * Request codes: 256 camera (to Inf.cameraPath), 257 gallery, 258 free crop, 262 credentials crop,
 * 261 square crop; every crop writes Inf.picCropPath.
 */
public class ImageUtil {

    /**
     * volatile lets the unlocked null check in getInstance see only a fully built instance; the
     * second check inside the lock stops two threads from both creating one.
     */
    private static volatile ImageUtil mImageUtil;

    public static ImageUtil getInstance() {
        if (mImageUtil == null) {
            synchronized (ImageUtil.class) {
                if (mImageUtil == null) {
                    mImageUtil = new ImageUtil();
                }
            }
        }
        return mImageUtil;
    }

    /** 选择拍照或相册 */
    public void showChooseDialog(final BActivity activity) {
        // The dialog is laid out as a full-width transparent sheet at the bottom; each button
        // dismisses it before acting.
        final DialogWithOutView dialog = new DialogWithOutView(activity, R.style.CustomDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_uiot_choose_pic, null);
        view.findViewById(R.id.tv_uiot_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                takePicWithCamera(activity);
            }
        });
        view.findViewById(R.id.tv_uiot_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Gallery pick: the result intent's data is a uri, which getRealFilePath can turn
                // into a path.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, 257);
            }
        });
        view.findViewById(R.id.tv_uiot_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.setBgTransparent();
        dialog.setGravityBottom();
        dialog.setWidthMatch();
        dialog.show();
    }

    /**
     * 拍照到 Inf.cameraPath (code 256). Without the camera permission the "CameraPermission" tips
     * dialog is shown instead, answered by the presenter of the shown step fragment when the
     * activity's own presenter answers no dialogs (RegisterActivity), else by the activity's.
     */
    public void takePicWithCamera(BActivity activity) {
        // Without camera permission this call only shows a tips dialog and returns; nothing here
        // retries the capture.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            BPresenter presenter = activity.mBPresenter;
            try {
                // getMethod finds the public onTipsDialogSelected. If its declaring class is
                // BPresenter itself, the activity's presenter hasn't overridden it, so a visible
                // BFragment's presenter is used instead; with several visible ones, the last in
                // the list wins.
                if (presenter == null || presenter.getClass().getMethod("onTipsDialogSelected", int.class, String.class, Object.class).getDeclaringClass() == BPresenter.class) {
                    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                        if (f instanceof BFragment && f.isVisible() && ((BFragment) f).mBPresenter != null) presenter = ((BFragment) f).mBPresenter;
                    }
                }
            } catch (NoSuchMethodException e) {
                // Reached only if BPresenter has no public onTipsDialogSelected(int, String,
                // Object); the activity's presenter then stays chosen.
                e.printStackTrace();
            }
            if (presenter != null) {
                // "CameraPermission" is passed as the dialog's tag; with no presenter at all,
                // nothing is shown.
                presenter.showTipsDialog("", activity.getString(R.string.requestCameraPermission), 2, false, "", "CameraPermission", "");
            }
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full picture to Inf.cameraPath, whose folder is
        // made first, so the caller reads that file for code 256.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(prepareFile(Inf.cameraPath)));
        activity.startActivityForResult(intent, 256);
    }

    /** 自由裁剪 (258) */
    public void cropImgFree(BActivity activity, String path) {
        // A zero aspect makes crop skip the ratio and size extras, so the user can pick any shape.
        crop(activity, path, 0, 0, 0, 0, 258);
    }

    /** 证件裁剪，8:5 like an ID card (262) */
    public void cropImgCredentials(BActivity activity, String path) {
        crop(activity, path, 8, 5, 856, 535, 262);
    }

    /** 方形裁剪，头像 (261) */
    public void cropImgSquare(BActivity activity, String path) {
        crop(activity, path, 1, 1, 300, 300, 261);
    }

    /**
     * Builds the crop intent. An aspectX above 0 fixes the ratio and the output size; return-data
     * false has the result written as JPEG to Inf.picCropPath rather than returned in the intent.
     * The requestCode tells onActivityResult which crop finished.
     */
    private void crop(BActivity activity, String path, int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        if (aspectX > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // All crops share this one output file, so each replaces the previous one, and a cached
        // load of that path could show an old picture.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(prepareFile(Inf.picCropPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Makes the parent folders so the camera or cropper can write the file; creating the file
     * itself is left to them.
     */
    private File prepareFile(String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return file;
    }

    /** The file path behind a file:// or content:// uri, or null. */
    public String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Asks the provider for the DATA column of the first row; path stays null if the uri
            // has no row or no such column.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // getColumnIndex gives -1 when the provider doesn't return the column.
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Decodes src (scaled down to at most 1280 px a side), saves it as JPEG dir/name under
     * maxKb kilobytes and returns the saved path, or null on failure.
     */
    public String savePicfileWithMaxSize(String src, String name, String dir, int maxKb) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int sample = 1;
        // Doubles the sample until the longer side fits 1280. A 4000x3000 photo goes 4000 > 1280,
        // then 2000 > 1280, then 1000, so sample is 4 and the bitmap is 1000x750. If src can't be
        // read the sizes are -1, sample stays 1 and the decode below returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return null;
        }
        String path = saveBitmapWithMaxSize(bitmap, name, dir, maxKb);
        // This method owns the decoded bitmap, so it frees it once the JPEG bytes are written;
        // saveBitmapWithMaxSize never recycles its input.
        bitmap.recycle();
        return path;
    }

    /**
     * Saves bitmap as JPEG dir/name, lowering the quality and then the size until it is under
     * maxKb kilobytes; returns the saved path, or null on failure. The bitmap is not recycled.
     */
    public String saveBitmapWithMaxSize(Bitmap bitmap, String name, String dir, int maxKb) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap current = bitmap;
        int quality = 90;
        current.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps 90, 80 … 30. Once at 30, each round shrinks the picture to 4/5 per side
        // (1000x750 to 800x600 to 640x480) until a side reaches 100 or less. The last result is
        // then saved even if it is still over maxKb.
        while (out.size() > maxKb * 1024) {
            if (quality > 30) {
                quality -= 10;
            } else if (current.getWidth() > 100 && current.getHeight() > 100) {
                Bitmap smaller = Bitmap.createScaledBitmap(current, current.getWidth() * 4 / 5,
                        current.getHeight() * 4 / 5, true);
                // Only intermediate copies made here are recycled; the caller's bitmap stays
                // usable.
                if (current != bitmap) {
                    current.recycle();
                }
                current = smaller;
            } else {
                break;
            }
            out.reset();
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (current != bitmap) {
            current.recycle();
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, name);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Writes the bytes from the last compress, so the saved file is exactly the size that
            // was checked.
            out.writeTo(fos);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An asset image decoded near the screen size and cut to exactly width x height (centre crop),
     * or null.
     */
    public Bitmap getImageThumbnailFromAssetForMatchScreen(BActivity activity, String assetPath, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = activity.getAssets().open(assetPath);
            // Bounds-only decode; the stream is then reopened because this pass has consumed it.
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Finds the largest power of two that keeps both sides at least the target. For a
            // 2160x3840 asset and a 1080x1920 target, sample 2 gives 1080x1920; 4 would give 540
            // wide, so it stops at 2.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = activity.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            // OPTIONS_RECYCLE_INPUT frees the intermediate decoded bitmap, leaving only the
            // returned one.
            return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A bitmap of what the view draws now, or null before it has a size. */
    public Bitmap getBitmapFormView(View view) {
        // Before layout the size is 0, and createBitmap would throw for a zero side.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 keeps the view's transparent parts; draw paints the view and its children onto
        // the bitmap as they are now.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
