/*
 * Runs an avatar pick for a support Fragment. intentToCapture or intentToGallery starts an
 * activity for result, and the fragment forwards its onActivityResult to handleActivityResult.
 * That method sends the image to the system crop action and then hands the final file to the
 * CropImageCallback. All images pass through fixed-name files in one cache directory, shared with
 * the camera and cropper apps through FileProvider content URIs. Because the names are fixed, a
 * later flow overwrites the files of an earlier one.
 */
package com.android.wxf.sanjian.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 头像选择：拍照或从图库选图，再裁剪成正方形
 */
public class AvatarUtils {
    /**
     * These are the request codes handleActivityResult recognizes; the owning fragment must not
     * use them for other requests.
     */
    private static final int REQUEST_CAPTURE = 1201;
    private static final int REQUEST_GALLERY = 1202;
    private static final int REQUEST_CROP = 1203;
    /**
     * Crop output edge in pixels, used for both outputX and outputY.
     */
    private static final int CROP_SIZE = 300;

    private Fragment mFragment;
    private CropImageCallback mCropImageCallback;
    /**
     * Main-looper handler that deliver posts to, so the callback always runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public AvatarUtils(Fragment fragment) {
        mFragment = fragment;
    }

    public void setCropImageCallback(CropImageCallback callback) {
        mCropImageCallback = callback;
    }

    /**
     * Starts the camera, which writes the photo to a fixed file in the cache dir. The fixed name
     * lets the result be found again even if this object was recreated meanwhile.
     */
    public void intentToCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without a camera app the intent cannot start, so the user gets a toast instead.
        if (intent.resolveActivity(getContext().getPackageManager()) == null) {
            ToastUtil.show(getContext(), "未找到相机");
            return;
        }
        File file = getCaptureFile();
        // Removing the old photo means the file exists after RESULT_OK only if the camera wrote a
        // new one.
        if (file.exists()) {
            file.delete();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(file));
        // The camera app needs write access to the content URI passed as EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mFragment.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    public void intentToGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mFragment.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Handles the camera, gallery and crop results; other request codes are ignored. A taken or
     * picked image goes to the cropper; when no cropper is installed the image itself is handed to
     * the callback.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed steps end the flow quietly, and no callback fires.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAPTURE:
                File captureFile = getCaptureFile();
                if (captureFile.exists()) {
                    startCrop(uriOf(captureFile), captureFile);
                }
                break;
            case REQUEST_GALLERY:
                if (data == null || data.getData() == null) {
                    return;
                }
                // The pick is copied so that an uncropped fallback file exists; the crop itself
                // still reads the original picked URI.
                File pickFile = copyToCache(data.getData());
                if (pickFile != null) {
                    startCrop(data.getData(), pickFile);
                }
                break;
            case REQUEST_CROP:
                File cropFile = getCropFile();
                // The crop file was deleted before cropping, so a nonempty file shows that the
                // cropper wrote this result.
                if (cropFile.exists() && cropFile.length() > 0) {
                    // data is the cropper's result intent, handed on unchanged.
                    deliver(cropFile, data);
                }
                break;
        }
    }

    private void startCrop(Uri uri, File fallback) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // These extras ask the cropper for a square 1:1 crop scaled to 300 by 300 and saved as
        // JPEG to EXTRA_OUTPUT, instead of a bitmap returned inside the result.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // When no app handles the crop action, the uncropped file goes to the callback with null
        // data.
        if (intent.resolveActivity(getContext().getPackageManager()) == null) {
            deliver(fallback, null);
            return;
        }
        File cropFile = getCropFile();
        if (cropFile.exists()) {
            cropFile.delete();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(cropFile));
        mFragment.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Posted rather than called directly: the caller may set the callback right after
     * handleActivityResult returns.
     */
    private void deliver(final File file, final Intent data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCropImageCallback != null) {
                    mCropImageCallback.onCropImage(file, data);
                }
            }
        });
    }

    /**
     * Streams the picked image into avatar_pick.jpg, overwriting any earlier pick. It returns null
     * when the resolver yields no stream or a read or write fails, and closes whichever streams
     * were opened.
     */
    private File copyToCache(Uri uri) {
        File file = new File(getDir(), "avatar_pick.jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContext().getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // Opened only after the null check, so a missing stream creates no new file.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** A content URI from the app's FileProvider: other apps may not be handed file:// URIs. */
    private Uri uriOf(File file) {
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths, so both directories getDir can return must be covered.
        return FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
    }

    private File getCaptureFile() {
        return new File(getDir(), "avatar_capture.jpg");
    }

    private File getCropFile() {
        return new File(getDir(), "avatar_crop.jpg");
    }

    /**
     * The external cache dir, so the camera and cropper apps can write there; the internal cache
     * when no external storage is mounted.
     */
    private File getDir() {
        File dir = getContext().getExternalCacheDir();
        if (dir == null) {
            dir = getContext().getCacheDir();
        }
        return dir;
    }

    private Context getContext() {
        // getActivity is null while the fragment is detached, so every step that needs a context
        // requires an attached fragment.
        return mFragment.getActivity();
    }

    public interface CropImageCallback {
        /**
         * file is the cropped image, or the uncropped capture or copied pick when no cropper
         * exists; in that case data is null.
         */
        void onCropImage(File file, Intent data);
    }
}
