/*
 * Checks the two Glide transcoders under Robolectric. The bitmap transcoder must keep the input
 * bitmap instance. The GIF transcoder must return the exact bytes a GifDrawable was decoded from.
 * Both tests share one application context and one bitmap pool.
 */
package com.bumptech.glide.load.d.f;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TranscoderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * LruBitmapPool takes its size in bytes, so 1 << 20 caps the pool at 1,048,576 bytes. A 4 x 4
     * ARGB_8888 bitmap uses only 64 of them.
     */
    private final BitmapPool pool = new LruBitmapPool(1 << 20);

    @Test
    public void bitmapBecomesBitmapDrawable() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The Options are empty, since neither transcoder reads them.
        BitmapDrawable drawable = new BitmapDrawableTranscoder(context.getResources(), pool).transcode(BitmapResource.obtain(bitmap, pool), new Options()).get();
        // assertSame rather than an equality check: the drawable must wrap the same bitmap, not a
        // copy.
        assertSame(bitmap, drawable.getBitmap());
    }

    @Test
    public void gifBecomesTheBytesOfItsBuffer() {
        // A 1 x 1 GIF.
        byte[] gif = "GIF89a\1\0\1\0\u0080\0\0\u00ff\u00ff\u00ff\0\0\0,\0\0\0\0\1\0\1\0\0\2\2D\1\0;".getBytes(StandardCharsets.ISO_8859_1);
        // The decoder gets its frame bitmaps through a provider backed by the shared pool.
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(pool));
        // read parses the header and frames from the array, which the drawable's buffer later
        // exposes.
        decoder.read(gif);
        // A 1 x 1 target size and a 1 x 1 first frame match the decoded image. UnitTransformation
        // leaves frames unchanged.
        GifDrawable drawable = new GifDrawable(context, decoder, UnitTransformation.<Bitmap>get(), 1, 1, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Round trip: the bytes out must equal the bytes that went in, element by element.
        assertArrayEquals(gif, new GifDrawableBytesTranscoder().transcode(new GifDrawableResource(drawable), new Options()).get());
    }
}
