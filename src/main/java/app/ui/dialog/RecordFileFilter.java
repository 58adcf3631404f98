/*
 * Directory filter used by the fragment's scan. Each accepted name is also turned into a
 * RecordEntity and appended to the supplied list, so listing a folder fills that list as a side
 * effect. A file is accepted when its lower-cased name ends in .wav, .mp3 or .pcm.
 */
package app.ui.dialog;

import android.media.MediaPlayer;

import com.obvevia.callrecord.entity.RecordEntity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class RecordFileFilter implements FilenameFilter {
    public final RecordFragment owner;
    public final List records;

    public RecordFileFilter(RecordFragment owner, List records) {
        this.owner = owner;
        this.records = records;
    }

    @Override
    public boolean accept(File file, String s) {
        File f = new File(file, s);
        String fn = f.getName().toLowerCase();
        // The match ignores case: "Call.MP3" lowers to "call.mp3" and is accepted, while any other
        // extension is rejected and adds nothing to the list.
        if (fn.endsWith(".wav") || fn.endsWith(".mp3") || fn.endsWith(".pcm")) {
            RecordEntity record = new RecordEntity();
            String name = f.getName();
            long length = f.length();
            long lastModified = f.lastModified();
            // Stays 0 for .pcm files, and also whenever the player cannot open or prepare the
            // file, because the catch blocks leave it unchanged.
            long duration = 0;

            if (fn.endsWith(".wav")) {
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(f.getAbsolutePath());
                    mp.prepare();
                    // MediaPlayer reports the duration in milliseconds.
                    duration = mp.getDuration();
                } catch (Exception e) {
                } finally {
                    // Releasing in finally frees the native player whether or not prepare
                    // succeeded.
                    mp.release();
                }
            } else if (fn.endsWith(".mp3")) {
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(f.getAbsolutePath());
                    mp.prepare();
                    duration = mp.getDuration();
                } catch (Exception e) {
                } finally {
                    mp.release();
                }
            }

            record.setPath(f.getAbsolutePath());
            record.setName(name);
            record.setLength(length);
            // The file's last-modified time is what gets stored as the creation time.
            record.setCreateTime(lastModified);
            record.setDuration(duration);
            records.add(record);
            return true;
        }
        return false;
    }
}
