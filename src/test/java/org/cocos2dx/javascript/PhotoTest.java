/*
 * Robolectric tests of the album, camera, crop and screenshot flows that save pictures into the
 * app's files directory. Each test starts the game and calls a static entry on AppActivity, then
 * takes the intent the activity started. It writes the picture the outside app would have produced
 * and hands back a result. A fake media store is registered before each test so that content Uris
 * resolve to a chosen file, and native graphics mode makes bitmaps really encode and decode so
 * saved sizes can be checked.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/** The test plays the album, camera and crop apps by answering the intents that the app starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    /** The phone's media store: every uri stands for the one picture at path; a new row on insert. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The file that every DATA query returns. Tests set it before a content Uri is resolved;
         * it is static because Robolectric creates the provider instance itself.
         */
        static String path;

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection. A row is added only when the first column
            // asked for is DATA, so any other query gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (MediaStore.MediaColumns.DATA.equals(projection[0])) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }
        /**
         * Every insert reports row 1 under the given Uri, which is enough for a caller that only
         * needs a Uri back.
         */
        public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static File writePicture(File file, int width, int height) throws IOException {
        // mkdirs lets tests write into DCIM or other folders that do not yet exist in the test
        // storage.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB bitmap of the requested size, saved as JPEG; only its dimensions matter
            // to the checks.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private static File saved(String name) {
        // The application's files directory, where the app keeps its icons and screenshots.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    @Test
    public void albumPictureZeroIsCroppedIntoMyIcon() throws IOException {
        AppActivity activity = Game.start().get();
        ShadowActivity app = shadowOf(activity);
        // A 300 by 200 picture that is not square, so the 240 by 240 crop result cannot be
        // mistaken for it.
        File picked = writePicture(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"), 300, 200);

        AppActivity.OpenAlbum(0);
        Intent pick = app.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album answers with a file: Uri pointing at the picture.
        app.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // For index 0, the pick is followed by a crop request instead of a direct save.
        Intent crop = app.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra("output");
        // The crop app's work is played by writing a 240-square picture to the output Uri the
        // request named. The width check below shows that this file, not the 300-wide original,
        // became MyIcon.png.
        writePicture(new File(output.getPath()), 240, 240);
        app.receiveResult(crop, Activity.RESULT_OK, new Intent());

        assertEquals(240, BitmapFactory.decodeFile(saved("MyIcon.png").getPath()).getWidth());
    }

    @Test
    public void albumPictureTwoIsSavedAsMyIcon2() throws IOException {
        AppActivity activity = Game.start().get();
        // A 1600 by 900 picture stands behind a content Uri; the fake media store returns its
        // path.
        MediaStoreProvider.path = writePicture(new File(Environment.getExternalStorageDirectory(), "DCIM/b.jpg"), 1600, 900).getPath();

        AppActivity.OpenAlbum(2);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Any id works here, since the fake provider answers every Uri with the same path.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        Bitmap icon = BitmapFactory.decodeFile(saved("MyIcon_2.jpg").getPath());
        // Index 2 saves without a crop step, and the saved copy must not keep the source size:
        // 1600 by 900 goes in, 1024 by 720 is expected out.
        assertEquals(1024, icon.getWidth());
        assertEquals(720, icon.getHeight());
    }

    @Test
    public void cameraPictureOneIsSavedOnlyWhenTaken() throws IOException {
        AppActivity activity = Game.start().get();
        ShadowActivity app = shadowOf(activity);

        AppActivity.OpenCamera(1);
        Intent capture = app.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes to the file named in EXTRA_OUTPUT, so the test writes a 640 by 480
        // picture there before answering.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()), 640, 480);
        // A cancelled capture must leave no MyIcon_1.jpg, even though the output file already
        // exists.
        app.receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertFalse(saved("MyIcon_1.jpg").exists());

        // Answering again with RESULT_OK for the same request copies that file. The width of 640
        // shows the copy is the camera's picture.
        app.receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(640, BitmapFactory.decodeFile(saved("MyIcon_1.jpg").getPath()).getWidth());
    }

    @Test
    public void screenshotGoesToTheGalleryAfterThePermission() throws IOException {
        AppActivity activity = Game.start().get();
        // The screenshot must already exist under this name before SaveScreenShotImage runs.
        writePicture(saved("ScreenShot.jpg"), 800, 600);

        // Without WRITE_EXTERNAL_STORAGE, the call asks for it but already makes ScreenShot1.jpg
        // in the files directory. The gallery copy waits for the answer.
        AppActivity.SaveScreenShotImage();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertTrue(saved("ScreenShot1.jpg").exists());
        File gallery = new File(Environment.getExternalStorageDirectory(), "ScreenPic");
        // Before the grant the gallery folder may be missing or empty; both count as nothing
        // saved.
        assertFalse(gallery.exists() && gallery.list().length > 0);

        // Granting through the same request code writes exactly one copy into ScreenPic and tells
        // the scripts its path.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        File[] copies = gallery.listFiles();
        assertEquals(1, copies.length);
        assertEquals(Collections.singletonList("saveImgSuccess(\"" + copies[0].getPath() + "\")"), Game.scriptLines());
    }

    @Test
    public void screenshotWithThePermissionIsSavedAtOnce() throws IOException {
        AppActivity activity = Game.start().get();
        // With the permission held beforehand, no request is made, and the copy and the script
        // call happen within SaveScreenShotImage itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        writePicture(saved("ScreenShot.jpg"), 800, 600);

        AppActivity.SaveScreenShotImage();
        File[] copies = new File(Environment.getExternalStorageDirectory(), "ScreenPic").listFiles();
        assertEquals(1, copies.length);
        assertEquals(Collections.singletonList("saveImgSuccess(\"" + copies[0].getPath() + "\")"), Game.scriptLines());
        assertTrue(saved("ScreenShot1.jpg").exists());
    }
}
