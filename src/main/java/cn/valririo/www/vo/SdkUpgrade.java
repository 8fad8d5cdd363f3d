/*
 * Mutable upgrade offer with plain accessors; the expiry stays text and is not parsed here.
 */
package cn.valririo.www.vo;

/**
 * The account's upgrade offer from the cloud: APK url, edition, offer expiry (yyyy-MM-dd HH:mm:ss), quiet 1 = download without asking.
 */
public class SdkUpgrade {
    private String url;
    private String edition;
    private String expiredDateTime;
    /**
     * Integer rather than int, so an absent quiet flag is null instead of 0, and callers must
     * check for null before unboxing.
     */
    private Integer quiet;
    /**
     * Free text of the offer, null until set.
     */
    private String news;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getExpiredDateTime() {
        return expiredDateTime;
    }

    public void setExpiredDateTime(String expiredDateTime) {
        this.expiredDateTime = expiredDateTime;
    }

    public Integer getQuiet() {
        return quiet;
    }

    public void setQuiet(Integer quiet) {
        this.quiet = quiet;
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }
}
