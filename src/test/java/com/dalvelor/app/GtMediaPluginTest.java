/*
 * Drives each GtMedia plugin method end to end: WebLayer.call posts a Capacitor message to a
 * freshly started MainActivity and returns the JSON the web side would get back. Media key tests
 * read the key events the shadow AudioManager records. The recorte tests send a PNG bitmap as
 * Base64 and decode the returned mask. The convite and apkDownloads tests compare what the app
 * writes, to the cache or to Downloads, with the bundled APK asset. They also check what it puts
 * on the clipboard and which activity it starts.
 */
package com.dalvelor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import com.google.mlkit.common.internal.MlKitInitProvider;

import media.DownloadsProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Each GtMedia method, called through the bridge as the web layer calls it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GtMediaPluginTest {

    /**
     * The one file name used for the asset path, the cache copy, the FileProvider URI and the
     * Downloads display name.
     */
    private static final String APK = "GT-Gorila-Training.apk";

    private MainActivity activity;

    @Before
    public void start() {
        activity = WebLayer.start();
    }

    private JSONObject call(String method, JSONObject options) throws Exception {
        return WebLayer.call(activity, method, options);
    }

    /**
     * Asserts that the call failed, then returns the error message for the caller to compare.
     */
    private static String error(JSONObject answer) throws Exception {
        assertFalse(answer.getBoolean("success"));
        return answer.getJSONObject("error").getString("message");
    }

    private List<KeyEvent> keys() {
        // The shadow records every media key event dispatched through this activity's
        // AudioManager, so the count grows with each call within a test.
        return shadowOf(activity.getSystemService(AudioManager.class)).getDispatchedMediaKeyEvents();
    }

    @Test
    public void keyPressesAndReleasesTheNamedMediaKey() throws Exception {
        JSONObject answer = call("key", new JSONObject().put("k", "next"));
        assertTrue(answer.getJSONObject("data").getBoolean("ok"));
        // One call dispatches a press and a release, so there are two events.
        assertEquals(2, keys().size());
        assertEquals(KeyEvent.ACTION_DOWN, keys().get(0).getAction());
        assertEquals(KeyEvent.ACTION_UP, keys().get(1).getAction());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys().get(1).getKeyCode());
    }

    @Test
    public void keyFallsBackToPlayPauseWhenKIsMissingOrUnknown() throws Exception {
        call("key", new JSONObject());
        call("key", new JSONObject().put("k", "stop"));
        // Two calls at two events each give four, and every one of them uses the fallback key
        // code.
        assertEquals(4, keys().size());
        for (KeyEvent e : keys()) assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, e.getKeyCode());
    }

    @Test
    public void stateFollowsWhetherMusicIsPlaying() throws Exception {
        AudioManager am = activity.getSystemService(AudioManager.class);
        shadowOf(am).setIsMusicActive(true);
        assertTrue(call("state", new JSONObject()).getJSONObject("data").getBoolean("tocando"));
        shadowOf(am).setIsMusicActive(false);
        assertFalse(call("state", new JSONObject()).getJSONObject("data").getBoolean("tocando"));
    }

    /**
     * Static, so the provider setup in recorte runs only while this flag is still false.
     */
    private static boolean mlKitStarted;

    private JSONObject recorte(Bitmap bmp) throws Exception {
        // Android starts ML Kit's init provider once per process.
        if (!mlKitStarted) Robolectric.setupContentProvider(MlKitInitProvider.class, "com.dalvelor.app.mlkitinitprovider");
        mlKitStarted = true;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the plugin receives exactly the pixels that were set.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        return call("recorte", new JSONObject().put("img", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
    }

    @Test
    public void recorteMasksThePersonAtTheInputsSize() throws Exception {
        // With a white background and black pixels at (1,1) and (2,1), the segmenter d_2 marks
        // only the pixels whose colour differs from the top-left pixel. Those two pixels become
        // the person.
        Bitmap bmp = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        bmp.setPixel(1, 1, Color.BLACK);
        bmp.setPixel(2, 1, Color.BLACK);
        JSONObject data = recorte(bmp).getJSONObject("data");
        assertEquals(4, data.getInt("w"));
        assertEquals(3, data.getInt("h"));
        String url = data.getString("mask");
        assertTrue(url.startsWith("data:image/png;base64,"));
        byte[] png = Base64.decode(url.substring("data:image/png;base64,".length()), Base64.DEFAULT);
        Bitmap mask = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(4, mask.getWidth());
        assertEquals(3, mask.getHeight());
        // The corners match the top-left white pixel, so they are background and come out fully
        // transparent.
        assertEquals(0, Color.alpha(mask.getPixel(0, 0)));
        assertEquals(0, Color.alpha(mask.getPixel(3, 2)));
        // The two person pixels come out fully opaque.
        assertEquals(255, Color.alpha(mask.getPixel(1, 1)));
        assertEquals(255, Color.alpha(mask.getPixel(2, 1)));
    }

    @Test
    public void recorteRejectsAUniformImageAndOneThatDoesNotDecode() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        // A uniform image has no pixel that differs from the top-left one, so the mask is null and
        // the plugin answers "sem pessoa".
        assertEquals("sem pessoa", error(recorte(bmp)));
        // The string is well-formed Base64 that is not an image, so the failure comes from
        // decoding, with the message "imagem".
        assertEquals("imagem", error(call("recorte", new JSONObject().put("img", "bm9wZQ=="))));
    }

    private byte[] asset() throws Exception {
        try (InputStream in = activity.getAssets().open("public/convidado/" + APK)) {
            return in.readAllBytes();
        }
    }

    private String clipboard() {
        // Takes the text of the first item of the primary clip, where the plugin puts the message.
        return activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void conviteSharesTheCachedApkThroughAChooserOrStraightToWhatsApp() throws Exception {
        // At this point no com.whatsapp package is installed, so the share goes through a chooser.
        assertTrue(call("convite", new JSONObject().put("num", "5511999").put("msg", "vem"))
            .getJSONObject("data").getBoolean("ok"));
        assertArrayEquals(asset(), Files.readAllBytes(new File(activity.getCacheDir(), APK).toPath()));
        assertEquals("vem", clipboard());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The read grant must sit on the chooser Intent itself so the chosen app can open the
        // content URI.
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI comes from the fileprovider authority and the cache path, and it names the
        // copied APK.
        assertEquals("content://com.dalvelor.app.fileprovider/cache/" + APK, uri.toString());
        assertFalse(share.hasExtra("jid"));

        // Installing a package named com.whatsapp switches the plugin to a direct ACTION_SEND
        // aimed at that package.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        call("convite", new JSONObject().put("num", "5511999").put("msg", "vem"));
        share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        // The jid is the number given with "@s.whatsapp.net" appended.
        assertEquals("5511999@s.whatsapp.net", share.getStringExtra("jid"));
    }

    @Test
    public void apkDownloadsSavesASingleEntryInDownloads() throws Exception {
        // Registers the Downloads table under the "media" authority that MediaStore.Downloads URIs
        // use.
        Robolectric.setupContentProvider(DownloadsProvider.class, "media");
        // Calling twice and then finding a single row shows that a second save does not add a
        // duplicate entry.
        for (int i = 0; i < 2; i++) {
            assertTrue(call("apkDownloads", new JSONObject().put("msg", "baixe")).getJSONObject("data").getBoolean("ok"));
        }
        assertEquals("baixe", clipboard());
        Uri downloads = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        try (Cursor c = activity.getContentResolver().query(downloads, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(APK, c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            assertEquals("application/vnd.android.package-archive",
                c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            // The entry URI is the collection URI plus the row's _ID. DownloadsProvider.openFile
            // maps that id to the file holding the bytes.
            Uri entry = Uri.withAppendedPath(downloads, c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
            try (InputStream in = activity.getContentResolver().openInputStream(entry)) {
                assertArrayEquals(asset(), in.readAllBytes());
            }
        }
    }
}
