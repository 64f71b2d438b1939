/*
 * Exposes native helpers to the web app as the GtMedia plugin: media key presses and a
 * music-playing check through the system audio service, a person mask cut from a base64 image, and
 * two ways of handing over the APK bundled in the assets. The segmenter is the only shared state.
 * recorte builds it on first use and reuses it, and its result arrives in callbacks that resolve
 * or reject the call after recorte has returned. Both APK methods copy the invite text to the
 * clipboard before they share or save the file.
 */
package com.dalvelor.app;

import com.google.mlkit.vision.common.InputImage;

import T0.b_2;
import T0.d_2;
import T0.e_2;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "GtMedia")
public class GtMediaPlugin extends Plugin {

    /**
     * Mandamos um comando ao aparelho como se fosse o botão de um fone.
     */
    @PluginMethod
    public void key(PluginCall call) {
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            call.reject("sem audio");
            return;
        }
        // k goes through code(), so a missing or unknown key falls back to play/pause.
        int code = code(call.getString("k"));
        long now = SystemClock.uptimeMillis();
        // A DOWN and then an UP event with the same code and timestamp are sent, so receivers see
        // one complete press followed by its release.
        am.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        am.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        JSObject o = new JSObject();
        o.put("ok", true);
        // Resolves ok once both events are dispatched; it does not tell whether any player
        // reacted.
        call.resolve(o);
    }

    /**
     * Dizemos se há música tocando no aparelho.
     */
    @PluginMethod
    public void state(PluginCall call) {
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        JSObject o = new JSObject();
        // A missing audio service reports false instead of rejecting, so callers always get the
        // tocando field.
        o.put("tocando", am != null && am.isMusicActive());
        call.resolve(o);
    }

    /**
     * Segmentador da pessoa, criado na primeira chamada de recorte.
     */
    private d_2 segmenter;

    // Recortamos a pessoa da imagem e devolvemos a máscara como PNG em base64.
    @PluginMethod public void recorte(PluginCall call) {
        try {
            // A missing img becomes an empty string and then an empty array, which decodeByteArray
            // can't decode, so it returns null. Malformed base64 throws and reaches the outer
            // catch.
            byte[] raw = android.util.Base64.decode(call.getString("img", ""), android.util.Base64.DEFAULT);
            android.graphics.Bitmap bmp = android.graphics.BitmapFactory.decodeByteArray(raw, 0, raw.length);
            if (bmp == null) { call.reject("imagem"); return; }
            // Width and height are captured for the callback because the mask is rebuilt at the
            // input's size.
            final int w = bmp.getWidth(), h = bmp.getHeight();
            if (segmenter == null) segmenter = b_2.a(new e_2.a_2().b().a());
            segmenter.i(InputImage.fromBitmap(bmp,0))
                .addOnSuccessListener(seg -> {
                    try {
                        // A null buffer means no mask came back, and the call is rejected as
                        // finding no person.
                        java.nio.FloatBuffer buf = seg.a();
                        if (buf == null) { call.reject("sem pessoa"); return; }
                        // rewind moves the read position back to the start, so reading begins at
                        // the first pixel.
                        buf.rewind();
                        int[] px = new int[w * h];
                        // Values fill the w*h pixels in row order, and the loop stops at whichever
                        // runs out first. Any pixel left unread stays 0, which is fully
                        // transparent.
                        for (int i = 0; i < px.length && buf.hasRemaining(); i++) {
                            float v = buf.get();
                            // Each value is clamped to 0..1, scaled to 0..255, and written to
                            // alpha, red, green and blue alike. For example, 0.5 gives
                            // round(127.5)=128 and pixel 0x80808080, 1.3 clamps to 1 and gives
                            // 0xFFFFFFFF, and a negative value gives 0.
                            int a = Math.round(Math.max(0f, Math.min(1f, v)) * 255);
                            px[i] = (a << 24) | (a << 16) | (a << 8) | a;
                        }
                        android.graphics.Bitmap maskBmp = android.graphics.Bitmap.createBitmap(px, w, h,
                            android.graphics.Bitmap.Config.ARGB_8888);
                        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                        // PNG is lossless, so the quality of 100 has no effect and the alpha mask
                        // is kept exactly.
                        maskBmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, baos);
                        JSObject o = new JSObject();
                        // The mask is returned as a data URL, with NO_WRAP keeping the base64 on
                        // one line, together with the size it was built at.
                        o.put("mask", "data:image/png;base64,"
                            + android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.NO_WRAP));
                        o.put("w", w); o.put("h", h);
                        call.resolve(o);
                    } catch (Exception e) { call.reject("falhou: " + e.getMessage()); }
                })
                .addOnFailureListener(e -> call.reject("recorte: " + e.getMessage()));
        } catch (Exception e) { call.reject("falhou: " + e.getMessage()); }
    }

    // Copiamos o APK para o cache e o compartilhamos, de preferência pelo WhatsApp.
    @PluginMethod
    public void convite(PluginCall call) {
        String num  = call.getString("num", "");
        String msg  = call.getString("msg", "");
        try {
            android.content.Context ctx = getContext();
            // The asset is copied into the cache on every call, overwriting the earlier copy,
            // because FileProvider can only share a real file, not an asset.
            java.io.File apk = new java.io.File(ctx.getCacheDir(), "GT-Gorila-Training.apk");
            try (java.io.InputStream in = ctx.getAssets().open("public/convidado/GT-Gorila-Training.apk");
                     java.io.OutputStream out = new java.io.FileOutputStream(apk)) {
                    // Copies in 64 KiB chunks until read returns -1 at the end of the asset.
                    byte[] b = new byte[65536]; int n;
                    while ((n = in.read(b)) > 0) out.write(b, 0, n);
                }
            android.content.ClipboardManager cm = (android.content.ClipboardManager) ctx.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            // The message also goes to the clipboard, so it can still be pasted if the receiving
            // app drops EXTRA_TEXT.
            if (cm != null) cm.setPrimaryClip(android.content.ClipData.newPlainText("Convite GT", msg));
            // The authority is the package name plus .fileprovider. It must match a declared
            // provider whose paths cover the cache directory, otherwise getUriForFile throws and
            // the call is rejected.
            android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(
                ctx, ctx.getPackageName() + ".fileprovider", apk);
            android.content.Intent share = new android.content.Intent(android.content.Intent.ACTION_SEND);
            share.setType("application/vnd.android.package-archive");
            share.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            share.putExtra(android.content.Intent.EXTRA_TEXT, msg);
            // The URI is set as ClipData as well as EXTRA_STREAM so that the read-permission flag
            // below reaches the receiving app.
            share.setClipData(android.content.ClipData.newRawUri("GT", uri));
            share.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                 | android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!num.isEmpty()) share.putExtra("jid", num + "@s.whatsapp.net");
            boolean direct = false;
            // The two packages are tried in order. getPackageInfo throws when a package isn't
            // installed and a failed startActivity also throws, so either case moves on to the
            // next package, and the first one that starts ends the loop.
            for (String pkg : new String[]{"com.whatsapp", "com.whatsapp.w4b"}) {
                try {
                    ctx.getPackageManager().getPackageInfo(pkg, 0);
                    share.setPackage(pkg);
                    ctx.startActivity(share);
                    direct = true; break;
                } catch (Exception ignore) {}
            }
            if (!direct) {
                // Clearing the package lets the chooser list every app that accepts the APK type.
                share.setPackage(null);
                share.removeExtra("jid");
                android.content.Intent chooser =
                    android.content.Intent.createChooser(share, "Enviar o app GT");
                // NEW_TASK lets startActivity run from the plugin context, and the grant flag is
                // repeated on the chooser intent itself.
                chooser.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                     | android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ctx.startActivity(chooser);
            }
            // ok means an activity was started, not that the file was actually sent.
            JSObject o = new JSObject(); o.put("ok", true); call.resolve(o);
        } catch (Exception e) { call.reject("falhou: " + e.getMessage()); }
    }

    // Salvamos o APK na pasta Downloads.
    @PluginMethod
    public void apkDownloads(PluginCall call) {
        String msg = call.getString("msg", "");
        try {
            android.content.Context ctx = getContext();
            android.content.ClipboardManager cm = (android.content.ClipboardManager)
                ctx.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            // The clipboard is set before the version check, so on older Android the text is still
            // copied even though the call is then rejected.
            if (cm != null)
                cm.setPrimaryClip(android.content.ClipData.newPlainText("Convite GT", msg));

            // MediaStore.Downloads and RELATIVE_PATH exist only from API 29, so older versions are
            // rejected.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { call.reject("android antigo"); return; }

            android.content.ContentResolver r = ctx.getContentResolver();
            // Any earlier entry with the same display name is deleted first, so the new insert
            // does not end up beside an old copy.
            r.delete(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                android.provider.MediaStore.MediaColumns.DISPLAY_NAME + "=?",
                new String[]{"GT-Gorila-Training.apk"});

            android.content.ContentValues v = new android.content.ContentValues();
            v.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, "GT-Gorila-Training.apk");
            v.put(android.provider.MediaStore.MediaColumns.MIME_TYPE,
                "application/vnd.android.package-archive");
            v.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DOWNLOADS);
            android.net.Uri u = r.insert(
                android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, v);
            // A null row URI means the Downloads entry could not be created.
            if (u == null) { call.reject("sem acesso a Downloads"); return; }

            // The asset streams straight into the new MediaStore entry in 64 KiB chunks.
            try (java.io.InputStream in =
                    ctx.getAssets().open("public/convidado/GT-Gorila-Training.apk");
                 java.io.OutputStream out = r.openOutputStream(u)) {
                byte[] b = new byte[65536]; int n;
                while ((n = in.read(b)) > 0) out.write(b, 0, n);
            }
            JSObject o = new JSObject(); o.put("ok", true); call.resolve(o);
        } catch (Exception e) { call.reject("falhou: " + e.getMessage()); }
    }

    private int code(String k) {
        // A switch on a null String throws, so null becomes an empty string, which falls through
        // to the default play/pause.
        if (k == null) k = "";
        switch (k) {
            case "play":  return KeyEvent.KEYCODE_MEDIA_PLAY;
            case "pause": return KeyEvent.KEYCODE_MEDIA_PAUSE;
            case "next":  return KeyEvent.KEYCODE_MEDIA_NEXT;
            case "prev":  return KeyEvent.KEYCODE_MEDIA_PREVIOUS;
            default:      return KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
        }
    }
}
