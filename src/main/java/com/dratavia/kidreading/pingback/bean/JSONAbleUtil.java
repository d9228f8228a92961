/*
 * Serializes each pingback trace bean into an org.json JSONObject under fixed snake_case or
 * camelCase keys, with one overloaded toJson per bean type. Overloads for composite traces call
 * other overloads for their nested beans, so a ManifestTrace, AsrTrace or PayTrace yields a nested
 * object. Every overload returns null for a null bean, and JSONObject.put removes a key whose
 * value is null, so a missing nested bean or null field is left out rather than written as JSON
 * null. The keys are the output format, so renaming one changes what is emitted.
 */
package com.dratavia.kidreading.pingback.bean;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public final class JSONAbleUtil {

    /**
     * JSONException comes from put, which rejects values such as non-finite numbers; it is passed
     * to the caller rather than caught here.
     */
    public static JSONObject toJson(SlowDownloadTrace slowDownload) throws JSONException {
        if(slowDownload == null) return null;
        JSONObject object = new JSONObject();
        object.put("url",slowDownload.getUrl());
        object.put("size",slowDownload.getSize());
        object.put("speed",slowDownload.getSpeed());
        object.put("time",slowDownload.getTime());
        object.put("retry",slowDownload.getRetry());
        object.put("type",slowDownload.getType());
        return object;
    }

    public static JSONObject toJson(ManifestTrace manifest) throws JSONException {
        if(manifest == null) return null;
        JSONObject object = new JSONObject();
        object.put("url",manifest.getUrl());
        object.put("total",manifest.getTotal());
        object.put("hits",manifest.getHits());
        // getDownloads is turned into a nested object by whichever overload matches its type; if
        // that yields null the key is left out.
        object.put("downloads",toJson(manifest.getDownloads()));
        // fail_urls is put exactly as the getter returns it, so its JSON shape depends on that
        // getter's type.
        object.put("fail_urls",manifest.getFail_urls());
        return object;
    }

    public static JSONObject toJson(AvailableSizeTrace availableSize) throws JSONException {
        if(availableSize == null) return null;
        JSONObject object = new JSONObject();
        object.put("is_show_dialog_at_200m",availableSize.is_show_dialog_at_200m());
        object.put("available_size",availableSize.getAvailable_size());
        // The key is spelled show_statue; changing the spelling alters the emitted field name.
        object.put("show_statue",availableSize.getShow_statue());
        return object;
    }

    /**
     * Only url and error are emitted, and a null error is simply absent from the object.
     */
    public static JSONObject toJson(WebViewErrorTrace webViewError) throws JSONException {
        if(webViewError == null) return null;
        JSONObject object = new JSONObject();
        object.put("url",webViewError.getUrl());
        object.put("error",webViewError.getError());
        return object;
    }

    /**
     * The three timing fields are copied as returned, with no unit conversion or summing.
     */
    public static JSONObject toJson(Duration duration) throws JSONException {
        if(duration == null) return null;
        JSONObject object = new JSONObject();
        object.put("web_dur",duration.getWeb_dur());
        object.put("actual_dur",duration.getActual_dur());
        object.put("duration",duration.getDuration());
        return object;
    }

    /**
     * Six keys are copied as returned, with order_no and hw_order_no kept as separate entries.
     */
    public static JSONObject toJson(PayParams payParams) throws JSONException {
        if(payParams == null) return null;
        JSONObject object = new JSONObject();
        object.put("order_no",payParams.getOrder_no());
        object.put("result",payParams.getResult());
        object.put("product_id",payParams.getProduct_id());
        object.put("type",payParams.getType());
        object.put("hw_order_no",payParams.getHw_order_no());
        object.put("hw_rst",payParams.getHw_rst());
        return object;
    }

    /**
     * hit and hit_reason are written independently; nothing here checks that they agree.
     */
    public static JSONObject toJson(InterruptTrace interruptTrace) throws JSONException {
        if(interruptTrace == null) return null;
        JSONObject object = new JSONObject();
        object.put("url",interruptTrace.getUrl());
        object.put("time",interruptTrace.getTime());
        object.put("hit",interruptTrace.getHit());
        object.put("hit_reason",interruptTrace.getHit_reason());
        object.put("error",interruptTrace.getError());
        return object;
    }

    /**
     * first, last and visits are copied as-is, with no ordering check between first and last.
     */
    public static JSONObject toJson(ActivityTrace activity) throws JSONException {
        if(activity == null) return null;
        JSONObject object = new JSONObject();
        object.put("first",activity.getFirst());
        object.put("last",activity.getLast());
        object.put("visits",activity.getVisits());
        return object;
    }

    public static JSONObject toJson(AppShareTrace appShare) throws JSONException {
        if(appShare == null) return null;
        JSONObject object = new JSONObject();
        object.put("share_platform",appShare.getShare_platform());
        object.put("share_type",appShare.getShare_type());
        return object;
    }

    /**
     * load_time and init_time are emitted separately; neither is derived from the other here.
     */
    public static JSONObject toJson(LaunchTrace launch) throws JSONException {
        if(launch == null) return null;
        JSONObject object = new JSONObject();
        object.put("load_time",launch.getLoad_time());
        object.put("init_time",launch.getInit_time());
        return object;
    }

    public static JSONObject toJson(AppClickTrace appClick) throws JSONException {
        if(appClick == null) return null;
        JSONObject object = new JSONObject();
        object.put("view",appClick.getView());
        object.put("action",appClick.getAction());
        return object;
    }

    public static JSONObject toJson(NetMonitorTrace netMonitor) throws JSONException {
        if(netMonitor == null) return null;
        JSONObject object = new JSONObject();
        object.put("ping_info",netMonitor.getPing_info());
        object.put("down_avg_speed",netMonitor.getDown_avg_speed());
        return object;
    }

    /**
     * avg_speed is taken from the bean, not computed here from size and time.
     */
    public static JSONObject toJson(ManifestDownloadTrack manifestDownloadTrack) throws JSONException {
        if(manifestDownloadTrack == null) return null;
        JSONObject object = new JSONObject();
        object.put("total",manifestDownloadTrack.getTotal());
        object.put("size",manifestDownloadTrack.getSize());
        object.put("time",manifestDownloadTrack.getTime());
        object.put("avg_speed",manifestDownloadTrack.getAvg_speed());
        object.put("retry",manifestDownloadTrack.getRetry());
        object.put("fails",manifestDownloadTrack.getFails());
        return object;
    }

    /**
     * Both digests are emitted side by side; no comparison between them happens in this method.
     */
    public static JSONObject toJson(CheckMD5Track checkMD5Track) throws JSONException {
        if(checkMD5Track == null) return null;
        JSONObject object = new JSONObject();
        object.put("url",checkMD5Track.getUrl());
        object.put("download_file_md5",checkMD5Track.getDownload_file_md5());
        object.put("manifest_asset_md5",checkMD5Track.getManifest_asset_md5());
        return object;
    }

    /**
     * Disk figures are copied as returned, with no unit conversion.
     */
    public static JSONObject toJson(DeviceInfoTrace deviceInfoTrace) throws JSONException {
        if(deviceInfoTrace == null) return null;
        JSONObject object = new JSONObject();
        object.put("disk_app_use",deviceInfoTrace.getDisk_app_use());
        object.put("disk_free",deviceInfoTrace.getDisk_free());
        return object;
    }
    public static JSONObject toJson(ErrorLogTrace errorLogTrace) throws JSONException {
        if(errorLogTrace == null) return null;
        JSONObject object = new JSONObject();
        object.put("type",errorLogTrace.getType());
        // text is put as-is; JSONObject escapes it when the object is turned into a string.
        object.put("text",errorLogTrace.getText());
        return object;
    }

    public static JSONObject toJson(AsrTrace asr) throws JSONException {
        if(asr == null) return null;
        JSONObject object = new JSONObject();
        object.put("stop_reason",asr.getStop_reason());
        object.put("error_msg",asr.getError_msg());
        // audio_dur is nested through the overload matching getAudio_dur's type and is left out
        // when that yields null.
        object.put("audio_dur",toJson(asr.getAudio_dur()));
        // sessionId is camelCase, unlike the other keys of this object.
        object.put("sessionId",asr.getSessionId());
        return object;
    }

    /**
     * what and extra are copied as returned, next to the remote url and the local audio_path.
     */
    public static JSONObject toJson(AudioErrorTrace audioError) throws JSONException {
        if(audioError == null) return null;
        JSONObject object = new JSONObject();
        object.put("url",audioError.getUrl());
        object.put("audio_path",audioError.getAudio_path());
        object.put("what",audioError.getWhat());
        object.put("extra",audioError.getExtra());
        return object;
    }

    /**
     * Single key, so a null title yields an empty object rather than null.
     */
    public static JSONObject toJson(PushTrace push) throws JSONException {
        if(push == null) return null;
        JSONObject object = new JSONObject();
        object.put("push_title",push.getPush_title());
        return object;
    }

    public static JSONObject toJson(PayTrace pay) throws JSONException {
        if(pay == null) return null;
        JSONObject object = new JSONObject();
        object.put("step",pay.getStep());
        // params is nested through the matching overload; when it yields null the object holds
        // only step.
        object.put("params",toJson(pay.getParams()));
        return object;
    }

    public static JSONObject toJson(CanIUseTrace canIUse) throws JSONException {
        if(canIUse == null) return null;
        JSONObject object = new JSONObject();
        object.put("ability",canIUse.getAbility());
        object.put("code",canIUse.getCode());
        return object;
    }

    /**
     * crop_dimen and crop_size come straight from the bean, without any recomputation.
     */
    public static JSONObject toJson(CompressTrace compress) throws JSONException {
        if(compress == null) return null;
        JSONObject object = new JSONObject();
        object.put("url",compress.getUrl());
        object.put("crop_dimen",compress.getCrop_dimen());
        object.put("crop_size",compress.getCrop_size());
        object.put("time",compress.getTime());
        return object;
    }

    public static JSONObject toJson(EnterTrace enter) throws JSONException {
        if(enter == null) return null;
        JSONObject object = new JSONObject();
        object.put("type",enter.getType());
        object.put("url",enter.getUrl());
        return object;
    }

    /**
     * Eleven keys, written in camelCase unlike most other overloads; totalTime is copied, not
     * recomputed from the phase times.
     */
    public static JSONObject toJson(HttpEventTrace httpEvent) throws JSONException {
        if(httpEvent == null) return null;
        JSONObject object = new JSONObject();
        object.put("url",httpEvent.getUrl());
        object.put("totalTime",httpEvent.getTotalTime());
        object.put("dnsTime",httpEvent.getDnsTime());
        object.put("socketTime",httpEvent.getSocketTime());
        object.put("tlsTime",httpEvent.getTlsTime());
        object.put("sendTime",httpEvent.getSendTime());
        object.put("respTime",httpEvent.getRespTime());
        object.put("respSize",httpEvent.getRespSize());
        object.put("state",httpEvent.getState());
        object.put("errorCode",httpEvent.getErrorCode());
        object.put("errorDetail",httpEvent.getErrorDetail());
        return object;
    }

    /**
     * push_toggle is copied as returned, alongside the push device id and platform.
     */
    public static JSONObject toJson(UserDeviceTrace userDevice) throws JSONException {
        if(userDevice == null) return null;
        JSONObject object = new JSONObject();
        object.put("push_device_id",userDevice.getPush_device_id());
        object.put("push_plat",userDevice.getPush_plat());
        object.put("push_toggle",userDevice.getPush_toggle());
        return object;
    }
}
