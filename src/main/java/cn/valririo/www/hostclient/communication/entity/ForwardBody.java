package cn.valririo.www.hostclient.communication.entity;

/**
 * Body of a forwarded notice: its type and the web order uid.
 */
public class ForwardBody {
    private Integer noticeType;
    private Long uid;

    public Integer getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(Integer noticeType) {
        this.noticeType = noticeType;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
