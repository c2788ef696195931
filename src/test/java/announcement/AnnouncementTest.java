/*
 * Robolectric tests that drive the announcement provider end to end against an AnnouncementServer
 * started once for the class. Each test empties the server's announcements and images and builds a
 * fresh GameAct, so only the server and files already written carry over between tests. waitMain
 * keeps assertions behind the main looper's asynchronous fetches and downloads. serveOnce builds
 * one-shot raw HTTP endpoints for the download failures, and callback turns a ResultCallback into
 * one comparable string.
 */
package announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.common.announcement.net.AnnouncementGetInfoResponse;
import com.common.route.announcement.AnnouncementProvider;

import happy.pixel.coloring.art.color.games.GameAct;
import happy.pixel.coloring.art.color.games.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

import announcement.net.AnnouncementApi;
import announcement.net.ResultCallback;
import router.ProviderManager;
import standin.AnnouncementServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {
    /**
     * Shared by all tests; setUp clears its maps, but lastRequest keeps the previous request until
     * a new one arrives.
     */
    private static AnnouncementServer server;
    private Activity game;

    @BeforeClass
    public static void startServer() {
        server = AnnouncementServer.start();
    }

    @Before
    public void setUp() {
        server.announcements.clear();
        server.images.clear();
        game = Robolectric.buildActivity(GameAct.class).setup().get();
    }

    private AnnouncementBaseDialog showAnnouncement() {
        // Resetting first keeps getLatestDialog null until this call's dialog appears, so the wait
        // can't pick up a dialog from an earlier test.
        ShadowDialog.reset();
        ProviderManager.getInstance().getSingleProvider(AnnouncementProvider.class).showAnnouncement(game);
        TestSupport.waitMain(() -> ShadowDialog.getLatestDialog() != null);
        return (AnnouncementBaseDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void textAnnouncementIsFetchedAndShownWithItsLinks() {
        // The content carries an HTML link; the assertion below expects the tags stripped and only
        // the link text kept.
        server.announcements.put("pixelcoloring01/en", new AnnouncementServer.Announcement("Spring event",
                "Paint <a href=\"https://pixelcoloring.example/spring\">spring pictures</a>!", 2, null));
        AnnouncementBaseDialog dialog = showAnnouncement();
        assertTrue(dialog instanceof AnnouncementTextDialog);
        assertEquals("Spring event", ((TextView) dialog.findViewById(R.id.announcement_title)).getText().toString());
        TextView content = dialog.findViewById(R.id.announcement_content);
        assertEquals("Paint spring pictures!", content.getText().toString());
        // The request body must carry languageCode en_US and announcementState 2.
        assertEquals("en_US", server.lastRequest.get("languageCode").getAsString());
        assertEquals(2, server.lastRequest.get("announcementState").getAsInt());

        // behaviour 2: the close button only closes
        dialog.findViewById(R.id.announcement_click).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void closingWithBehaviourOneEndsTheGame() {
        server.announcements.put("pixelcoloring01/en", new AnnouncementServer.Announcement("", "Closed for repairs", 1, null));
        AnnouncementBaseDialog dialog = showAnnouncement();
        // An empty title hides the title view entirely.
        assertEquals(View.GONE, dialog.findViewById(R.id.announcement_title).getVisibility());
        dialog.findViewById(R.id.announcement_click).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(game.isFinishing());
    }

    @Test
    public void imageAnnouncementIsDownloadedOnceAndShown() {
        server.announcements.put("pixelcoloring01/en", new AnnouncementServer.Announcement("", "", 2, "summer.png"));
        // The server serves this name as a 600 by 300 image, and the width check below expects the
        // bitmap at its full 600 pixels.
        server.images.put("summer.png", new int[]{600, 300});
        AnnouncementBaseDialog dialog = showAnnouncement();
        assertTrue(dialog instanceof AnnouncementImageDialog);
        ImageView image = dialog.findViewById(R.id.announcement_image);
        assertEquals(600, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The download is kept under its own file name in the external files dir, which the cache
        // check below relies on.
        assertTrue(new File(game.getExternalFilesDir(null), "summer.png").exists());

        // cached: given back at once, without the server
        server.images.clear();
        AtomicReference<String> name = new AtomicReference<>();
        AnnouncementApi.downloadImage(game, AnnouncementServer.HOST + "/AnnouncementServ/img/summer.png", "x", callback(name));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("summer", name.get());
    }

    @Test
    public void anImageThatDoesNotArriveWholeFailsAndIsNotKept() throws Exception {
        // a success without the image
        AtomicReference<String> result = new AtomicReference<>();
        // A 204 reply succeeds at the HTTP level but has no body; the download must still fail
        // with -1 and write no file.
        AnnouncementApi.downloadImage(game, serveOnce("HTTP/1.1 204 No Content\r\n\r\n", "nocontent"), "x", callback(result));
        TestSupport.waitMain(() -> result.get() != null);
        assertEquals("failed -1", result.get());
        assertFalse(new File(game.getExternalFilesDir(null), "nocontent.png").exists());

        // the connection drops while the image is read
        result.set(null);
        // The chunked reply announces a 0x400-byte chunk but sends only 100 bytes before the
        // socket closes, so the read ends early and no partial file may remain.
        AnnouncementApi.downloadImage(game, serveOnce("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n"
                + "x".repeat(100), "dropped"), "x", callback(result));
        TestSupport.waitMain(() -> result.get() != null);
        assertEquals("failed -1", result.get());
        assertFalse(new File(game.getExternalFilesDir(null), "dropped.png").exists());
    }

    /** Answers the first request on a local port with this raw response, then closes; gives the image's URL. */
    private static String serveOnce(String response, String image) throws IOException {
        // Port 0 picks any free port; a backlog of 1 and the loopback address keep it to this one
        // local client.
        ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket s = server; Socket client = s.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Reads header lines up to the blank line that ends the request head, so the reply
                // is written only after the request is in.
                while (!request.readLine().isEmpty()) {
                    // the request's head
                }
                // Both sockets close through try-with-resources right after these bytes, so the
                // client sees the connection end there.
                client.getOutputStream().write(response.getBytes());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }).start();
        // The last path segment matches the file name the failure checks look for, as summer.png
        // did in the image test.
        return "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/img/" + image + ".png";
    }

    @Test
    public void noAnnouncementGivesTheServersCode() {
        AtomicReference<String> result = new AtomicReference<>();
        AnnouncementApi.getInfo(game, new ResultCallback<AnnouncementGetInfoResponse>() {
            @Override
            public void onSuccess(AnnouncementGetInfoResponse info) {
                result.set("ok");
            }

            @Override
            public void onFailed(String code, String message) {
                result.set(code + " " + message);
            }
        });
        TestSupport.waitMain(() -> result.get() != null);
        // With no announcements set up, the server's code and message reach onFailed unchanged.
        assertEquals("1004 no announcement", result.get());
    }

    /**
     * Stores the image name on success, or "failed " plus the code on failure, so tests wait for
     * non-null and compare one string.
     */
    private static ResultCallback<String> callback(AtomicReference<String> into) {
        return new ResultCallback<String>() {
            @Override
            public void onSuccess(String imageName) {
                into.set(imageName);
            }

            @Override
            public void onFailed(String code, String message) {
                into.set("failed " + code);
            }
        };
    }
}
