/*
 * Writes recorded audio to a file in the format chosen by fileType. startRecording prepares the
 * target file and, for MP3, starts an encoder thread. writeAudioData then either feeds converted
 * chunks to that encoder or appends raw bytes to the file. saveRecord finalizes the output, either
 * finishing MP3 or writing a WAV header, then posts the result through the Recorder's handler,
 * casting listener to Recorder. recordConfig must be set before startRecording, or nothing is
 * prepared.
 */
package app.recorder;

import app.encoder.Mp3EncodeThread;

import app.wav.WavUtils;

import app.log.LogUtil;

import util.Logger;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.text.TextUtils;

import com.zlw.main.recorderlib.recorder.RecordConfig;

import java.io.File;
import java.io.IOException;

import okio.Okio;

public class AudioFileHelper  {
    /**
     * Defaults to WAV and selects the branch taken in each of the three methods.
     */
    public RecordConfig.RecordFormat fileType = RecordConfig.RecordFormat.WAV;
    /**
     * Its sample rate, channel config and encoding feed both the MP3 buffer size and the WAV
     * header.
     */
    public AudioConfig recordConfig;

    public String filePath;
    public File file;
    /**
     * Set by startRecording for MP3 and cleared by the finish callback, so a later start can build
     * a fresh encoder.
     */
    public Mp3EncodeThread mp3Encoder;
    public RecordFileListener listener;

    public AudioFileHelper(RecordFileListener listener) {
        this.listener = listener;
    }

    /**
     * write data
     *
     * @param fos  target file
     * @param data audio data
     */
    public final void writeAudioData(File fos, byte[] data, int start, int readSize)
            throws IOException {
        switch (fileType) {
            case MP3:
                if (mp3Encoder != null) {
                    // Converts the whole array, and a trailing odd byte is dropped: a 5-byte array
                    // gives 2 shorts. Example: data[0]=0x34 and data[1]=0x12 become the short
                    // 0x1234.
                    short[] audioShorts = new short[data.length / 2];
                    // turn little-endian byte pairs into shorts
                    for (int i = 0; i < audioShorts.length; i++) {
                        audioShorts[i] = (short) (((data[i * 2 + 1] & 0xff) << 8) | (data[i * 2] & 0xff));
                    }
                    mp3Encoder.addChunk(new Mp3EncodeThread.AudioChunk(audioShorts, readSize));
                }
                break;
            case WAV:
            case PCM:
                // A null file means nothing was prepared, so the chunk is dropped silently.
                if (fos == null) {
                    return;
                }
                // Each call opens an appending sink, so chunks land after the existing content;
                // close pushes them out and releases the file before returning.
                Okio.buffer(Okio.appendingSink(fos))
                        .write(data, start, readSize)
                        .close();
                break;
            // Any other format writes nothing.
            default:
        }
    }

    public final void startRecording(String filePath) {
        // TextUtils.isEmpty is true for both null and "", so either leaves filePath and file
        // unchanged.
        if (TextUtils.isEmpty(filePath)) {
            Logger.debug("AudioFileHelper", "Path not set , data will not save");
            return;
        }
        if (recordConfig == null) {
            Logger.debug("AudioFileHelper", "RecordConfig not set , data will not save");
            return;
        }

        this.filePath = filePath;
        file = new File(filePath);
        // An existing file is removed because writeAudioData appends; otherwise old content would
        // stay in front of the new recording.
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        } else {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
        }
        // for mp3 record
        if (fileType == RecordConfig.RecordFormat.MP3) {
            // The minimum capture buffer for the configured rate, channels and encoding sizes the
            // encoder.
            int minBufferSize = AudioRecord.getMinBufferSize(recordConfig.sampleRate,
                    recordConfig.channelConfig,
                    recordConfig.encodingConfig);
            Logger.debug("AudioFileHelper", "record buffer size = %s", minBufferSize);
            // An encoder already present is kept and only logged, not replaced.
            if (mp3Encoder == null) {
                try {
                    mp3Encoder = new Mp3EncodeThread(file, minBufferSize);
                    mp3Encoder.start();
                } catch (Exception e) {
                    LogUtil.logError( e, "AudioFileHelper",  e.getMessage());
                }
            } else {
                LogUtil.logErrorMessage("AudioFileHelper","mp3EncodeThread != null, 请检查代码");
            }
        }
        Logger.debug("AudioFileHelper", "saved file path: " + filePath);
    }
    /**
     * Save record file
     **/
    public final void saveRecord() {
        // MP3 finishes asynchronously and clears mp3Encoder when done, and WAV gets a header
        // written. A failed header write is reported as a failure and success is not posted.
        switch (fileType) {
            case MP3:
                if (mp3Encoder != null) {
                    // Finishing runs asynchronously, and the callback clears the field once the
                    // encoder is done.
                    mp3Encoder.finish(new Mp3EncodeThread.OnFinishListener() {
                        @Override
                        public void onFinish() {
                            mp3Encoder = null;
                        }
                    });
                } else {
                    Logger.debug("AudioFileHelper", "mp3EncodeThread is null, 代码业务流程有误，请检查！！ ");
                }
                break;
            case WAV:
                try {
                    // file is null when startRecording returned early or onError discarded the
                    // partial file.
                    if (file == null) {
                        if (listener != null) {
                            ((Recorder) listener).onSaveFailure("File save error exception occurs");
                        }
                        return;
                    }
                    int channel;
                    int depth = 0;
                    // Any other encoding leaves depth at 0.
                    switch (recordConfig.encodingConfig) {
                        case AudioFormat.ENCODING_PCM_16BIT:
                            depth = 16;
                            break;
                        case AudioFormat.ENCODING_PCM_8BIT:
                            depth = 8;
                            break;
                        default:
                            break;
                    }
                    // Every config other than mono counts as stereo.
                    if (recordConfig.channelConfig == AudioFormat.CHANNEL_IN_MONO) {
                        channel = 1;
                    } else {
                        channel = 2;
                    }
                    // The data size comes from file.length(), cast to int. For example,
                    // ENCODING_PCM_16BIT with CHANNEL_IN_MONO gives depth 16 and channel 1.
                    byte[] header = WavUtils.generateWavHeader((int) file.length(),
                            recordConfig.sampleRate,
                            channel,
                            depth);
                    WavUtils.writeHeader(file, header);
                } catch (Exception e) {
                    if (listener != null) {
                        ((Recorder) listener).onSaveFailure(e.toString());
                    }
                    return;
                }
                break;
            // PCM needs no finalizing and goes straight to the success post.
            default:
                break;
        }
        // For MP3 this runs right after finish is requested, before the encoder has completed.
        if (listener != null) {
            // The path is captured now, so the posted task reports this save even if filePath
            // changes later.
            final String path = filePath;
            final Recorder recorder = (Recorder) listener;
            Logger.debug("IRecorder", "save record file success, the file path is" + path);
            recorder.handler.post(new SaveSuccessTask(recorder, path));
        }
    }
}
