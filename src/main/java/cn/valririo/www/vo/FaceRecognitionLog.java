package cn.valririo.www.vo;

/**
 * One face recognition reported to the cloud: the customer found (uid "0" when none) and the picture.
 */
public class FaceRecognitionLog {
    private String customerUid;
    private int resultCode;
    private String datetime;
    private long userId;
    private long uid;
    private String imageUrl;

    public void setCustomerUid(String customerUid) {
        this.customerUid = customerUid;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
