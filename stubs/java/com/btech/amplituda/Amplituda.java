/*
 * processAudio checks that the path is a file, then peeks at the first 12 bytes for a RIFF/WAVE
 * header to choose decodeWav or decodeMp3. Both decoders push every interleaved sample into one
 * Accumulator, which closes a slice after each sampleRate*channels/50 samples; after decoding, the
 * last partial slice is flushed too. A missing file, an unreadable stream or an unsupported format
 * comes back as an error inside the output object with a null result, not as a thrown exception.
 * The cancel flag is reset at the start of each call and checked before each WAV buffer and each
 * MP3 frame, and the listener is marked cancelable only while decoding runs.
 */
package com.btech.amplituda;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.media.MediaProcessingException;
import app.media.error.InputFileNotFoundException;
import app.media.error.InputOpenException;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Stand-in for the Amplituda library (an audio file to its amplitudes; a fork, not served by Maven
 * Central, whose decoder is native). This one decodes in Java: WAV files with 8 or 16-bit PCM
 * itself, anything else as MP3 through JLayer (javazoom:jlayer). processAudio runs on the calling
 * thread and gives one amplitude per SAMPLES_PER_SECOND-th of a second: the root mean square of the
 * samples of that slice, all channels together, scaled to 0..100. cancelFileJNI stops a decode in
 * progress, which then ends with an error.
 */
public class Amplituda {
    public static final int SAMPLES_PER_SECOND = 50;
    public static final int ERROR_CANCELLED = 30;
    public static final int ERROR_DECODE = 31;

    private final Context context;
    private volatile boolean cancelled;
    private boolean logEnabled;
    private int logPriority = Log.DEBUG;

    public Amplituda(Context context) {
        this.context = context;
    }

    public Amplituda setLogConfig(int priority, boolean enable) {
        logPriority = priority;
        logEnabled = enable;
        return this;
    }

    public void cancelFileJNI() {
        cancelled = true;
    }

    public AmplitudaProcessingOutput<String> processAudio(String path, AmplitudaProgressListener listener) {
        cancelled = false;
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return new AmplitudaProcessingOutput<>(null, new InputFileNotFoundException());
        }
        Accumulator acc = new Accumulator();
        if (listener != null) {
            listener.cbSetcancelable(true);
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            in.mark(12);
            byte[] head = new byte[12];
            int n = in.read(head);
            in.reset();
            boolean wav = n == 12 && new String(head, 0, 4, "US-ASCII").equals("RIFF")
                    && new String(head, 8, 4, "US-ASCII").equals("WAVE");
            if (wav) {
                decodeWav(in, file.length(), acc, listener);
            } else {
                decodeMp3(in, file.length(), acc, listener);
            }
        } catch (IOException e) {
            return new AmplitudaProcessingOutput<>(null, new InputOpenException());
        } catch (MediaProcessingException e) {
            return new AmplitudaProcessingOutput<>(null, e);
        } finally {
            if (listener != null) {
                listener.cbSetcancelable(false);
            }
        }
        acc.flush();
        if (logEnabled) {
            Log.println(logPriority, "Amplituda", file.getName() + ": " + acc.amplitudes.size() + " amplitudes, " + acc.durationMillis() + " ms");
        }
        return new AmplitudaProcessingOutput<>(new AmplitudaResult<>(path, acc.amplitudes, acc.durationMillis()), null);
    }

    private void checkCancelled() throws MediaProcessingException {
        if (cancelled) {
            throw new MediaProcessingException("Processing cancelled", ERROR_CANCELLED);
        }
    }

    private void decodeWav(InputStream in, long size, Accumulator acc, AmplitudaProgressListener listener)
            throws IOException, MediaProcessingException {
        DataInputStream data = new DataInputStream(in);
        data.skipBytes(12);
        int channels = 0, bits = 0;
        while (true) {
            byte[] id = new byte[4];
            data.readFully(id);
            long chunk = Integer.toUnsignedLong(Integer.reverseBytes(data.readInt()));
            String name = new String(id, "US-ASCII");
            if (name.equals("fmt ")) {
                int format = Short.reverseBytes(data.readShort());
                channels = Short.reverseBytes(data.readShort());
                acc.sampleRate = Integer.reverseBytes(data.readInt());
                data.skipBytes(6);
                bits = Short.reverseBytes(data.readShort());
                data.skipBytes((int) chunk - 16 + (int) (chunk & 1));
                if (format != 1 || (bits != 8 && bits != 16) || channels < 1 || acc.sampleRate < 1) {
                    throw new MediaProcessingException("Unsupported WAV format", ERROR_DECODE);
                }
            } else if (name.equals("data")) {
                if (channels == 0) {
                    throw new MediaProcessingException("WAV data before its format", ERROR_DECODE);
                }
                acc.channels = channels;
                int frameBytes = channels * bits / 8;
                byte[] buf = new byte[frameBytes * 4096];
                long left = Math.min(chunk, size);
                long total = left;
                while (left > 0) {
                    checkCancelled();
                    int r = data.read(buf, 0, (int) Math.min(buf.length, left));
                    if (r <= 0) {
                        break;
                    }
                    left -= r;
                    r -= r % (bits / 8);
                    for (int i = 0; i + bits / 8 <= r; i += bits / 8) {
                        int sample = bits == 8 ? ((buf[i] & 0xff) - 128) << 8 : (short) ((buf[i] & 0xff) | (buf[i + 1] << 8));
                        acc.add(sample);
                    }
                    if (listener != null) {
                        listener.onProgress(ProgressOperation.DECODING, (int) (100 * (total - left) / total));
                    }
                }
                return;
            } else {
                data.skipBytes((int) (chunk + (chunk & 1)));
            }
        }
    }

    private void decodeMp3(InputStream in, long size, Accumulator acc, AmplitudaProgressListener listener)
            throws MediaProcessingException {
        Bitstream bitstream = new Bitstream(in);
        javazoom.jl.decoder.Decoder decoder = new javazoom.jl.decoder.Decoder();
        int frames = 0;
        try {
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                checkCancelled();
                SampleBuffer out = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                acc.sampleRate = out.getSampleFrequency();
                acc.channels = out.getChannelCount();
                short[] samples = out.getBuffer();
                for (int i = 0; i < out.getBufferLength(); i++) {
                    acc.add(samples[i]);
                }
                bitstream.closeFrame();
                frames++;
                if (listener != null && frames % 100 == 0) {
                    listener.onProgress(ProgressOperation.DECODING, (int) Math.min(100, 100L * frames * header.framesize / Math.max(1, size)));
                }
            }
        } catch (BitstreamException | DecoderException | RuntimeException e) {
            if (frames == 0) {
                throw new MediaProcessingException("Could not decode the audio: " + e, ERROR_DECODE);
            }
            // Frames were decoded before the damage: the file gives what it has, with a warning.
            if (listener != null) {
                listener.cbWarningCorruptedFile();
            }
        }
        if (frames == 0) {
            throw new MediaProcessingException("No audio frames found", ERROR_DECODE);
        }
    }

    /**
     * Collects interleaved samples into one amplitude per slice.
     */
    private static final class Accumulator {
        final List<Integer> amplitudes = new ArrayList<>();
        int sampleRate, channels = 1;
        long samples;
        double sumSquares;
        int inSlice;

        void add(int sample) {
            samples++;
            sumSquares += (double) sample * sample;
            if (++inSlice >= Math.max(1, sampleRate * channels / SAMPLES_PER_SECOND)) {
                flush();
            }
        }

        void flush() {
            if (inSlice > 0) {
                amplitudes.add((int) Math.round(100 * Math.sqrt(sumSquares / inSlice) / 32768));
            }
            inSlice = 0;
            sumSquares = 0;
        }

        long durationMillis() {
            return sampleRate == 0 ? 0 : samples * 1000 / ((long) sampleRate * channels);
        }
    }
}
