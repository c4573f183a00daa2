/*
 * Turns a standby-report JSON object into a StandbyReportResponse, filling in defaults for absent
 * fields. The optional latestSession object becomes a StandbySessionReport. That report is built
 * from its scalar counters and three arrays (network events, audio events and per-domain records),
 * each read element by element into its item type. Without that object the session is null. The
 * top-level flags and counts are read last and passed with the session into the response.
 */
package com.selmelin.remote.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandbyReportParser {
    public static final StandbyReportParser INSTANCE = new StandbyReportParser();

    private StandbyReportParser() {
    }

    /**
     * Missing keys do not throw: optString yields "" and optLong and optInt yield 0 unless a
     * default is given. JSONException arises only from getJSONObject when an array element is not
     * an object, and that aborts the whole parse.
     */
    public static StandbyReportResponse parse(JSONObject json) throws JSONException {
        StandbySessionReport standbySessionReport;
        // optJSONObject also returns null when latestSession exists but is not an object, so that
        // case likewise yields a null session.
        JSONObject sessionJson = json.optJSONObject("latestSession");
        if (sessionJson != null) {
            String sessionId = sessionJson.optString("sessionId");
            long startTimeMs = sessionJson.optLong("startTimeMs");
            long endTimeMs = sessionJson.optLong("endTimeMs");
            long durationMs = sessionJson.optLong("durationMs");
            int totalAttempts = sessionJson.optInt("totalAttempts");
            int blockedCount = sessionJson.optInt("blockedCount");
            int micChecksCount = sessionJson.optInt("micChecksCount", 0);
            // Each list starts empty and stays empty when its array key is missing, so the session
            // is built with empty lists rather than null ones.
            ArrayList networkEvents = new ArrayList();
            JSONArray networkArray = sessionJson.optJSONArray("networkEvents");
            if (networkArray != null) {
                int length = networkArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject event = networkArray.getJSONObject(i);
                    String domain = event.optString("domain");
                    long timestamp = event.optLong("timestamp");
                    String vendorName = event.optString("vendorName");
                    String category = event.optString("category");
                    networkEvents.add(new StandbyNetworkItem(domain, timestamp, vendorName, category, event.optBoolean("wasBlocked")));
                }
            }
            ArrayList audioEvents = new ArrayList();
            JSONArray audioArray = sessionJson.optJSONArray("audioEvents");
            if (audioArray != null) {
                int length = audioArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject event = audioArray.getJSONObject(i);
                    long timestamp = event.optLong("timestamp");
                    String clientPackageName = event.optString("clientPackageName");
                    int audioSource = event.optInt("audioSource");
                    String sourceName = event.optString("sourceName");
                    audioEvents.add(new StandbyAudioItem(timestamp, clientPackageName, audioSource, sourceName));
                }
            }
            ArrayList domainRecords = new ArrayList();
            JSONArray domainArray = sessionJson.optJSONArray("domainRecords");
            if (domainArray != null) {
                int length = domainArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject record = domainArray.getJSONObject(i);
                    String domain = record.optString("domain");
                    String vendorName = record.optString("vendorName");
                    String category = record.optString("category");
                    // queryCount defaults to 1 rather than 0, so a record without a count still
                    // counts as one query. For example, {"domain":"d"} gives wasBlocked false,
                    // queryCount 1, firstSeenMs 0 and lastSeenMs 0.
                    domainRecords.add(new StandbyDomainRecordItem(domain, vendorName, category, record.optBoolean("wasBlocked"), record.optInt("queryCount", 1), record.optLong("firstSeenMs"), record.optLong("lastSeenMs")));
                }
            }
            // micChecksCount is read before the arrays but goes last in this argument list, after
            // the three lists.
            standbySessionReport = new StandbySessionReport(sessionId, startTimeMs, endTimeMs, durationMs, totalAttempts, blockedCount, networkEvents, audioEvents, domainRecords, micChecksCount);
        } else {
            standbySessionReport = null;
        }
        // success and isEnabled default to true, while isCurrentlyStandby and
        // isDisplayOnRadarEnabled default to false. So an empty object {} parses as a successful,
        // enabled, not-in-standby response with no session and zero counts.
        return new StandbyReportResponse(json.optBoolean("success", true), json.optBoolean("isEnabled", true), json.optBoolean("isCurrentlyStandby", false), json.optBoolean("isDisplayOnRadarEnabled", false), standbySessionReport, json.optInt("recentSessionsCount", 0), json.optLong("lifetimeBlockedCount", 0L));
    }
}
