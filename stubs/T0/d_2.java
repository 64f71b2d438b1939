/*
 * Stand-in for ML Kit's selfie segmenter, which no registry here serves. It has no model: a pixel
 * whose colour differs from the top-left pixel's counts as the person (1), any other as background
 * (0), and an image with no such pixel gives a null mask.
 */
package T0;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.nio.FloatBuffer;

public final class d_2 {

    public Task<c_2> i(InputImage image) {
        Bitmap bmp = image.getBitmapInternal();
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        FloatBuffer mask = FloatBuffer.allocate(px.length);
        boolean person = false;
        for (int p : px) {
            person |= p != px[0];
            mask.put(p != px[0] ? 1f : 0f);
        }
        mask.rewind();
        return Tasks.forResult(new c_2(person ? mask : null));
    }
}
