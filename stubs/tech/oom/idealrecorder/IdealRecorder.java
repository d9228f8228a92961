/*
 * There is one shared recorder. start() opens an AudioRecord and starts a worker thread that reads
 * chunks until stop() clears the flag or the byte count reaches maxRecordTime. The thread posts
 * each chunk, and the final save and stop events, to the main thread.
 */
package tech.oom.idealrecorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for IdealRecorder, kept to the members the app calls: records through
 * android.media.AudioRecord on a worker thread, hands each chunk to the status listener and, with
 * WAV on, writes a WAV file. getRecordTime() is the recorded length in milliseconds.
 */
public class IdealRecorder {

    private static final IdealRecorder INSTANCE = new IdealRecorder();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private String filePath;
    private boolean wav;
    private RecordConfig config = new RecordConfig(1, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    private long maxRecordTime = 6000;
    private long volumeInterval = 200;
    private StatusListener listener = new StatusListener();
    private volatile boolean recording;
    private volatile long recordedBytes;

    public static IdealRecorder getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setRecordFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setWavFormat(boolean wav) {
        this.wav = wav;
    }

    public void setRecordConfig(RecordConfig config) {
        this.config = config;
    }

    public void setMaxRecordTime(long maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

    public void setVolumeInterval(long volumeInterval) {
        // Only stored; this stub sends no volume callback.
        this.volumeInterval = volumeInterval;
    }

    public void setStatusListener(StatusListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    public String getRecordFilePath() {
        return filePath;
    }

    public long getRecordTime() {
        return recordedBytes * 1000 / bytesPerSecond();
    }

    private int bytesPerSecond() {
        // Counts two bytes per sample and one channel. At 16000 Hz that is 32000 bytes a second,
        // so 64000 bytes give 2000 ms.
        return config.sampleRate * 2;
    }

    public boolean start() {
        if (recording) {
            return false;
        }
        int bufferSize = AudioRecord.getMinBufferSize(config.sampleRate, config.channelConfig, config.audioFormat);
        AudioRecord record;
        try {
            record = new AudioRecord(config.audioSource, config.sampleRate, config.channelConfig, config.audioFormat,
                    Math.max(bufferSize, 2048));
            record.startRecording();
        } catch (Exception e) {
            mainHandler.post(() -> listener.onRecordError(1, "record start failed: " + e.getMessage()));
            return false;
        }
        recording = true;
        recordedBytes = 0;
        final StatusListener target = listener;
        mainHandler.post(target::onStartRecording);
        new Thread(() -> record(record, Math.max(bufferSize, 2048), target), "IdealRecorder").start();
        return true;
    }

    public void stop() {
        recording = false;
    }

    private void record(AudioRecord record, int bufferSize, StatusListener target) {
        RandomAccessFile out = null;
        String error = null;
        try {
            if (wav && filePath != null) {
                out = new RandomAccessFile(new File(filePath), "rw");
                out.setLength(0);
                // Reserves 44 bytes for the WAV header, which writeWavHeader fills in once the
                // data length is known.
                out.write(new byte[44]);
            }
            byte[] buffer = new byte[bufferSize];
            // With the defaults, 6000 × 32000 / 1000 = 192000 bytes, after which the loop ends as
            // if stopped.
            long maxBytes = maxRecordTime * bytesPerSecond() / 1000;
            while (recording && recordedBytes < maxBytes) {
                int read = record.read(buffer, 0, buffer.length);
                if (read < 0) {
                    break;
                }
                if (read == 0) {
                    continue;
                }
                if (out != null) {
                    out.write(buffer, 0, read);
                }
                recordedBytes += read;
                byte[] chunk = java.util.Arrays.copyOf(buffer, read);
                mainHandler.post(() -> target.onRecordData(chunk, chunk.length));
            }
            if (out != null) {
                writeWavHeader(out);
            }
        } catch (IOException e) {
            error = e.getMessage();
        } finally {
            recording = false;
            record.stop();
            record.release();
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
        final String reason = error;
        mainHandler.post(() -> {
            if (wav) {
                if (reason == null) {
                    target.onFileSaveSuccess(filePath);
                } else {
                    target.onFileSaveFailed(reason);
                }
            }
            target.onStopRecording();
        });
    }

    private void writeWavHeader(RandomAccessFile out) throws IOException {
        int channels = config.channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        long dataLength = recordedBytes;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (dataLength + 36)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) channels));
        out.writeInt(Integer.reverseBytes(config.sampleRate));
        out.writeInt(Integer.reverseBytes(config.sampleRate * channels * 2));
        out.writeShort(Short.reverseBytes((short) (channels * 2)));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataLength));
    }

    /**
     * Stand-in for IdealRecorder's RecordConfig: audio source, sample rate, channel config and audio
     * format, as android.media.AudioRecord takes them.
     */
    public static class RecordConfig {
        final int audioSource;
        final int sampleRate;
        final int channelConfig;
        final int audioFormat;

        public RecordConfig(int audioSource, int sampleRate, int channelConfig, int audioFormat) {
            this.audioSource = audioSource;
            this.sampleRate = sampleRate;
            this.channelConfig = channelConfig;
            this.audioFormat = audioFormat;
        }
    }
}
