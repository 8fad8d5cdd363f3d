/*
 * Groups the raw-resource ids of the voice clips in one class. Each field holds the R.raw id of
 * the same name and adds nothing to it, so a clip must be renamed or removed in res/raw and here
 * together.
 */
package res;

import cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood.R;

/** Ids of the voice clips (res/raw) that SoundPlayer joins into spoken amounts and prompts. */
public class SoundRes {
    /**
     * The digit clips sound0 to sound9 are separate fields with no array behind them, so a caller
     * picks the field for each digit itself.
     */
    public static final int sound0 = R.raw.sound0;
    public static final int sound1 = R.raw.sound1;
    public static final int sound2 = R.raw.sound2;
    public static final int sound3 = R.raw.sound3;
    public static final int sound4 = R.raw.sound4;
    public static final int sound5 = R.raw.sound5;
    public static final int sound6 = R.raw.sound6;
    public static final int sound7 = R.raw.sound7;
    public static final int sound8 = R.raw.sound8;
    public static final int sound9 = R.raw.sound9;
    /**
     * From here to soundzheng the names are used as they stand; each field is still just the R.raw
     * id of the same name.
     */
    public static final int soundliang = R.raw.soundliang;
    public static final int soundshi = R.raw.soundshi;
    public static final int soundbai = R.raw.soundbai;
    public static final int soundqian = R.raw.soundqian;
    public static final int soundwan = R.raw.soundwan;
    public static final int soundyi = R.raw.soundyi;
    public static final int soundjiao = R.raw.soundjiao;
    public static final int soundfen = R.raw.soundfen;
    public static final int soundyuan = R.raw.soundyuan;
    public static final int soundzheng = R.raw.soundzheng;
    /**
     * soundsuccess and voice_success are two distinct raw resources with their own ids.
     */
    public static final int soundsuccess = R.raw.soundsuccess;
    public static final int soundtotal = R.raw.soundtotal;
    public static final int soundshangpin = R.raw.soundshangpin;
    public static final int sounddaozhang = R.raw.sounddaozhang;
    public static final int voice_dot = R.raw.voice_dot;
    public static final int voice_success = R.raw.voice_success;
    public static final int voice_valririo = R.raw.voice_valririo;
    public static final int voice_shoukuan = R.raw.voice_shoukuan;
    /**
     * open_door and scan_to_open_door are the only entries without a sound or voice prefix.
     */
    public static final int open_door = R.raw.open_door;
    public static final int scan_to_open_door = R.raw.scan_to_open_door;
}
