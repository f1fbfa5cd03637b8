/*
 * Keeps the fixed set of cameras, each with an id, region, name resource and coordinates. Each
 * also holds the latest image URL, hash and timestamp from updateCamera. The static block
 * registers every camera once into an id map and into Region groups, then sets each region's font
 * size. updateCamera marks a camera dirty when its data changes. requestImage gives the listener a
 * cached or placeholder bitmap at once, and may fetch, cache and deliver a fresh one later. The
 * timestamp also drives relative or absolute age text and a two-way color choice.
 */
package com.lorvavex.singtraffic.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import com.lorvavex.singtraffic.R;
import com.lorvavex.singtraffic.interfaces.OnImageLoadListener;
import com.lorvavex.singtraffic.util.BitmapHelper;
import com.lorvavex.singtraffic.util.Cache;
import com.lorvavex.singtraffic.util.Logger;
import com.lorvavex.singtraffic.util.NetworkHelper;
import com.lorvavex.singtraffic.util.TimeHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance per camera registered in the static block, shared app-wide through the static maps.
 * The per-instance lock is only taken in updateCamera and when a fetch clears dirty.
 */
public class Camera {
    /**
     * Guards the compare-and-set of image, hash and dirty in updateCamera against the dirty clear
     * in the download callback. Without it, a finished download could erase a newer update's dirty
     * flag.
     */
    private final Object lock = new Object();

    /**
     * Keyed by camera id. A HashMap keeps no order, so display order comes from the order field or
     * the regions list.
     */
    private static final Map<String, Camera> cameraMap = new HashMap<String, Camera>();
    /**
     * Regions in the order their first camera was registered.
     */
    private static final List<Region> regions = new ArrayList<Region>();
    /**
     * Lookup by region name resource id, used while registering to append to an existing group.
     */
    private static final Map<Integer, Region> regionMap = new HashMap<Integer, Region>();

    private String id;
    private String label;
    private int nameResourceId;
    private int regionResourceId;
    private Location location;
    /**
     * Image URL from the latest update. While it is null, requestImage never downloads.
     */
    private String image;
    /**
     * Compared in updateCamera to detect a changed image.
     */
    private String hash;
    private Date timestamp;
    /**
     * Set to the current time each time requestImage starts a download.
     */
    private Date requestTime;
    /**
     * Starts true so the first requestImage downloads. updateCamera and invalidateAll set it
     * again; a successful download of the current URL clears it.
     */
    private boolean dirty = true;
    /**
     * Chooses the loading or the error placeholder when nothing is cached. A failed download or
     * setNoImageCameraAsUnavailable clears it; a successful download sets it again.
     */
    private boolean available = true;
    private String imageType;
    private boolean favorite;
    /**
     * Registration index: 0 for the first camera in the static block, then counting up.
     */
    private int order;

    static {
        // Each call adds a camera to cameraMap and to its region's list. Ids must be unique: a
        // repeated id would replace the map entry but still add a second Camera to the region.
        registerCamera("4702", R.string.region_aye, R.string.camera_4702, 1.27237, 103.83240);
        registerCamera("4704", R.string.region_aye, R.string.camera_4704, 1.27877, 103.82375);
        registerCamera("4701", R.string.region_aye, R.string.camera_4701, 1.28710, 103.79633);
        registerCamera("4706", R.string.region_aye, R.string.camera_4706, 1.29792, 103.78205);
        registerCamera("4708", R.string.region_aye, R.string.camera_4708, 1.29939, 103.77990);
        registerCamera("4714", R.string.region_aye, R.string.camera_4714, 1.31023, 103.76438);
        registerCamera("4709", R.string.region_aye, R.string.camera_4709, 1.312019, 103.763002);
        registerCamera("4710", R.string.region_aye, R.string.camera_4710, 1.32153, 103.75273);
        registerCamera("4705", R.string.region_aye, R.string.camera_4705, 1.32618, 103.73028);
        registerCamera("4716", R.string.region_aye, R.string.camera_4716, 1.32227, 103.67453);
        registerCamera("4707", R.string.region_aye, R.string.camera_4707, 1.333446, 103.652701);
        registerCamera("4712", R.string.region_aye, R.string.camera_4712, 1.341244, 103.643913);

        registerCamera("2703", R.string.region_bke, R.string.camera_2703, 1.350478, 103.791034);
        registerCamera("2705", R.string.region_bke, R.string.camera_2705, 1.367286, 103.779470);
        registerCamera("2708", R.string.region_bke, R.string.camera_2708, 1.38650, 103.77470);
        registerCamera("2707", R.string.region_bke, R.string.camera_2707, 1.398300, 103.774247);
        registerCamera("2706", R.string.region_bke, R.string.camera_2706, 1.414142, 103.771168);
        registerCamera("2704", R.string.region_bke, R.string.camera_2704, 1.429589, 103.769311);

        registerCamera("1707", R.string.region_cte, R.string.camera_1707, 1.280366, 103.830451);
        registerCamera("1704", R.string.region_cte, R.string.camera_1704, 1.285694, 103.837525);
        registerCamera("1709", R.string.region_cte, R.string.camera_1709, 1.313842, 103.845603);
        registerCamera("1701", R.string.region_cte, R.string.camera_1701, 1.323605, 103.858780);
        registerCamera("1703", R.string.region_cte, R.string.camera_1703, 1.328147, 103.862203);
        registerCamera("1702", R.string.region_cte, R.string.camera_1702, 1.34355, 103.860198);
        registerCamera("1711", R.string.region_cte, R.string.camera_1711, 1.35296, 103.85719);
        registerCamera("1705", R.string.region_cte, R.string.camera_1705, 1.375925, 103.858799);
        registerCamera("1706", R.string.region_cte, R.string.camera_1706, 1.388610, 103.858060);

        registerCamera("3798", R.string.region_ecp, R.string.camera_3798, 1.291585, 103.861599);
        registerCamera("3704", R.string.region_ecp, R.string.camera_3704, 1.295855, 103.880315);
        registerCamera("3797", R.string.region_ecp, R.string.camera_3797, 1.295657, 103.885283);
        registerCamera("3796", R.string.region_ecp, R.string.camera_3796, 1.297513, 103.898302);
        registerCamera("3795", R.string.region_ecp, R.string.camera_3795, 1.301451, 103.910596);
        registerCamera("3793", R.string.region_ecp, R.string.camera_3793, 1.309331, 103.935050);
        registerCamera("3705", R.string.region_ecp, R.string.camera_3705, 1.327430, 103.973830);
        registerCamera("3702", R.string.region_ecp, R.string.camera_3702, 1.338310, 103.980320);

        registerCamera("8702", R.string.region_kje, R.string.camera_8702, 1.390590, 103.771700);
        registerCamera("8704", R.string.region_kje, R.string.camera_8704, 1.389900, 103.748430);
        registerCamera("8701", R.string.region_kje, R.string.camera_8701, 1.386470, 103.741430);
        registerCamera("8706", R.string.region_kje, R.string.camera_8706, 1.366400, 103.708990);

        registerCamera("1001", R.string.region_kpe, R.string.camera_1001, 1.295313, 103.871146);
        registerCamera("1004", R.string.region_kpe, R.string.camera_1004, 1.319536, 103.875067);
        registerCamera("1002", R.string.region_kpe, R.string.camera_1002, 1.319541, 103.878563);
        registerCamera("1003", R.string.region_kpe, R.string.camera_1003, 1.323957, 103.872858);
        registerCamera("1006", R.string.region_kpe, R.string.camera_1006, 1.357099, 103.902042);
        registerCamera("1005", R.string.region_kpe, R.string.camera_1005, 1.363520, 103.905394);

        registerCamera("1504", R.string.region_mce, R.string.camera_1504, 1.294099, 103.876056);
        registerCamera("1505", R.string.region_mce, R.string.camera_1505, 1.275298, 103.866390);
        registerCamera("1502", R.string.region_mce, R.string.camera_1502, 1.271351, 103.861828);
        registerCamera("1503", R.string.region_mce, R.string.camera_1503, 1.270664, 103.856978);
        registerCamera("1501", R.string.region_mce, R.string.camera_1501, 1.274144, 103.851317);

        registerCamera("6711", R.string.region_pie, R.string.camera_6711, 1.337710, 103.977827);
        registerCamera("6713", R.string.region_pie, R.string.camera_6713, 1.340298, 103.945652);
        registerCamera("5794", R.string.region_pie, R.string.camera_5794, 1.330969, 103.916862);
        registerCamera("5795", R.string.region_pie, R.string.camera_5795, 1.326025, 103.905625);
        registerCamera("5797", R.string.region_pie, R.string.camera_5797, 1.322875, 103.891079);
        registerCamera("5798", R.string.region_pie, R.string.camera_5798, 1.320361, 103.877174);
        registerCamera("5799", R.string.region_pie, R.string.camera_5799, 1.328172, 103.868519);
        registerCamera("6701", R.string.region_pie, R.string.camera_6701, 1.329334, 103.858222);
        registerCamera("6703", R.string.region_pie, R.string.camera_6703, 1.328899, 103.841210);
        registerCamera("6704", R.string.region_pie, R.string.camera_6704, 1.326574, 103.826857);
        registerCamera("6705", R.string.region_pie, R.string.camera_6705, 1.332124, 103.817680);
        registerCamera("6706", R.string.region_pie, R.string.camera_6706, 1.349429, 103.795280);
        registerCamera("6710", R.string.region_pie, R.string.camera_6710, 1.344205, 103.785770);
        registerCamera("6712", R.string.region_pie, R.string.camera_6712, 1.332691, 103.770278);
        registerCamera("6715", R.string.region_pie, R.string.camera_6715, 1.356299, 103.716071);
        registerCamera("6714", R.string.region_pie, R.string.camera_6714, 1.361742, 103.703341);
        registerCamera("6708", R.string.region_pie, R.string.camera_6708, 1.345996, 103.690160);
        registerCamera("6716", R.string.region_pie, R.string.camera_6716, 1.322893, 103.663505);

        registerCamera("9701", R.string.region_sle, R.string.camera_9701, 1.394663, 103.834746);
        registerCamera("9702", R.string.region_sle, R.string.camera_9702, 1.394741, 103.817971);
        registerCamera("9706", R.string.region_sle, R.string.camera_9706, 1.412701, 103.806427);
        registerCamera("9704", R.string.region_sle, R.string.camera_9704, 1.422143, 103.795421);
        registerCamera("9705", R.string.region_sle, R.string.camera_9705, 1.426277, 103.787166);
        registerCamera("9703", R.string.region_sle, R.string.camera_9703, 1.422857, 103.773005);

        registerCamera("7791", R.string.region_tpe, R.string.camera_7791, 1.354245, 103.963782);
        registerCamera("7793", R.string.region_tpe, R.string.camera_7793, 1.377047, 103.929470);
        registerCamera("7794", R.string.region_tpe, R.string.camera_7794, 1.379887, 103.920092);
        registerCamera("7795", R.string.region_tpe, R.string.camera_7795, 1.384327, 103.915857);
        registerCamera("7796", R.string.region_tpe, R.string.camera_7796, 1.395593, 103.905157);
        registerCamera("7797", R.string.region_tpe, R.string.camera_7797, 1.400026, 103.857025);
        registerCamera("7798", R.string.region_tpe, R.string.camera_7798, 1.397488, 103.854005);

        registerCamera("2701", R.string.region_checkpoints, R.string.camera_2701, 1.447024, 103.771654);
        registerCamera("2702", R.string.region_checkpoints, R.string.camera_2702, 1.445554, 103.768340);
        registerCamera("4703", R.string.region_checkpoints, R.string.camera_4703, 1.348698, 103.635041);
        registerCamera("4713", R.string.region_checkpoints, R.string.camera_4713, 1.347646, 103.636696);

        registerCamera("4799", R.string.region_sentosa_gateway, R.string.camera_4799, 1.260278, 103.823889);
        registerCamera("4798", R.string.region_sentosa_gateway, R.string.camera_4798, 1.260000, 103.823611);

        // Must follow the registrations, since setRegionInfo ignores a region that no camera has
        // created yet.
        setRegionInfo(R.string.region_aye, 20);
        setRegionInfo(R.string.region_bke, 20);
        setRegionInfo(R.string.region_cte, 20);
        setRegionInfo(R.string.region_ecp, 20);
        setRegionInfo(R.string.region_kje, 20);
        setRegionInfo(R.string.region_kpe, 20);
        setRegionInfo(R.string.region_mce, 20);
        setRegionInfo(R.string.region_pie, 20);
        setRegionInfo(R.string.region_sle, 20);
        setRegionInfo(R.string.region_tpe, 20);
        setRegionInfo(R.string.region_checkpoints, 14);
        setRegionInfo(R.string.region_sentosa_gateway, 14);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getNameResourceId() {
        return nameResourceId;
    }

    public void setNameResourceId(int nameResourceId) {
        this.nameResourceId = nameResourceId;
    }

    public int getRegionResourceId() {
        return regionResourceId;
    }

    public void setRegionResourceId(int regionResourceId) {
        this.regionResourceId = regionResourceId;
    }

    /**
     * Label "3" and name "X" give "3. X". The label comes from setLabels.
     */
    public String getNameWithLabel(Context context) {
        return String.format("%s. %s", getLabel(), getName(context));
    }

    public String getName(Context context) {
        return context.getString(nameResourceId);
    }

    public String getRegion(Context context) {
        return context.getString(regionResourceId);
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Date getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(Date requestTime) {
        this.requestTime = requestTime;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    /**
     * Returns an empty string for a null timestamp. Otherwise it gives relative text or a
     * formatted date or time, depending on the relative time preference.
     */
    public String getTimestampAsString(Context context) {
        String timeString = "";

        if (getTimestamp() != null) {
            Date currentTime = TimeHelper.getCurrentTime();
            // Whole seconds since the timestamp, truncated toward zero.
            long diff = (currentTime.getTime() - getTimestamp().getTime()) / 1000;
            int time;
            SimpleDateFormat formatter;

            if (Preferences.isShowRelativeTime(context)) {
                // Picks the largest unit that fits. 7500 s is under 86400 but at least 3600, so
                // time = 2 and the n-hours string is formatted with 2. A count of exactly 1 uses
                // the singular string.
                if (diff >= 86400) {
                    time = (int) (diff / 86400);
                    timeString = time > 1 ?
                            String.format(context.getString(R.string.msg_n_days_ago), time) :
                            context.getString(R.string.msg_a_day_ago);
                } else if (diff >= 3600) {
                    time = (int) (diff / 3600);
                    timeString = time > 1 ?
                            String.format(context.getString(R.string.msg_n_hrs_ago), time) :
                            context.getString(R.string.msg_an_hr_ago);
                } else if (diff >= 60) {
                    time = (int) (diff / 60);
                    timeString = time > 1 ?
                            String.format(context.getString(R.string.msg_n_mins_ago), time) :
                            context.getString(R.string.msg_a_min_ago);
                } else {
                    // Here diff is below 60. A value of 0 or 1, or a negative one from a future
                    // timestamp, fails time > 1 and uses the singular seconds string.
                    time = (int) diff;
                    timeString = time > 1 ?
                            String.format(context.getString(R.string.msg_n_secs_ago), time) :
                            context.getString(R.string.msg_a_sec_ago);
                }
            } else {
                // A day or older shows the date_format pattern, anything newer the time_format
                // pattern. Both patterns come from resources, so the layout of the text can vary
                // by locale resource.
                if (diff >= 86400) {
                    formatter = new SimpleDateFormat(context.getString(R.string.date_format));
                    timeString = formatter.format(getTimestamp());
                } else {
                    formatter = new SimpleDateFormat(context.getString(R.string.time_format));
                    timeString = formatter.format(getTimestamp());
                }
            }
        }

        return timeString;
    }

    /**
     * Returns the first color string unless the timestamp is at least 600 seconds old, in which
     * case it returns the second. A null timestamp keeps the first.
     */
    public String getTimestampAsColor() {
        String color = "#0069B5";

        if (getTimestamp() != null) {
            Date currentTime = TimeHelper.getCurrentTime();
            long diff = (currentTime.getTime() - getTimestamp().getTime()) / 1000;

            if (diff >= (10 * 60)) {
                color = "#ee0000";
            }
        }

        return color;
    }

    /**
     * Null for an id not registered in the static block.
     */
    public static Camera getCameraById(String id) {
        return cameraMap.containsKey(id) ? cameraMap.get(id) : null;
    }

    /**
     * Ids not registered in the static block are only logged, so the feed cannot add cameras. hash
     * and timestamp must be non-null.
     */
    public static void updateCamera(String id, Location location, String image, String hash, Date timestamp) {
        Logger.debug("#: updating camera: %s %s %s", id, hash, timestamp);

        if (cameraMap.containsKey(id)) {
            Camera camera = cameraMap.get(id);

            synchronized (camera.lock) {
                // A new camera's hash is null and String.equals(null) is false, so its first
                // update always passes and the stored timestamp is read only when the hashes
                // match. A change in either value replaces all four fields and marks the camera
                // dirty. An identical update leaves dirty as it was.
                if (!hash.equals(camera.getHash()) ||
                    timestamp.getTime() != camera.getTimestamp().getTime()) {
                    camera.setImage(image);
                    camera.setLocation(location);
                    camera.setHash(hash);
                    camera.setTimestamp(timestamp);
                    camera.setDirty(true);
                }
            }
        } else {
            Logger.warn("#: unknown camera: %s", id);
        }
    }

    /**
     * Numbers the given list from 1 in iteration order, so three cameras get "1", "2", "3".
     * Calling it with another list renumbers only those cameras.
     */
    public static void setLabels(List<Camera> cameraList) {
        int i = 1;
        for (Camera camera: cameraList) {
            camera.setLabel(String.valueOf(i++));
        }
    }

    private static void registerCamera(String id, int regionResourceId, int nameResourceId, double lat, double lng) {
        Camera camera = new Camera();

        camera.setId(id);
        camera.setRegionResourceId(regionResourceId);
        camera.setNameResourceId(nameResourceId);

        // The empty provider name is there only because Location needs one; the object just
        // carries the coordinates.
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lng);
        camera.setLocation(location);
        // Read before the put, so orders run 0, 1, 2 and so on in registration order.
        camera.setOrder(cameraMap.size());
        camera.setFavorite(false);

        cameraMap.put(id, camera);

        Region region;

        // Regions are created on first use, so the regions list follows the order in which each
        // region first appears in the static block.
        if (regionMap.containsKey(regionResourceId)) {
            region = regionMap.get(regionResourceId);
        } else {
            region = new Region();
            region.setNameResourceId(regionResourceId);
            regionMap.put(regionResourceId, region);
            regions.add(region);
        }

        // A camera's position within its region also follows registration order.
        region.getCameras().add(camera);
    }

    /**
     * Does nothing for a region with no registered camera.
     */
    private static void setRegionInfo(int regionResourceId, int fontSize) {
        if (regionMap.containsKey(regionResourceId)) {
            regionMap.get(regionResourceId).setFontSize(fontSize);
        }
    }

    /**
     * Returns the static list itself, so changes by a caller affect every later caller.
     */
    public static List<Region> getRegions() {
        return regions;
    }

    /**
     * Marks every camera that has not yet received an image URL as unavailable, so requestImage
     * shows the error image when nothing is cached. It never sets available back to true; only a
     * successful download does.
     */
    public static void setNoImageCameraAsUnavailable() {
        for (Camera camera : cameraMap.values()) {
            if (camera.getImage() == null) {
                camera.setAvailable(false);
            }
        }
    }

    /**
     * Makes the next requestImage of each camera that has an image URL download again, even when
     * bytes are cached.
     */
    public static void invalidateAll() {
        for (Camera camera : cameraMap.values()) {
            camera.setDirty(true);
        }
    }

    /**
     * Calls the listener at once, and possibly a second time once a download finishes or fails.
     * Each call passes the camera id and a tag naming the bitmap's source.
     */
    public void requestImage(final Context context, final OnImageLoadListener listener, final boolean thumbnail) {
        // The cache key is the camera id, the same key the download callback writes under.
        byte[] content = (byte[]) Cache.getObject(getId());

        if (content == null) {
            // With nothing cached, an available camera shows the loading image and an unavailable
            // one the error image.
            if (available) {
                listener.onImageLoad(PrefinedImage.getLoadingImage(context), id, "initial loading");
            } else {
                listener.onImageLoad(PrefinedImage.getErrorImage(context), id, "initial unavailable");
            }
        } else {
            listener.onImageLoad(BitmapHelper.decodeByteArray(context, content, thumbnail), id, "initial previous");
        }

        Logger.debug(
                "#: requesting image status: %s %s %s %s",
                id,
                content == null ? "content is null" : "content is not null",
                image == null ? "image is null" : "image is not null",
                isDirty() ? "dirty" : "not dirty");

        // Cached bytes on a clean camera give just the one immediate callback. A dirty camera, or
        // one with nothing cached, downloads when it has a URL. A camera without a URL never
        // downloads.
        if ((content == null || isDirty()) && image != null) {
            requestTime = TimeHelper.getCurrentTime();
            Logger.debug("#: requesting image: %s", id);
            // Captures the URL being fetched, so the callback can tell whether updateCamera
            // replaced it in the meantime.
            final String requested = image;

            NetworkHelper.asyncHttpGetFile(context, image, null, new NetworkHelper.OnFileReadyListener() {
                @Override
                public void onFileReady(byte[] content) {
                    // Stored before dirty is cleared, so a later request finds these bytes under
                    // the same id key.
                    Cache.putObject(context, getId(), content);

                    setAvailable(true);
                    synchronized (lock) {
                        // An update during the fetch set a new URL, so dirty stays for it.
                        if (requested.equals(image)) setDirty(false);
                    }

                    // The decoded bitmap follows the same thumbnail flag as the immediate
                    // callback.
                    Bitmap bitmap = BitmapHelper.decodeByteArray(context, content, thumbnail);

                    Logger.debug("#: returning requested image: %s", id);
                    listener.onImageLoad(bitmap, id, "camera");
                }

                @Override
                public void onError(int response) {
                    Logger.error("#: error requesting image: %s: %d", id, response);

                    // dirty stays set on failure, so a later request downloads again. The error
                    // image replaces whatever the first callback showed.
                    setAvailable(false);
                    listener.onImageLoad(PrefinedImage.getErrorImage(context), id, "error");
                }
            });
        }
    }
}
