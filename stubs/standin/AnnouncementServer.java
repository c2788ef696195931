/*
 * Answers announcement lookups over HTTPS. getInfo decrypts the ENCODE_DATA parameter with the
 * shared cipher, looks up the announcement stored for that app id and language, and falls back to
 * the app's English one. It returns the result encrypted, with code 1004 when neither exists.
 * Image paths return a flat-colored PNG of the registered size, or 404.
 */
package standin;

import com.common.common.utils.CipherUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the announcement server (https://announcement.api.example:8629), which can't be
 * had: it decodes each request with the app's own cipher code and answers with the announcement
 * kept for that app and language (else the app's English one), serving the images it keeps.
 */
public class AnnouncementServer extends StandinServer {
    public static final int PORT = 8629;
    public static final String HOST = "https://announcement.api.example:" + PORT;
    // the client's key is a hidden string, the same here
    private static final String KEY = crypto.StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    public static class Announcement {
        public final String title;
        public final String html;
        public final int clickBehavior;
        public final String image;

        public Announcement(String title, String html, int clickBehavior, String image) {
            this.title = title;
            this.html = html;
            this.clickBehavior = clickBehavior;
            this.image = image;
        }
    }

    /** app id + "/" + language (such as pixelcoloring01/en) -> announcement */
    public final Map<String, Announcement> announcements = new ConcurrentHashMap<>();
    /** image name -> its size, drawn as a plain picture when asked */
    public final Map<String, int[]> images = new ConcurrentHashMap<>();
    public volatile JsonObject lastRequest;

    public static AnnouncementServer start() {
        return startOnce(PORT, new AnnouncementServer());
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/AnnouncementServ/img/")) {
            int[] size = images.get(path.substring("/AnnouncementServ/img/".length()));
            if (size == null) {
                respond(exchange, 404, "");
                return;
            }
            BufferedImage picture = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics graphics = picture.getGraphics();
            graphics.setColor(new Color(0x3F51B5));
            graphics.fillRect(0, 0, size[0], size[1]);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            return;
        }
        if (!path.equals("/AnnouncementServ/announcement/getInfo")) {
            respond(exchange, 404, "");
            return;
        }
        JsonObject request = JsonParser.parseString(CipherUtils.decrypt(params(exchange).get("ENCODE_DATA"), KEY, null)).getAsJsonObject();
        lastRequest = request;
        String app = request.get("aid").getAsString();
        // Only the part before the first underscore counts, so a request with pt_BR tries app/pt
        // and then app/en.
        String language = request.get("languageCode").getAsString().split("_")[0];
        Announcement announcement = announcements.get(app + "/" + language);
        if (announcement == null) {
            announcement = announcements.get(app + "/en");
        }
        JsonObject answer = new JsonObject();
        if (announcement == null) {
            answer.addProperty("code", "1004");
            answer.addProperty("msg", "no announcement");
        } else {
            JsonObject dto = new JsonObject();
            dto.addProperty("announcementTitle", announcement.title);
            dto.addProperty("announcementContent", announcement.html);
            dto.addProperty("clickBehavior", announcement.clickBehavior);
            dto.addProperty("announcementImage", announcement.image == null ? "" : HOST + "/AnnouncementServ/img/" + announcement.image);
            JsonObject data = new JsonObject();
            data.add("announcementInfoDTO", dto);
            answer.addProperty("code", "0");
            answer.addProperty("msg", "ok");
            answer.add("data", data);
        }
        respond(exchange, 200, CipherUtils.encrypt(answer.toString(), KEY));
    }
}
