// Stands in for the LTA DataMall server (the Traffic-Imagesv2 and TrafficIncidents services and
// the camera pictures they link to). Written for this project: it serves made-up data from a
// local file on 127.0.0.1 and talks to nothing else.
package com.lorvavex.singtraffic.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * A small HTTP server on 127.0.0.1:8765 (the JDK's com.sun.net.httpserver, which also sends the
 * HTTP Date header):
 * GET /ltaodataservice/Traffic-Imagesv2 lists every camera of the data file with an ImageLink,
 * GET /ltaodataservice/TrafficIncidents lists its incidents (both answer 401 without an
 * AccountKey header), and GET /images/&lt;id&gt;_cam_&lt;yyyyMMddHHmmss&gt;.jpg answers a JPEG
 * drawn for that camera and capture time. Anything else answers 404.
 * <p>
 * The listing time, the capture time of every picture listed, is the clock rounded down to the
 * minute unless a test fixes it (setListingTime) or moves it on (advanceListing).
 */
public class DataMallServer {
    public static final String TRAFFIC_IMAGES_PATH = "/ltaodataservice/Traffic-Imagesv2";
    public static final String TRAFFIC_INCIDENTS_PATH = "/ltaodataservice/TrafficIncidents";
    public static final String IMAGES_PATH = "/images/";
    private static final String BASE_URL = "http://127.0.0.1:8765";

    /** {"cameras":[{"CameraID","Latitude","Longitude"}, ...], "incidents":[{"Type","Latitude","Longitude","Message"}, ...]} */
    private final JSONObject data;
    private final Map<String, AtomicInteger> requestCounts = new ConcurrentHashMap<>();
    private HttpServer server;
    private Date listingTime;

    /** Serves stubs/datamall.json (relative to the project folder, Maven's working directory). */
    public DataMallServer() {
        this("stubs/datamall.json");
    }

    public DataMallServer(String dataFile) {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read data file " + dataFile, e);
        }
    }

    public synchronized void start() {
        System.setProperty("java.awt.headless", "true");
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:8765", e);
        }
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Fixes the listing time; null goes back to the clock. */
    public synchronized void setListingTime(Date time) {
        listingTime = time;
    }

    /** The listing moved on: it is fixed at its current time plus millis. */
    public synchronized void advanceListing(long millis) {
        listingTime = new Date(listing().getTime() + millis);
    }

    /** The ImageLink the next listing gives the camera. */
    public String getImageLink(String cameraId) {
        return BASE_URL + IMAGES_PATH + cameraId + "_cam_" + new SimpleDateFormat("yyyyMMddHHmmss").format(listing()) + ".jpg";
    }

    /** Requests since the last reset whose path starts with pathPrefix. */
    public int getRequestCount(String pathPrefix) {
        return requestCounts.entrySet().stream().filter(entry -> entry.getKey().startsWith(pathPrefix))
                .mapToInt(entry -> entry.getValue().get()).sum();
    }

    public void resetRequestCounts() {
        requestCounts.clear();
    }

    private synchronized Date listing() {
        long now = System.currentTimeMillis();
        return listingTime != null ? listingTime : new Date(now - now % 60000);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requestCounts.computeIfAbsent(path, key -> new AtomicInteger()).incrementAndGet();
        try {
            boolean listing = path.equals(TRAFFIC_IMAGES_PATH) || path.equals(TRAFFIC_INCIDENTS_PATH);
            if (listing && exchange.getRequestHeaders().getFirst("AccountKey") == null) {
                send(exchange, 401, "application/json", "{\"fault\":\"AccountKey header missing\"}".getBytes());
            } else if (path.equals(TRAFFIC_IMAGES_PATH)) {
                JSONArray cameras = data.getJSONArray("cameras");
                JSONArray value = new JSONArray();
                for (int i = 0; i < cameras.length(); i++) {
                    JSONObject camera = new JSONObject(cameras.getJSONObject(i).toString());
                    value.put(camera.put("ImageLink", getImageLink(camera.getString("CameraID"))));
                }
                send(exchange, 200, "application/json", new JSONObject().put("value", value).toString().getBytes(StandardCharsets.UTF_8));
            } else if (listing) {
                send(exchange, 200, "application/json", new JSONObject().put("value", data.getJSONArray("incidents")).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.matches(IMAGES_PATH + "\\d+_cam_\\d{14}\\.jpg")) {
                String[] fields = path.substring(IMAGES_PATH.length(), path.length() - 4).split("_");
                send(exchange, 200, "image/jpeg", picture(fields[0], new SimpleDateFormat("yyyyMMddHHmmss").parse(fields[2])));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes());
        }
    }

    /** The id and time on a background whose colour follows both, so pictures differ per camera and listing. */
    private static byte[] picture(String cameraId, Date time) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        int seed = (cameraId + "@" + time.getTime()).hashCode();
        g.setColor(new Color(64 + (seed & 0x7f), 64 + ((seed >> 8) & 0x7f), 64 + ((seed >> 16) & 0x7f)));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
        g.drawString(cameraId, 20, 60);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
        g.drawString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time), 20, 100);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", bytes);
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
