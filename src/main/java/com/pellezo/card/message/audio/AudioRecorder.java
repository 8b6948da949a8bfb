package com.pellezo.card.message.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.pellezo.card.tool.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records one voice clip from the microphone into a file on its own thread: start() begins,
 * finish() ends and keeps the clip, cancel() ends and deletes it. The clip is 16-bit mono PCM at
 * 8 kHz in a WAV container (whatever the file's name), which MediaPlayer plays back. The listener
 * hears, on the main thread, the start, the volume level (0-5, PCMUtil) of each block read and the
 * end with the clip's length in whole seconds.
 */
public class AudioRecorder extends Thread {

    public interface RecordListener {
        void onRecordStart();

        void onRecordProcess(int volume);

        void onRecordFinish(boolean isCancel, int second);
    }

    private static final int SAMPLE_RATE = 8000;
    private static final int HEADER_SIZE = 44;

    private final String mPath;
    private final RecordListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mRecording = true;
    private volatile boolean mCancel;

    public AudioRecorder(String path, RecordListener listener) {
        super("AudioRecorder");
        mPath = path;
        mListener = listener;
    }

    public String getPath() {
        return mPath;
    }

    public void finish() {
        mRecording = false;
    }

    public void cancel() {
        mCancel = true;
        mRecording = false;
    }

    @Override
    public void run() {
        long samples = 0;
        AudioRecord record = null;
        RandomAccessFile out = null;
        boolean failed = false;
        try {
            int bufferSize = Math.max(SAMPLE_RATE / 5, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) / 2);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
            out = new RandomAccessFile(mPath, "rw");
            out.setLength(0);
            out.write(new byte[HEADER_SIZE]);
            record.startRecording();
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onRecordStart();
                }
            });
            short[] buffer = new short[bufferSize];
            byte[] bytes = new byte[bufferSize * 2];
            while (mRecording) {
                int read = record.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    continue;
                }
                for (int i = 0; i < read; i++) {
                    bytes[i * 2] = (byte) buffer[i];
                    bytes[i * 2 + 1] = (byte) (buffer[i] >> 8);
                }
                out.write(bytes, 0, read * 2);
                samples += read;
                final int volume = PCMUtil.getVolume(buffer, read);
                post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onRecordProcess(volume);
                    }
                });
            }
            writeHeader(out, samples * 2);
        } catch (Exception e) {
            // no microphone, no permission, or the file cannot be written
            DebugLog.logd("AudioRecorder", "record failed", e);
            failed = true;
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (IllegalStateException e) {
                    DebugLog.logd("AudioRecorder", "stop", e);
                }
                record.release();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    DebugLog.logd("AudioRecorder", "close", e);
                }
            }
        }
        if (mCancel || failed) {
            new File(mPath).delete();
        }
        final int second = failed ? 0 : (int) (samples / SAMPLE_RATE);
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onRecordFinish(mCancel, second);
            }
        });
    }

    private void post(Runnable r) {
        if (mListener != null) {
            mMainHandler.post(r);
        }
    }

    /**
     * The RIFF/WAVE header of dataSize bytes of 16-bit mono PCM at SAMPLE_RATE.
     */
    private static void writeHeader(RandomAccessFile out, long dataSize) throws IOException {
        out.seek(0);
        out.writeBytes("RIFF");
        writeIntLE(out, (int) (dataSize + HEADER_SIZE - 8));
        out.writeBytes("WAVEfmt ");
        writeIntLE(out, 16);
        writeShortLE(out, 1);
        writeShortLE(out, 1);
        writeIntLE(out, SAMPLE_RATE);
        writeIntLE(out, SAMPLE_RATE * 2);
        writeShortLE(out, 2);
        writeShortLE(out, 16);
        out.writeBytes("data");
        writeIntLE(out, (int) dataSize);
    }

    private static void writeIntLE(RandomAccessFile out, int value) throws IOException {
        writeShortLE(out, value & 0xffff);
        writeShortLE(out, value >>> 16);
    }

    private static void writeShortLE(RandomAccessFile out, int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
    }
}
