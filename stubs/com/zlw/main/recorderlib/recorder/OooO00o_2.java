// Small working replacement for an audio recorder library that is not served here: only the
// members this app uses, written from its callers.
package com.zlw.main.recorderlib.recorder;

/** Holder of the file-type enum the app's own recorder switches on (by ordinal: keep the order). */
public final class OooO00o_2 {

    private OooO00o_2() {
    }

    public enum OooO00o_3 {
        MP3,
        WAV,
        PCM
    }
}
