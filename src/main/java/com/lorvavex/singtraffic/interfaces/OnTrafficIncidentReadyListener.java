package com.lorvavex.singtraffic.interfaces;

import com.lorvavex.singtraffic.domain.TrafficIncident;

import java.util.List;

//notify UI that requested traffic incident data is available
public interface OnTrafficIncidentReadyListener {
    /**
     * Receives the incident list; onError carries no detail about the failure.
     */
    void onTrafficIncidentReady(List<TrafficIncident> trafficIncidents);
    void onError();
}
