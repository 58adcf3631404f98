package app.encoder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Encodes mono 16-bit PCM chunks to an MP3 file on its own thread, with the pure-Java LAME port
 * (jump3r). Chunks are queued by {@link #addChunk}; {@link #finish} flushes the encoder, closes the
 * file, calls the listener (on this thread) and ends the thread.
 *
 * <p>jump3r's low-level {@code Lame} classes are used directly: its convenience encoder class
 * needs javax.sound, which Android does not have.
 */
public class Mp3EncodeThread extends Thread {

    /** The recorders' rate: 16 kHz mono. */
    public static final int SAMPLE_RATE = 16000;
    /** Constant bit rate in kbit/s; plenty for 16 kHz mono speech. */
    public static final int BIT_RATE = 32;

    /** Queue marker that ends the encoding loop. */
    private static final AudioChunk END = new AudioChunk(new short[0], 0);

    private final BlockingQueue<AudioChunk> queue = new LinkedBlockingQueue<>();
    private final OutputStream out;
    private final int bufferSize;
    private final Object lock = new Object();
    private boolean finishing;                  // guarded by lock
    private boolean ended;                      // guarded by lock
    private OnFinishListener onFinishListener;  // guarded by lock
    private volatile IOException error;

    private Lame lame;
    private LameGlobalFlags flags;
    private int[] pcm = new int[0];
    private byte[] mp3Buffer = new byte[0];

    /**
     * @param file       the MP3 file to write (created or truncated now)
     * @param bufferSize the recorder's read buffer size in bytes, used to size the work buffers
     */
    public Mp3EncodeThread(File file, int bufferSize) throws FileNotFoundException {
        super("Mp3EncodeThread");
        this.out = new BufferedOutputStream(new FileOutputStream(file));
        this.bufferSize = Math.max(bufferSize, 0);
    }

    /** Queues a chunk for encoding. Ignored once {@link #finish} has been called. */
    public void addChunk(AudioChunk chunk) {
        synchronized (lock) {
            if (chunk != null && !finishing && !ended) {
                queue.add(chunk);
            }
        }
    }

    /**
     * Encodes what is still queued, flushes the encoder and closes the file, then calls
     * {@code listener.onFinish()} on the encoder thread (at once, on the calling thread, if the
     * encoder already stopped after an error). Later calls are ignored.
     */
    public void finish(OnFinishListener listener) {
        boolean alreadyEnded;
        synchronized (lock) {
            if (finishing) {
                return;
            }
            finishing = true;
            onFinishListener = listener;
            alreadyEnded = ended;
            if (!alreadyEnded) {
                queue.add(END);
            }
        }
        if (alreadyEnded && listener != null) {
            listener.onFinish();
        }
    }

    /** The write error that cut the encoding short, or null. */
    public IOException getError() {
        return error;
    }

    @Override
    public void run() {
        try {
            initEncoder();
            ensureCapacity(bufferSize / 2);
            while (true) {
                AudioChunk chunk = queue.take();
                if (chunk == END) {
                    break;
                }
                encode(chunk);
            }
            byte[] tail = new byte[7200];
            int n = lame.lame_encode_flush(flags, tail, 0, tail.length);
            if (n > 0) {
                out.write(tail, 0, n);
            }
        } catch (IOException e) {
            error = e;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (lame != null && flags != null) {
                lame.lame_close(flags);
            }
            try {
                out.close();
            } catch (IOException e) {
                if (error == null) {
                    error = e;
                }
            }
            OnFinishListener listener;
            synchronized (lock) {
                ended = true;
                listener = onFinishListener;
                queue.clear();
            }
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    private void initEncoder() throws IOException {
        lame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets presets = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();

        lame.setModules(ga, bs, presets, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        presets.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        flags = lame.lame_init();
        flags.num_channels = 1;
        flags.in_samplerate = SAMPLE_RATE;
        flags.out_samplerate = SAMPLE_RATE;
        flags.mode = MPEGMode.MONO;
        flags.brate = BIT_RATE;
        flags.quality = 5;
        // No Xing/Info frame: the file is written as a stream and never rewound, so it starts
        // straight with audio frames.
        flags.bWriteVbrTag = false;
        id3.id3tag_init(flags);
        flags.write_id3tag_automatic = false;
        if (lame.lame_init_params(flags) < 0) {
            throw new IOException("MP3 encoder rejected " + SAMPLE_RATE + " Hz mono");
        }
    }

    private void encode(AudioChunk chunk) throws IOException {
        int samples = Math.min(chunk.data.length, Math.max(chunk.readSize, 0) / 2);
        if (samples == 0) {
            return;
        }
        ensureCapacity(samples);
        for (int i = 0; i < samples; i++) {
            // LAME's int input is full-scale 32-bit
            pcm[i] = chunk.data[i] << 16;
        }
        int n = lame.lame_encode_buffer_int(flags, pcm, pcm, samples, mp3Buffer, 0, mp3Buffer.length);
        if (n < 0) {
            throw new IOException("MP3 encoding failed: " + n);
        }
        if (n > 0) {
            out.write(mp3Buffer, 0, n);
        }
    }

    private void ensureCapacity(int samples) {
        if (pcm.length < samples) {
            pcm = new int[samples];
            // worst case suggested by LAME: 1.25 * samples + 7200
            mp3Buffer = new byte[samples + samples / 4 + 7200];
        }
    }

    /**
     * One buffer of mono 16-bit samples. {@code readSize} is the number of BYTES the recorder read
     * into the buffer the samples came from; {@code min(data.length, readSize / 2)} samples are
     * encoded.
     */
    public static class AudioChunk {
        public final short[] data;
        public final int readSize;

        public AudioChunk(short[] data, int readSize) {
            this.data = data;
            this.readSize = readSize;
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
