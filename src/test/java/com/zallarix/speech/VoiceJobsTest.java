/*
 * Exercises the simple speech engines end to end under Robolectric: recording from a shadowed
 * microphone, playing a voice file through a shadowed MediaPlayer, and uploading and downloading
 * files over HTTP. The HTTP tests use a local VoiceFileServer or a plain HttpServer. Results are
 * checked through return codes, the files written, and the engine log read from a mark taken with
 * engineLogEnd. Asynchronous work is awaited with waitForEngineLog on a line known to come last,
 * or with short sleeps. setUp clears the engine singleton and the resume-music flag, so no test
 * sees another test's player or settings.
 */
package com.zallarix.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zallarix.m2kd.GameLauncher;
import com.zallarix.speechserver.VoiceFileServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the engine's singletons live as long as the process: each test starts from none
        ReflectionHelpers.setStaticField(SimpleSpeechEngineJava.class, "instance", null);
        SimpleSpeechEngineJava.resumeBackgroundMusicAfterSpeech = 0;
        GameLauncher.start();
    }

    /** The microphone: hands out the given bytes, then nothing (a short wait, as a device blocks). */
    private static AtomicInteger microphone(byte[] sound) {
        AtomicInteger reads = new AtomicInteger();
        // Keeps its read position across calls, so each new recording needs a new source.
        ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
            int pos;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                reads.incrementAndGet();
                // Copies at most what the caller asks for. Once the bytes run out, every read
                // returns 0 after a 5 ms sleep, so a reading loop neither spins nor sees end of
                // stream.
                int n = Math.min(size, sound.length - pos);
                if (n <= 0) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        // An interrupted sleep returns 0 at once, so stopping the reading thread
                        // is not delayed.
                        return 0;
                    }
                    return 0;
                }
                System.arraycopy(sound, pos, data, offset, n);
                pos += n;
                return n;
            }
        };
        // asked for on every read: one source for the test's one recording
        ShadowAudioRecord.setSourceProvider(record -> source);
        // The read count lets a test see how far a recording got, or whether reading has stopped.
        return reads;
    }

    /**
     * Repeats the words and cuts the result to exactly length ASCII bytes; for example, text(10,
     * "voice ") gives "voice voic".
     */
    private static byte[] text(int length, String words) {
        StringBuilder b = new StringBuilder();
        while (b.length() < length) {
            b.append(words);
        }
        return b.substring(0, length).getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Writes the content into the app's files directory, replacing any earlier file of that name.
     */
    private File file(String name, byte[] content) throws IOException {
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), content);
        return f;
    }

    @Test
    public void recordAVoiceMessage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(0, SimpleSpeechEngineJava.static_requestRecordPermission());
        // 700 bytes of a 29-byte phrase: 24 whole repeats (696 bytes) plus 4 more.
        byte[] speech = text(700, "hello from the voice message ");
        byte[] sound = new byte[512 + speech.length]; // a buffer of silence first: skipped
        System.arraycopy(speech, 0, sound, 512, speech.length);
        microphone(sound);
        String path = new File(app.getFilesDir(), "message.amr").getPath();

        long log = GameLauncher.engineLogEnd();
        assertEquals(0, SimpleSpeechEngineJava.static_startRecord(path));
        // The speech arrives as 512 and then 188 bytes, 700 in all; waiting for the 188 line means
        // every chunk has reached the engine.
        String out = GameLauncher.waitForEngineLog(log, ", 188, null)");
        assertTrue(out, out.contains("engine: onRecordData(hello from the voice message hello"));
        // The second chunk starts 512 bytes into the text. Since 512 = 17 × 29 + 19, and 19
        // characters into the phrase ends "voic", that chunk begins "e message hello".
        assertTrue(out, out.contains(", 512, null)\nengine: onRecordData(e message hello"));
        // A running recording can be neither paused nor restarted here: both return -1.
        assertEquals(-1, SimpleSpeechEngineJava.static_pauseRecord());
        assertEquals(-1, SimpleSpeechEngineJava.static_restartRecord());
        // endRecord(1) saves the recording, so the log is then awaited up to the save callback.
        assertEquals(0, SimpleSpeechEngineJava.static_endRecord(1));

        out = GameLauncher.waitForEngineLog(log, "onRecordSave");
        assertTrue(out, out.contains("engine: nativeLogToEngine(pauseOtherAudio : 1)"));
        assertTrue(out, out.contains("engine: nativeLogToEngine(resumeOtherAudio : 1)"));
        assertTrue(out, out.contains(", 700, " + path + ")\n"));
        assertTrue(out, out.contains("engine: onRecordSave(" + path + ")\n"));
        // The saved file holds exactly the speech bytes, without the leading silence.
        assertArrayEquals(speech, Files.readAllBytes(new File(path).toPath()));

        // stopped right after its start: the microphone is closed, nothing more is read
        AtomicInteger reads = microphone(sound);
        assertEquals(0, SimpleSpeechEngineJava.static_startRecord(path));
        assertEquals(0, SimpleSpeechEngineJava.static_endRecord(1));
        // Two 300 ms windows: if the read count changed between the snapshots, the recording
        // thread would still be reading after the stop.
        Thread.sleep(300);
        int seen = reads.get();
        Thread.sleep(300);
        assertEquals(seen, reads.get());
    }

    /**
     * Reads the descriptor to its end as ASCII; on an IOException, the exception's text is
     * returned in place of the contents.
     */
    private static String contents(FileDescriptor fd) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            FileInputStream in = new FileInputStream(fd);
            byte[] buf = new byte[256];
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
            return b.toString("US-ASCII");
        } catch (IOException e) {
            return e.toString();
        }
    }

    /**
     * Collects the command extra of each music-service broadcast, in the order the broadcasts were
     * sent.
     */
    private List<String> musicCommands() {
        List<String> commands = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.music.musicservicecommand".equals(i.getAction())) {
                commands.add(i.getStringExtra("command"));
            }
        }
        return commands;
    }

    @Test
    public void playAVoiceMessage() throws Exception {
        File amr = file("heard.amr", text(300, "recorded voice "));
        // the player is handed a file descriptor: the data source is named by the bytes it reads
        DataSource.setFileDescriptorTransform((fd, offset) -> "voice:" + contents(fd));
        // MediaInfo(2000, 0) describes a 2000 ms clip that prepares with no delay, so advancing
        // the clock by 2000 ms later reaches its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("voice:" + new String(text(300, "recorded voice "),
                StandardCharsets.US_ASCII)), new MediaInfo(2000, 0));
        // Other music counts as playing, so each play sends a pause and, with the flag set to 1, a
        // togglepause once the speech ends.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        SimpleSpeechEngineJava.static_setResumeBackgroundMusicAfterSpeech(1);
        SimpleSpeechEngineJava.static_setPlayVolume(0.5f);
        assertEquals(0.5f, SimpleSpeechEngineJava.static_getPlayVolume(), 0f);

        long log = GameLauncher.engineLogEnd();
        assertEquals(0, SimpleSpeechEngineJava.static_startPlay(amr.getPath(), 0));
        // Reaches through the engine's player field to its mediaPlayer, to read the shadow's state
        // and volume; both field names must match the engine.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(
                ReflectionHelpers.getField(SimpleSpeechEngineJava.getInstance(), "player"), "mediaPlayer"));
        assertEquals(State.STARTED, player.getState());
        assertEquals(0.5f, player.getLeftVolume(), 0f);
        // The file beside the source with ".wav" added holds the same bytes as the source here.
        assertArrayEquals(text(300, "recorded voice "), Files.readAllBytes(new File(amr + ".wav").toPath()));
        assertEquals(0, SimpleSpeechEngineJava.static_pausePlay());
        assertEquals(State.PAUSED, player.getState());
        assertEquals(0, SimpleSpeechEngineJava.static_resumePlay());
        assertEquals(State.STARTED, player.getState());
        assertEquals(0, SimpleSpeechEngineJava.static_endPlay());
        assertEquals(State.STOPPED, player.getState());
        String out = GameLauncher.engineLogSince(log);
        assertTrue(out, out.contains("engine: changeEncAmrToPcmAndSave(" + amr + ", " + amr + ".wav)"));
        // Stopping ends with the play-end callback, followed by the resume of other audio.
        assertTrue(out, out.endsWith("engine: onPlayEnd()\nengine: nativeLogToEngine(resumeOtherAudio : 1)\n"));

        // again, to the end of the clip
        log = GameLauncher.engineLogEnd();
        assertEquals(0, SimpleSpeechEngineJava.static_startPlay(amr.getPath(), 0));
        // Advancing the main looper's clock by the clip's 2000 ms lets the shadow finish playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The shadow taken during the first play reports completion, so this second play used the
        // same MediaPlayer.
        assertEquals(State.PLAYBACK_COMPLETED, player.getState());
        out = GameLauncher.engineLogSince(log);
        assertTrue(out, out.contains("engine: onPlayEnd()"));
        // other players' music is paused for the speech and, as set, resumed after it
        assertEquals("[pause, togglepause, pause, togglepause]", musicCommands().toString());
    }

    @Test
    public void uploadAVoiceFileAndDownloadIt() throws Exception {
        VoiceFileServer server = new VoiceFileServer();
        byte[] voice = text(3000, "voice file to send ");
        String path = file("sent.amr", voice).getPath();
        try {
            long log = GameLauncher.engineLogEnd();
            // A return of 0 only means the upload was started; the outcome comes as onUpload
            // lines, and the result string is logged last.
            assertEquals(0, SimpleSpeechHttpEngineJava.static_upload(path, server.getUrl() + "/voice/upload?uid=7", 5000));
            String out = GameLauncher.waitForEngineLog(log, "result string :");
            // A 0% progress line with an empty address comes first, followed by 100% with the
            // stored file's address.
            assertTrue(out, out.contains("engine: onUpload(" + path + ", 0, )"));
            Matcher m = Pattern.compile("engine: onUpload\\(" + Pattern.quote(path) + ", 100, (\\S+)\\)").matcher(out);
            assertTrue(out, m.find());
            String url = m.group(1);

            String got = new File(app.getFilesDir(), "got.amr").getPath();
            log = GameLauncher.engineLogEnd();
            assertEquals(0, SimpleSpeechHttpEngineJava.static_download(got, url, 5000));
            out = GameLauncher.waitForEngineLog(log, "download result=");
            // An intermediate progress of 34 is logged before 100.
            assertTrue(out, out.contains("engine: onDownload(" + got + ", 34)"));
            assertTrue(out, out.contains("engine: onDownload(" + got + ", 100)\n"));
            // The downloaded bytes equal the uploaded ones.
            assertArrayEquals(voice, Files.readAllBytes(new File(got).toPath()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void uploadNamesRepliesAndDownloadAddressesComeThroughWhole() throws Exception {
        VoiceFileServer server = new VoiceFileServer();
        // a file whose MD5 begins with a zero nibble; the server keeps it under the middle of its hash's hash
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] voice;
        int n = 0;
        // Tries "voice 0 ", "voice 1 " and so on until the digest's first byte has a zero high
        // nibble, so its hex form starts with 0.
        do {
            voice = text(2000, "voice " + n++ + " ");
        } while ((md5.digest(voice)[0] & 0xf0) != 0);
        // BigInteger drops leading zeros; %032x pads them back to 32 digits, and substring(8, 24)
        // keeps hex digits 8 to 23, the middle 16.
        String hash = String.format("%032x", new BigInteger(1, md5.digest(voice))).substring(8, 24);
        // The stored name is the same middle-16 cut, taken from the MD5 of that 16-character
        // string, followed by ".mdya".
        String name = String.format("%032x", new BigInteger(1, md5.digest(hash.getBytes()))).substring(8, 24) + ".mdya";
        String path = file("zero.amr", voice).getPath();
        // a reply longer than one 1024-byte read, with a character across the two reads
        String reply = "0," + new String(text(1021, "http://127.0.0.1/voice/"), StandardCharsets.US_ASCII) + "\u8bed\u97f3.mdya";
        HttpServer replies = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        replies.createContext("/", ex -> {
            byte[] b = reply.getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, not the string's character count.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        replies.start();
        try {
            long log = GameLauncher.engineLogEnd();
            SimpleSpeechHttpEngineJava.static_upload(path, server.getUrl() + "/voice/upload?uid=7", 5000);
            String out = GameLauncher.waitForEngineLog(log, "result string :");
            String url = server.getUrl() + "/voice/" + name;
            // The reported address is built from the server's URL and the computed name, so a lost
            // leading zero would show up here.
            assertTrue(out, out.contains("engine: onUpload(" + path + ", 100, " + url + ")\n"));
            log = GameLauncher.engineLogEnd();
            SimpleSpeechHttpEngineJava.static_upload(path, "http://127.0.0.1:" + replies.getAddress().getPort() + "/up?uid=7", 5000);
            out = GameLauncher.waitForEngineLog(log, "result string :");
            // Everything after "0," is reported unchanged, including the characters split across
            // the two reads.
            assertTrue(out, out.contains("engine: onUpload(" + path + ", 100, " + reply.substring(2) + ")\n"));

            // a fragment, an empty value and a flag parameter in the address: the file still comes
            for (String address : new String[] { url + "#start", url + "?v=&nocache" }) {
                // Both addresses download to the same path, so each download must overwrite it
                // with the whole file.
                String got = new File(app.getFilesDir(), "got.amr").getPath();
                log = GameLauncher.engineLogEnd();
                assertEquals(0, SimpleSpeechHttpEngineJava.static_download(got, address, 5000));
                out = GameLauncher.waitForEngineLog(log, "download result=");
                assertTrue(out, out.contains("engine: onDownload(" + got + ", 100)\n"));
                assertArrayEquals(voice, Files.readAllBytes(new File(got).toPath()));
            }
        } finally {
            replies.stop(0);
            server.stop();
        }
    }

    /**
     * Binds an ephemeral port and closes it at once, giving a port where nothing listens, for
     * connection-failure cases.
     */
    private static int closedPort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void uploadAndDownloadReportTheirErrors() throws Exception {
        VoiceFileServer server = new VoiceFileServer();
        String upload = server.getUrl() + "/voice/upload?uid=7";
        String missing = new File(app.getFilesDir(), "missing.amr").getPath();
        String empty = file("empty.amr", new byte[0]).getPath();
        String voice = file("voice.amr", text(100, "voice ")).getPath();
        String nowhere = "http://127.0.0.1:" + closedPort();
        try {
            // checked at once, no thread
            assertEquals(SimpleSpeechHttpEngineJava.Upload_SmallError, SimpleSpeechHttpEngineJava.static_upload("", upload, 5000));
            assertEquals(SimpleSpeechHttpEngineJava.Upload_UrlSmallError, SimpleSpeechHttpEngineJava.static_upload(voice, "", 5000));

            long log = GameLauncher.engineLogEnd();
            SimpleSpeechHttpEngineJava.static_upload(missing, upload, 5000);
            String out = GameLauncher.waitForEngineLog(log, "result string :");
            // the client's "1101," has no text after the comma: it reads as Upload_Error
            assertTrue(out, out.contains("engine: onUpload(" + missing + ", -1001, )\n"));
            assertTrue(out, out.contains(SimpleSpeechHttpEngineJava.TAG + " result string :1101,)"));

            log = GameLauncher.engineLogEnd();
            // With no listener on the port, the client reports 1104, and the engine passes on
            // -1001 as for the missing file.
            SimpleSpeechHttpEngineJava.static_upload(voice, nowhere + "/voice/upload?uid=7", 5000);
            out = GameLauncher.waitForEngineLog(log, "result string :");
            assertTrue(out, out.contains("engine: onUpload(" + voice + ", -1001, )\n"));
            assertTrue(out, out.contains(SimpleSpeechHttpEngineJava.TAG + " result string :1104,)"));

            // nothing to send: no reply at all
            log = GameLauncher.engineLogEnd();
            // An empty file gives -1000, not the -1001 of a failed request.
            SimpleSpeechHttpEngineJava.static_upload(empty, upload, 5000);
            out = GameLauncher.waitForEngineLog(log, "result string :");
            assertTrue(out, out.contains("engine: onUpload(" + empty + ", -1000, )"));

            // a file the server does not hold, and no server
            String got = new File(app.getFilesDir(), "got.amr").getPath();
            log = GameLauncher.engineLogEnd();
            // The server answers 404 for a name it does not hold, and the download callback gets
            // -1.
            SimpleSpeechHttpEngineJava.static_download(got, server.getUrl() + "/voice/none.mdya", 5000);
            out = GameLauncher.waitForEngineLog(log, "download result=");
            assertTrue(out, out.contains("CCHttpOperate->AndroidHttpOpenGet:Error code:404"));
            assertTrue(out, out.contains("engine: onDownload(" + got + ", -1)"));
            log = GameLauncher.engineLogEnd();
            // A refused connection also gives -1, and no file is left at the target path.
            SimpleSpeechHttpEngineJava.static_download(got, nowhere + "/voice/none.mdya", 5000);
            out = GameLauncher.waitForEngineLog(log, "download result=");
            assertTrue(out, out.contains("engine: onDownload(" + got + ", -1)"));
            assertTrue(!new File(got).exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void recordingRulesHold() throws Exception {
        // no permission is asked for: refused, recording is still started
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(0, SimpleSpeechEngineJava.static_requestRecordPermission());
        // the record time limit is its own value, not the play volume
        assertEquals(-1, SimpleSpeechEngineJava.static_getRecordTimeLimit());
        SimpleSpeechEngineJava.static_setRecordTimeLimit(60);
        assertEquals(60, SimpleSpeechEngineJava.static_getRecordTimeLimit());
        assertEquals(1.0f, SimpleSpeechEngineJava.static_getPlayVolume(), 0f);

        // a recording of nothing but silence saves nothing
        AtomicInteger reads = microphone(new byte[2048]);
        String path = new File(app.getFilesDir(), "silence.amr").getPath();
        long log = GameLauncher.engineLogEnd();
        SimpleSpeechEngineJava.static_startRecord(path);
        // a stop before the recording thread runs would be lost: end once it has read it all
        for (long end = System.currentTimeMillis() + 10000; reads.get() < 6 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        SimpleSpeechEngineJava.static_endRecord(1);
        // A short wait for any late callback before the log is read.
        Thread.sleep(200);
        String out = GameLauncher.engineLogSince(log);
        assertTrue(out, !out.contains("onRecordData") && !out.contains("onRecordSave"));
        assertTrue(!new File(path).exists());

        // pause and resume only from playing and paused; a missing file does not play
        assertEquals(-1, SimpleSpeechEngineJava.static_resumePlay());
        // A file that does not exist returns -3 and does not play.
        assertEquals(-3, SimpleSpeechEngineJava.static_startPlay(new File(app.getFilesDir(), "none.wav").getPath(), 0));
    }
}
