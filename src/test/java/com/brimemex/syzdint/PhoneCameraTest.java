/*
 * Tests the activity's photo and video capture paths, from camera and gallery, on real files. Each
 * test starts a request and checks the intent the activity launched. It then supplies what the
 * camera or gallery would have produced (a file in the temporary folder, a registered stream, or
 * MediaProvider rows) and delivers the result. Native graphics mode makes bitmaps encode and
 * decode for real, so the sizes of written images are true. Outcomes are checked on disk and in
 * the last Unity message, built from the given object and method and a text naming the result.
 */
package com.brimemex.syzdint;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessMemoryShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneCameraTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;
    private String dir;

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        activity = MainActivityTest.start(4096);
        // The trailing slash matters: the activity appends file names to dir directly, as the
        // expected paths show.
        dir = folder.getRoot().getAbsolutePath() + "/";
    }

    /**
     * Encodes a blank ARGB bitmap at quality 90, giving real image bytes of the given size.
     */
    private static byte[] image(int width, int height, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    @Test
    public void cameraPhotoIsScaledWrittenAndReported() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Camera mode; the permission is granted first, so the capture starts without a request.
        activity.TakePicture(dir, "a", true, 0, 125000, "OnPhoto", "Photo", "Log");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(PhoneCamera.CodeTakePicture, started.requestCode);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output goes through the app's file provider as a content URI whose path is root
        // followed by the absolute temp path.
        assertEquals("content://com.brimemex.syzdint.myProvider/root" + dir + "a_temp.jpg", output.toString());

        // The capture is written where the camera would put it, and the result is OK with no data.
        write(new File(dir + "a_temp.jpg"), image(1000, 500, Bitmap.CompressFormat.JPEG));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);

        Bitmap written = BitmapFactory.decodeFile(dir + "a.jpg");
        // The 1000x500 capture is written as a 512x256 JPEG, keeping its 2:1 shape, and the temp
        // file is deleted.
        assertEquals(512, written.getWidth());
        assertEquals(256, written.getHeight());
        assertFalse(new File(dir + "a_temp.jpg").exists());
        assertEquals("Photo.OnPhoto:a", MainActivityTest.last());
    }

    @Test
    public void withoutCameraPermissionItAsksThenRelaunches() {
        activity.TakePicture(dir, "a", true, 0, 125000, "OnPhoto", "Photo", "Log");
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PhoneCamera.CodeCameraPermission, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // Only the results array says granted, and the permission itself was never granted, so the
        // relaunch follows the reported result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(PhoneCamera.CodeTakePicture, started.requestCode);
    }

    @Test
    public void galleryIconPickIsWrittenAndACancelSendsNothing() {
        // Gallery mode with type 1 picks an image under CodeTakeIcon.
        activity.TakePicture(dir, "icon", false, 1, 1000000, "OnPhoto", "Photo", "Log");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        assertEquals(PhoneCamera.CodeTakeIcon, started.requestCode);

        // A cancelled pick writes and sends nothing.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(UnityPlayer.messages.isEmpty());

        Uri picked = Uri.parse("content://media/external/images/media/5");
        // The picked URI serves a 300x200 PNG, written as icon.jpg at its own width of 300.
        shadowOf(activity.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(image(300, 200, Bitmap.CompressFormat.PNG)));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap written = BitmapFactory.decodeFile(dir + "icon.jpg");
        assertEquals(300, written.getWidth());
        assertEquals("Photo.OnPhoto:icon", MainActivityTest.last());
    }

    @Test
    public void cameraVideoGetsItsLimitsAndAThumbnail() {
        // The last three arguments become the capture's quality, size limit in bytes and duration
        // limit in seconds, as the intent extras show.
        activity.TakeVideo(dir, "v", true, "OnVideo", "Video", "Log", 1, 5000000, 30);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.intent.getAction());
        assertEquals(1, started.intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
        assertEquals(5000000L, started.intent.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, -1));
        assertEquals(30, started.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, -1));
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.brimemex.syzdint.myProvider/root" + dir + "v.mp4", output.toString());

        // The retriever shadow holds a 1920x1080 frame at time 1 for the output path, and the
        // thumbnail is taken from it.
        ShadowMediaMetadataRetriever.addFrame(dir + "v.mp4", 1, Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        Bitmap thumbnail = BitmapFactory.decodeFile(dir + "v.mp4.png");
        // The thumbnail's shorter side becomes 256: 1080 scales to 256, and 1920 to 1920*256/1080
        // = 455.1, truncated to 455.
        assertEquals(455, thumbnail.getWidth());
        assertEquals(256, thumbnail.getHeight());
        // A video result is prefixed 1 on success and 0 when the file is refused, followed by the
        // file name with its extension.
        assertEquals("Video.OnVideo:1v.mp4", MainActivityTest.last());
    }

    /** The media store's answer to the DATA column of a picked video (none for video 3), and its file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set by the test before any query; every URI opens this same file.
         */
        static File clip;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            // Only the last path segment matters: any id but 3 gets one row naming clip<id>.3gp,
            // and id 3 gets an empty cursor.
            if (!uri.getLastPathSegment().equals("3")) {
                cursor.addRow(new Object[]{"/storage/emulated/0/DCIM/clip" + uri.getLastPathSegment() + ".3gp"});
            }
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(clip, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void galleryVideoIsCopiedWithItsExtensionUnlessTooLarge() throws IOException {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        byte[] clip = new byte[]{1, 2, 3, 4, 5, 6, 7, 8};
        MediaProvider.clip = folder.newFile("clip");
        write(MediaProvider.clip, clip);
        // The limit of 8 bytes equals the clip size, so the copy is kept.
        activity.TakeVideo(dir, "v", false, "OnVideo", "Video", "Log", 0, 8, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, started.intent.getData());
        assertEquals("video/*", started.intent.getType());

        Uri picked = Uri.parse("content://media/external/video/media/1");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(clip));
        ShadowMediaMetadataRetriever.addFrame(dir + "v.3gp", 1, Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888));
        // The copy takes its extension from the DATA path, giving v.3gp; the 240x320 frame gives a
        // thumbnail 256 wide, its shorter side scaled up.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(clip, java.nio.file.Files.readAllBytes(new File(dir + "v.3gp").toPath()));
        assertEquals(256, BitmapFactory.decodeFile(dir + "v.3gp.png").getWidth());
        assertEquals("Video.OnVideo:1v.3gp", MainActivityTest.last());

        // A limit of 7 is one byte short of the clip.
        activity.TakeVideo(dir, "w", false, "OnVideo", "Video", "Log", 0, 7, 0);
        Uri large = Uri.parse("content://media/external/video/media/2");
        // A stream that has only part of the clip ready at first, as a provider's pipe has.
        shadowOf(activity.getContentResolver()).registerInputStream(large, new SequenceInputStream(
                new ByteArrayInputStream(clip, 0, 4), new ByteArrayInputStream(clip, 4, 4)));
        // The clip arrives in two 4-byte reads, and it is still refused, so the size check counts
        // past the first read. Nothing is written, and the result reports 0 with the .3gp name.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(large));
        assertFalse(new File(dir + "w.3gp").exists());
        assertEquals("Video.OnVideo:0w.3gp", MainActivityTest.last());

        activity.TakeVideo(dir, "x", false, "OnVideo", "Video", "Log", 0, 8, 0);
        // Video 3 has no DATA row, so the extension falls back to .mp4.
        Uri unnamed = Uri.parse("content://media/external/video/media/3");
        shadowOf(activity.getContentResolver()).registerInputStream(unnamed, new ByteArrayInputStream(clip));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(unnamed));
        assertArrayEquals(clip, java.nio.file.Files.readAllBytes(new File(dir + "x.mp4").toPath()));
        assertEquals("Video.OnVideo:1x.mp4", MainActivityTest.last());
    }
}
