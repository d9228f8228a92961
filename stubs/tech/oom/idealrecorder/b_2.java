package tech.oom.idealrecorder;

/**
 * Stand-in for IdealRecorder's status listener (obfuscated name b_2), called on the main thread:
 * a() started, a(data, length) recorded data, b() stopped, b(path) file saved, a(reason) file not
 * saved, a(code, reason) recording error. Every event does nothing until overridden.
 */
public class b_2 {
    public void a() {
    }

    public void a(byte[] data, int length) {
    }

    public void b() {
    }

    public void b(String filePath) {
    }

    public void a(String reason) {
    }

    public void a(int code, String reason) {
    }
}
