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
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * A small HTTP server on 127.0.0.1:8765 with the JDK's com.sun.net.httpserver.
 * <ul>
 * <li>GET /ltaodataservice/Traffic-Imagesv2: {"value":[{"CameraID","Latitude","Longitude",
 * "ImageLink"}, ...]}, one entry per camera of the data file.</li>
 * <li>GET /ltaodataservice/TrafficIncidents: {"value":[{"Type","Latitude","Longitude",
 * "Message"}, ...]}, the incidents of the data file.</li>
 * <li>GET /images/&lt;id&gt;_cam_&lt;yyyyMMddHHmmss&gt;.jpg: a JPEG drawn for that camera and
 * capture time. Each ImageLink points here, with the listing time as the capture time.</li>
 * </ul>
 * The two listings answer 401 without an AccountKey header (any non-empty value passes); the
 * pictures need none, as the app fetches them without headers. Anything else answers 404. The
 * JDK server adds the HTTP Date header to every answer.
 * <p>
 * The listing time is the server's clock rounded down to the whole minute, unless a test fixes it
 * with setListingTime or moves it on with advanceListing. Stamps are written in the default time
 * zone, as DataMall.parseDateTime reads them.
 */
public class DataMallServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8765;
    public static final String BASE_URL = "http://" + HOST + ":" + PORT;

    public static final String TRAFFIC_IMAGES_PATH = "/ltaodataservice/Traffic-Imagesv2";
    public static final String TRAFFIC_INCIDENTS_PATH = "/ltaodataservice/TrafficIncidents";
    public static final String IMAGES_PATH = "/images/";

    /**
     * Relative to the working directory (the project folder under Maven).
     */
    public static final String DEFAULT_DATA_FILE = "stubs/datamall.json";

    private static final String STAMP_PATTERN = "yyyyMMddHHmmss";
    private static final int IMAGE_WIDTH = 320;
    private static final int IMAGE_HEIGHT = 240;

    /**
     * Camera id to {latitude, longitude}, in data file order.
     */
    private final Map<String, double[]> cameras = new LinkedHashMap<>();
    private final List<JSONObject> incidents = new ArrayList<>();

    private final AtomicInteger requestCount = new AtomicInteger();
    private final Map<String, AtomicInteger> requestCountByPath = new ConcurrentHashMap<>();

    private HttpServer server;
    private ExecutorService executor;

    /**
     * Null while the listing follows the server's clock.
     */
    private Date listingTime;

    /**
     * Serves the default data file, stubs/datamall.json.
     */
    public DataMallServer() {
        this(DEFAULT_DATA_FILE);
    }

    /**
     * Reads the data file now: {"cameras":[{"CameraID","Latitude","Longitude"}, ...],
     * "incidents":[{"Type","Latitude","Longitude","Message"}, ...]}. Throws UncheckedIOException
     * when it cannot be read and IllegalArgumentException when it is not such JSON.
     */
    public DataMallServer(String dataFilePath) {
        String text;
        try {
            text = new String(Files.readAllBytes(new File(dataFilePath).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read data file: " + dataFilePath, e);
        }

        try {
            JSONObject data = new JSONObject(text);

            JSONArray cameraArray = data.optJSONArray("cameras");
            for (int i = 0; cameraArray != null && i < cameraArray.length(); i++) {
                JSONObject o = cameraArray.getJSONObject(i);
                cameras.put(o.getString("CameraID"),
                        new double[]{o.getDouble("Latitude"), o.getDouble("Longitude")});
            }

            JSONArray incidentArray = data.optJSONArray("incidents");
            for (int i = 0; incidentArray != null && i < incidentArray.length(); i++) {
                JSONObject o = incidentArray.getJSONObject(i);
                JSONObject incident = new JSONObject();
                incident.put("Type", o.getString("Type"));
                incident.put("Latitude", o.getDouble("Latitude"));
                incident.put("Longitude", o.getDouble("Longitude"));
                incident.put("Message", o.getString("Message"));
                incidents.add(incident);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad data file: " + dataFilePath + ": " + e.getMessage(), e);
        }
    }

    /**
     * Binds 127.0.0.1:8765 and starts answering. Does nothing when already running; throws
     * UncheckedIOException when the port is taken (e.g. by a server another test did not stop).
     */
    public synchronized void start() {
        if (server != null) return;

        // The pictures are drawn without a display.
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }

        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
        } catch (IOException e) {
            server = null;
            throw new UncheckedIOException("cannot listen on " + HOST + ":" + PORT, e);
        }

        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "DataMallServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Closes the port at once. Does nothing when not running; start may be called again.
     */
    public synchronized void stop() {
        if (server == null) return;

        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    public synchronized boolean isRunning() {
        return server != null;
    }

    /**
     * Fixes the listing time (and so each picture's capture time); null goes back to the
     * server's clock.
     */
    public synchronized void setListingTime(Date time) {
        listingTime = time == null ? null : new Date(time.getTime());
    }

    /**
     * The time the next listing carries.
     */
    public synchronized Date getListingTime() {
        if (listingTime != null) return new Date(listingTime.getTime());

        long now = System.currentTimeMillis();
        return new Date(now - now % 60000L);
    }

    /**
     * Tells the server the listing moved on: the listing time becomes the current one plus
     * millis and stays fixed there, so every camera gets a new picture.
     */
    public synchronized void advanceListing(long millis) {
        listingTime = new Date(getListingTime().getTime() + millis);
    }

    /**
     * The ImageLink the next listing gives the camera, e.g.
     * http://127.0.0.1:8765/images/4702_cam_20261217124000.jpg.
     */
    public String getImageLink(String cameraId) {
        return imageLink(cameraId, getListingTime());
    }

    /**
     * Every request received since start or the last reset, whatever its answer.
     */
    public int getRequestCount() {
        return requestCount.get();
    }

    /**
     * Requests whose path starts with pathPrefix, e.g. TRAFFIC_IMAGES_PATH or IMAGES_PATH.
     */
    public int getRequestCount(String pathPrefix) {
        int count = 0;
        for (Map.Entry<String, AtomicInteger> entry : requestCountByPath.entrySet()) {
            if (entry.getKey().startsWith(pathPrefix)) count += entry.getValue().get();
        }
        return count;
    }

    public void resetRequestCounts() {
        requestCount.set(0);
        requestCountByPath.clear();
    }

    /**
     * The camera ids of the data file, in its order.
     */
    public List<String> getCameraIds() {
        return Collections.unmodifiableList(new ArrayList<>(cameras.keySet()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            requestCount.incrementAndGet();
            requestCountByPath.computeIfAbsent(path, key -> new AtomicInteger()).incrementAndGet();

            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            } else if (TRAFFIC_IMAGES_PATH.equals(path) || TRAFFIC_INCIDENTS_PATH.equals(path)) {
                String accountKey = exchange.getRequestHeaders().getFirst("AccountKey");
                if (accountKey == null || accountKey.trim().isEmpty()) {
                    sendJson(exchange, 401, new JSONObject().put("fault", "AccountKey header missing"));
                } else if (TRAFFIC_IMAGES_PATH.equals(path)) {
                    sendJson(exchange, 200, trafficImages());
                } else {
                    sendJson(exchange, 200, trafficIncidents());
                }
            } else if (path.startsWith(IMAGES_PATH)) {
                byte[] jpeg = picture(path.substring(IMAGES_PATH.length()));
                if (jpeg == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/jpeg", jpeg);
                }
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JSONObject trafficImages() throws Exception {
        Date time = getListingTime();
        JSONArray value = new JSONArray();

        for (Map.Entry<String, double[]> camera : cameras.entrySet()) {
            JSONObject o = new JSONObject();
            o.put("CameraID", camera.getKey());
            o.put("Latitude", camera.getValue()[0]);
            o.put("Longitude", camera.getValue()[1]);
            o.put("ImageLink", imageLink(camera.getKey(), time));
            value.put(o);
        }

        return new JSONObject().put("value", value);
    }

    private JSONObject trafficIncidents() throws Exception {
        JSONArray value = new JSONArray();
        for (JSONObject incident : incidents) {
            value.put(incident);
        }
        return new JSONObject().put("value", value);
    }

    private static String imageLink(String cameraId, Date time) {
        return BASE_URL + IMAGES_PATH + cameraId + "_cam_" + new SimpleDateFormat(STAMP_PATTERN).format(time) + ".jpg";
    }

    /**
     * The JPEG for a file name like 4702_cam_20261217124000.jpg, or null when the camera is not
     * in the data file or the name has another shape.
     */
    private byte[] picture(String fileName) throws IOException {
        if (!fileName.endsWith(".jpg")) return null;

        String[] fields = fileName.substring(0, fileName.length() - 4).split("_");
        if (fields.length != 3 || !cameras.containsKey(fields[0])) return null;

        Date time;
        try {
            SimpleDateFormat format = new SimpleDateFormat(STAMP_PATTERN);
            format.setLenient(false);
            time = format.parse(fields[2]);
        } catch (ParseException e) {
            return null;
        }

        return render(fields[0], time);
    }

    /**
     * A plain background whose colour depends on camera and time, a band of blocks that differs
     * per camera, and the id and time as text, so every picture differs per camera and listing.
     */
    private static byte[] render(String cameraId, Date time) throws IOException {
        BufferedImage image = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            int seed = (cameraId + "@" + time.getTime()).hashCode();
            g.setColor(new Color(64 + (seed & 0x7f), 64 + ((seed >> 8) & 0x7f), 64 + ((seed >> 16) & 0x7f)));
            g.fillRect(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);

            // Blocks from the id's digits, so a camera stays recognisable even without text.
            g.setColor(Color.DARK_GRAY);
            for (int i = 0; i < cameraId.length(); i++) {
                int h = 10 + 12 * (Character.digit(cameraId.charAt(i), 10) & 0x0f);
                g.fillRect(20 + i * 30, IMAGE_HEIGHT - 20 - h, 20, h);
            }

            // Text needs fonts; without them the picture is still unique by colour and blocks.
            try {
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g.setColor(Color.WHITE);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
                g.drawString(cameraId, 20, 50);
                g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
                g.drawString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time), 20, 80);
            } catch (RuntimeException | Error e) {
                System.err.println("DataMallServer: no text on pictures: " + e);
            }
        } finally {
            g.dispose();
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext()) throw new IOException("no JPEG writer");
        ImageWriter writer = writers.next();
        try (ImageOutputStream out = new MemoryCacheImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(image);
        } finally {
            writer.dispose();
        }
        return bytes.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int code, JSONObject json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
