package record;

import android.content.Context;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordService;

/**
 * The recording screen's shared recorder handle: its context and the format of the next
 * recording.
 */
public class RecordManager {
    public static RecordManager instance;
    public Context context;

    public void setFormat(RecordConfig.RecordFormat format) {
        RecordService.currentConfig.format = format;
    }
}
