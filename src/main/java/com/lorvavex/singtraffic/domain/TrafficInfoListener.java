/*
 * Callbacks for DataMall.asyncGetTrafficInfo: onReady after camera data is applied, or onError on
 * failure.
 */
package com.lorvavex.singtraffic.domain;

public interface TrafficInfoListener {
	
	void onReady();
	void onError();

}
