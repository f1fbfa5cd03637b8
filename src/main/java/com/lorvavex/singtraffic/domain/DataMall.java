/*
 * Fetches camera and traffic-incident feeds over HTTP and turns their JSON into domain objects.
 * Both async methods build the same two-header request from string resources and pass it to
 * NetworkHelper.asyncHttpGetJson. Its callback walks the top-level "value" array one entry at a
 * time, so a bad entry is logged and skipped instead of aborting the batch. Camera entries go
 * straight into Camera's shared state through updateCamera, while incidents are collected into a
 * new list handed to the caller. Success is reported through onReady or onTrafficIncidentReady,
 * and any exception escaping the parse, including one thrown by that success callback, ends in
 * listener.onError.
 */
package com.lorvavex.singtraffic.domain;

import android.content.Context;
import android.location.Location;

import com.lorvavex.singtraffic.R;
import com.lorvavex.singtraffic.interfaces.OnTrafficIncidentReadyListener;
import com.lorvavex.singtraffic.util.Logger;
import com.lorvavex.singtraffic.util.NetworkHelper;
import com.lorvavex.singtraffic.util.TimeHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataMall {
	
	/**
	 * Shared parser for the 14-digit timestamp token in camera image file names; only
	 * parseDateTime uses it.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	
	public static void asyncGetTrafficInfo(final Context context, final TrafficInfoListener listener) {
		
		String url = context.getString(R.string.datamall_traffic_info_query);
		
		// Both requests send the same AccountKey and UniqueUserId headers, read from string
		// resources.
		Map<String, String> headers = new HashMap<>();
		headers.put("AccountKey", context.getString(R.string.datamall_account_key));
		headers.put("UniqueUserId", context.getString(R.string.datamall_unique_user_id));
		
		NetworkHelper.asyncHttpGetJson(context, url, headers, new NetworkHelper.OnJsonReadyListener() {
			
			@Override
			public void onJsonReady(JSONObject json, Date header) {		
				try {
					Logger.debug("#: data received, processing ..");
					
					// A response without "value" is logged but still reaches listener.onReady
					// below, so callers see success with unchanged camera data.
					if (json.has("value")) {
						JSONArray feature = json.getJSONArray("value");
						Logger.debug("#: total cameras: %d", feature.length());
						
						for (int i = 0; i < feature.length(); i++) {
							// Per-entry try: a missing field or a non-numeric coordinate skips
							// only this camera.
							try {
								JSONObject o = feature.getJSONObject(i);
								String imageLink = o.getString("ImageLink");
								Location location = new Location("DataMall");
								location.setLatitude(o.getDouble("Latitude"));
								location.setLongitude(o.getDouble("Longitude"));
								// The capture time comes from the image file name; the response's
								// header date is not used here.
								Camera.updateCamera(
										o.getString("CameraID"),
										location,
										imageLink,
										imageLink,
										parseDateTime(imageLink));								
							} catch (Exception e) {
								Logger.error("#: error: %s", e.getMessage());
							}
						}
						
						// Runs once, after the whole array has been applied, so it sees every
						// camera updated in this batch.
						Camera.setNoImageCameraAsUnavailable();
						
					} else {
						Logger.error("#: error: 'value' property not found in JSON");
					}
					
					listener.onReady();
				} catch (Exception e) {
					// The inner try stops a throwing listener.onError from escaping the network
					// callback.
					try {
						Logger.error(e);
						listener.onError();
					} catch (Exception ee) {
						Logger.error("#: error in error handing: %s", ee.getMessage());
					}
				}
			}			
			
			// For HTTP failures only the status code is logged; the listener gets a plain onError
			// with no details.
			@Override
			public void onError(int statusCode) {
				try {
					Logger.error("#: http error: %d", statusCode);
					listener.onError();
				} catch (Exception e) {
					Logger.error("#: error in error handing: %s", e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Same request flow as asyncGetTrafficInfo, but it builds a fresh TrafficIncident list instead
	 * of updating shared camera state.
	 */
	public static void asyncGetTrafficIncidents(final Context context, final OnTrafficIncidentReadyListener listener) {
		String url = context.getString(R.string.datamall_traffic_incidents_query);
		
		Map<String, String> headers = new HashMap<>();
		headers.put("AccountKey", context.getString(R.string.datamall_account_key));
		headers.put("UniqueUserId", context.getString(R.string.datamall_unique_user_id));		
		
		NetworkHelper.asyncHttpGetJson(context, url, headers, new NetworkHelper.OnJsonReadyListener() {
			
			@Override
			public void onJsonReady(JSONObject json, Date header) {
				try {
					Logger.debug("#: data received, processing ..");
					Logger.debug(json.toString());
					
					// The listener receives an empty list when "value" is missing or when every
					// entry fails to parse.
					List<TrafficIncident> result = new ArrayList<>();
					
					if (json.has("value")) {
						JSONArray feature = json.getJSONArray("value");
						
						for (int i = 0; i < feature.length(); i++) {
							try {
								JSONObject o = feature.getJSONObject(i);							
								Location location = new Location("DataMall");
								location.setLatitude(o.getDouble("Latitude"));
								location.setLongitude(o.getDouble("Longitude"));
								
								TrafficIncident incident = new TrafficIncident();
								incident.setType(o.getString("Type"));
								incident.setLocation(location);
								incident.setMessage(o.getString("Message"));
								
								result.add(incident);
								
							} catch (Exception e) {
								Logger.error("#: error: %s", e.getMessage());
							}
						}						
						
					} else {
						Logger.error("#: error: 'value' property not found in JSON");
					}
					
					listener.onTrafficIncidentReady(result);
				} catch (Exception e) {
					try {
						Logger.error(e);
						listener.onError();
					} catch (Exception ee) {
						Logger.error("#: error in error handing: %s", ee.getMessage());
					}
				}
			}			
			
			@Override
			public void onError(int statusCode) {
				try {
					Logger.error("#: http error: %d", statusCode);
					listener.onError();
				} catch (Exception e) {
					Logger.error("#: error in error handing: %s", e.getMessage());
				}
			}
		});		
	}
	
	/**
	 * Takes the third underscore-separated token of the file name in url and parses it with
	 * format. For a link ending in a_b_T.jpg, the file name is a_b_T.jpg and the stem is a_b_T, so
	 * T must match yyyyMMddHHmmss.
	 */
	private static Date parseDateTime(String url) {
		Date result = null;
		
		try {
			String fileName = url.substring(url.lastIndexOf('/') + 1);
			String fileNameWithoutExtension = fileName.substring(0, fileName.lastIndexOf('.'));
			String dateTimeStr = fileNameWithoutExtension.split("_")[2];
			result = format.parse(dateTimeStr);
		} catch (Exception e) {
			Logger.error("#: error parsing date time from camera image url: %s: %s", url, e.getMessage());
			
			// Any failure falls back to the current time, so the result is never null. Failures
			// include a name with no '.' (lastIndexOf gives -1 and substring throws), fewer than
			// three tokens, or an unparsable token.
			result = TimeHelper.getCurrentTime();
		}
		
		return result;
	}

}
