package app.wav;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Builds the 44-byte RIFF/WAVE header for linear PCM and puts it in front of a file of raw
 * samples.
 */
public final class WavUtils {

    public static final int HEADER_SIZE = 44;

    private WavUtils() {
    }

    /**
     * @param pcmLength     size of the sample data in bytes (the "data" chunk size)
     * @param sampleRate    samples per second, e.g. 16000
     * @param channels      1 mono, 2 stereo
     * @param bitsPerSample 8 or 16
     * @return the 44-byte little-endian header
     */
    public static byte[] generateWavHeader(int pcmLength, int sampleRate, int channels, int bitsPerSample) {
        int blockAlign = channels * bitsPerSample / 8;
        int byteRate = sampleRate * blockAlign;
        byte[] h = new byte[HEADER_SIZE];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, 36 + pcmLength);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);              // fmt chunk size
        putShort(h, 20, 1);             // audio format: PCM
        putShort(h, 22, channels);
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        putShort(h, 32, blockAlign);
        putShort(h, 34, bitsPerSample);
        putAscii(h, 36, "data");
        putInt(h, 40, pcmLength);
        return h;
    }

    /**
     * Inserts {@code header} before the current content of {@code file} (which holds raw PCM
     * only). The file is rewritten through a temporary file next to it.
     */
    public static void writeHeader(File file, byte[] header) throws IOException {
        File tmp = new File(file.getAbsolutePath() + ".tmp");
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(tmp)) {
            out.write(header);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            //noinspection ResultOfMethodCallIgnored
            tmp.delete();
            throw e;
        }
        if (!file.delete() || !tmp.renameTo(file)) {
            throw new IOException("could not replace " + file + " with " + tmp);
        }
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }
}
