package tech.oom.idealrecorder;

/**
 * Stand-in for IdealRecorder's status listener, called on the main thread. Every event does nothing
 * until overridden.
 */
public class StatusListener {
    public void onStartRecording() {
    }

    public void onRecordData(byte[] data, int length) {
    }

    public void onStopRecording() {
    }

    public void onFileSaveSuccess(String filePath) {
    }

    public void onFileSaveFailed(String reason) {
    }

    public void onRecordError(int code, String reason) {
    }
}
