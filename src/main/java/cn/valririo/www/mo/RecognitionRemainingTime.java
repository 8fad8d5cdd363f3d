package cn.valririo.www.mo;

/**
 * Face recognitions left on the account.
 */
public class RecognitionRemainingTime {
    private int imageRecognitionRemainingTimes;

    public int getImageRecognitionRemainingTimes() {
        return imageRecognitionRemainingTimes;
    }
}
