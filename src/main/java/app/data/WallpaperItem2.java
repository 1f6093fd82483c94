package app.data;

/**
 * One wallpaper of a list or detail answer: its id, sizes and the image URLs of each device tier.
 */
public class WallpaperItem2 {

    private String smallUrl;
    private String smallSdUrl;
    private String sdUrl;
    private String hdUrl;
    private String fullHdUrl;
    private String qhdUrl;

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public String getSmallSdUrl() {
        return smallSdUrl;
    }

    public void setSmallSdUrl(String smallSdUrl) {
        this.smallSdUrl = smallSdUrl;
    }

    public String getSdUrl() {
        return sdUrl;
    }

    public void setSdUrl(String sdUrl) {
        this.sdUrl = sdUrl;
    }

    public String getHdUrl() {
        return hdUrl;
    }

    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }

    public String getFullHdUrl() {
        return fullHdUrl;
    }

    public void setFullHdUrl(String fullHdUrl) {
        this.fullHdUrl = fullHdUrl;
    }

    public String getQhdUrl() {
        return qhdUrl;
    }

    public void setQhdUrl(String qhdUrl) {
        this.qhdUrl = qhdUrl;
    }
}
