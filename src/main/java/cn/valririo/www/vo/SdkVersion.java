package cn.valririo.www.vo;

/**
 * The latest version of an edition from the cloud; choosableNumber, when set, is the only version that may take it; quiet 1 = forced.
 */
public class SdkVersion {
    private String number;
    private String url;
    private String choosableNumber;
    private int quiet;
    private String title;
    private String news;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getChoosableNumber() {
        return choosableNumber;
    }

    public void setChoosableNumber(String choosableNumber) {
        this.choosableNumber = choosableNumber;
    }

    public int getQuiet() {
        return quiet;
    }

    public void setQuiet(int quiet) {
        this.quiet = quiet;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }
}
