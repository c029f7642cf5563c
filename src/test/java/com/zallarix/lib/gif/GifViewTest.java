/*
 * Checks that the large-image viewer plays animated GIFs through GifView, from a local file and
 * from local HTTP and HTTPS servers. Robolectric's Movie has no GIF codec, so ShadowGifMovie
 * decodes with GifDecoder. assertPlays then advances the main-looper clock and samples a pixel to
 * watch frames change. The viewer is opened with LargeImageViewerTest's static helpers and
 * finished after every test through its shared static viewer field. A remote GIF must also remain
 * as a file at the path GifLoader.getCachePath gives for its URL.
 */
package com.zallarix.lib.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zallarix.lib.showlargeimage.LargeImageViewerTest;
import com.zallarix.lib.showlargeimage.adapter.LargeImageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GifViewTest.ShadowGifMovie.class)
public class GifViewTest {

    /**
     * Robolectric has no GIF codec behind android.graphics.Movie; this one decodes with GifDecoder
     * and draws the frame that the movie time falls in.
     */
    @Implements(Movie.class)
    public static class ShadowGifMovie {
        /**
         * Set by nativeDecodeStream on the shadow of the Movie it creates; every other shadow
         * method reads it.
         */
        private GifDecoder decoder;
        /**
         * The movie time, in milliseconds, from the last setTime call.
         */
        private int time;

        @Implementation
        protected static Movie nativeDecodeStream(InputStream in) throws Exception {
            GifDecoder decoder = new GifDecoder(in);
            // A non-zero status means the bytes are not a GIF; returning null reports that
            // decoding failed.
            if (decoder.status != 0) {
                return null;
            }
            // close() reads the frames after the first, so duration() and draw() see every frame.
            decoder.close();
            // The Movie is built by reflection through its constructor that takes a long, and the
            // decoder is put on that instance's shadow.
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
            ((ShadowGifMovie) Shadow.extract(movie)).decoder = decoder;
            return movie;
        }

        @Implementation protected int width() { return decoder.width; }

        @Implementation protected int height() { return decoder.height; }

        @Implementation
        protected int duration() {
            // Total length is the sum of the frame delays: 100 + 250 = 350 ms for the
            // red-then-green GIF.
            int duration = 0;
            for (GifFrame frame : decoder.frames) {
                duration += frame.delay;
            }
            return duration;
        }

        @Implementation
        protected boolean setTime(int time) {
            this.time = time;
            return true;
        }

        @Implementation
        protected void draw(Canvas canvas, float x, float y) {
            int frame = 0;
            // Advances while the current frame's end time is at or before the movie time. At 150
            // ms, frame 0 ends at 100 (<= 150), so the loop moves to frame 1. That frame ends at
            // 350 (> 150), so it stops there and green is drawn.
            for (int end = decoder.frames.get(0).delay; end <= time; end += decoder.frames.get(++frame).delay) {
            }
            canvas.drawBitmap(decoder.getFrame(frame), x, y, null);
        }
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeViewer() {
        // open() stores the viewer it starts in this static field, and each test here opens one.
        LargeImageViewerTest.viewer.finish();
    }

    private static byte[] redThenGreen() {
        return GifDecoderTest.twoByTwoGif(new int[] {Color.RED, Color.GREEN}, new int[] {10, 25});
    }

    /** Opens the viewer on the GIF and checks that its page plays red for 100 ms, then green. */
    private static void assertPlays(LargeImageInfo gif) throws Exception {
        ViewPager pager = LargeImageViewerTest.open(gif);
        GifView view = (GifView) LargeImageViewerTest.pageView(pager, gif);
        assertEquals(Color.RED, frame(view));
        // 150 ms passes the red frame's 100 ms, so green should show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(Color.GREEN, frame(view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // 400 ms in total is past the 350 ms length, so red again shows the animation loops.
        assertEquals(Color.RED, frame(view));
    }

    @Test
    public void theViewerPlaysALocalGifFrameAfterFrame() throws Exception {
        File file = tmp.newFile("anim.gif");
        FileOutputStream out = new FileOutputStream(file);
        out.write(redThenGreen());
        out.close();
        LargeImageInfo gif = LargeImageViewerTest.info(file.getAbsolutePath(), 0, 0);
        gif.key = "anim_thumb";

        assertPlays(gif);
    }

    @Test
    public void aRemoteGifIsDownloadedIntoTheGifCacheAndPlayed() throws Exception {
        // Port 0 lets the system choose a free port; assertDownloadedAndPlayed reads it back
        // through getAddress().
        assertDownloadedAndPlayed(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "http", "remote_thumb");
    }

    @Test
    public void aRemoteGifOverHttpsIsDownloadedIntoTheGifCacheAndPlayed() throws Exception {
        // A certificate for 127.0.0.1 that the client trusts, as a device trusts a real server's.
        File store = new File(tmp.getRoot(), "server.p12");
        // The running JDK's keytool writes a self-signed RSA key pair whose IP subject-alternative
        // name matches the server address, so hostname checks pass.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Exit code 0 shows the key store was written before it is loaded.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(store);
        keys.load(in, "secret".toCharArray());
        in.close();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as the trust store, so the client trusts exactly this self-signed
        // certificate.
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // The previous default factory is kept and put back in finally, so tests that run
        // afterwards don't inherit this trust.
        SSLSocketFactory deviceFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            assertDownloadedAndPlayed(server, "https", "secure_thumb");
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(deviceFactory);
        }
    }

    private static void assertDownloadedAndPlayed(HttpServer server, String scheme, String key) throws Exception {
        // Every request gets the same GIF with its exact length in the headers.
        server.createContext("/remote.gif", exchange -> {
            byte[] body = redThenGreen();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = scheme + "://127.0.0.1:" + server.getAddress().getPort() + "/remote.gif";
            LargeImageInfo gif = LargeImageViewerTest.info(url, 0, 0);
            gif.key = key;

            assertPlays(gif);
            // Playing alone is not enough; the downloaded file must remain at the cache path for
            // its URL.
            assertTrue(new File(GifLoader.getCachePath(url)).isFile());
        } finally {
            server.stop(0);
        }
    }

    private static int frame(GifView view) {
        // 2x2 matches the GIF's size, and pixel (1,1) lies inside the frame that is drawn.
        Bitmap shot = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(1, 1);
    }
}
