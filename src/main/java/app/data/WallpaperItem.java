/*
 * A plain holder for one wallpaper's values, with no logic: every field is a String, read and
 * written only through its getter and setter. A new item starts with every field null, and any of
 * them stays null until a parser or caller sets it. WallpaperItem2 extends this class, so an item
 * of that type can be passed wherever a WallpaperItem is expected. Nothing is checked or converted
 * on the way in or out.
 */
package app.data;

/**
 * One wallpaper as a favourites row, or as the detail the photo view reads: its id, sizes, the
 * thumbnail URLs of the grid and the full image of each size, plain and centre-cropped.
 */
public class WallpaperItem {

    /**
     * The only identifier the item carries; this class does nothing with it beyond holding it.
     */
    private String id;
    /**
     * Width and height are held as text, not numbers, so a caller that needs pixel sizes must
     * parse them and handle null or non-numeric values itself.
     */
    private String width;
    private String height;
    private String title;
    private String thumbnailUrl;
    private String imageUrl;
    private String previewUrl;
    private String smallUrl;
    private String mediumThumbnailUrl;
    private String largeThumbnailUrl;
    private String categoryId;
    private String colorId;
    private String tags;
    /**
     * Kept as the raw string that was set; no date format is parsed or enforced here.
     */
    private String regDate;
    /**
     * The three detail fields are independent strings; setting one does not fill or clear the
     * others.
     */
    private String detailInfo;
    private String detailLabel;
    private String detailValue;
    /**
     * The five plain full-image URLs, one for each size from SD up to 4K; each may be null when
     * that size was never set.
     */
    private String urlSd;
    private String urlHd;
    private String urlFhd;
    private String urlQhd;
    private String url4k;
    /**
     * The centre-cropped counterparts of the five plain URLs, in the same order; setting a plain
     * URL never fills its centre version, or the reverse.
     */
    private String urlSdCenter;
    private String urlHdCenter;
    private String urlFhdCenter;
    private String urlQhdCenter;
    private String url4kCenter;

    /**
     * Every getter returns the stored reference unchanged, including null, and every setter
     * overwrites the field without any check.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public String getMediumThumbnailUrl() {
        return mediumThumbnailUrl;
    }

    public void setMediumThumbnailUrl(String mediumThumbnailUrl) {
        this.mediumThumbnailUrl = mediumThumbnailUrl;
    }

    public String getLargeThumbnailUrl() {
        return largeThumbnailUrl;
    }

    public void setLargeThumbnailUrl(String largeThumbnailUrl) {
        this.largeThumbnailUrl = largeThumbnailUrl;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getColorId() {
        return colorId;
    }

    public void setColorId(String colorId) {
        this.colorId = colorId;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getDetailInfo() {
        return detailInfo;
    }

    public void setDetailInfo(String detailInfo) {
        this.detailInfo = detailInfo;
    }

    public String getDetailLabel() {
        return detailLabel;
    }

    public void setDetailLabel(String detailLabel) {
        this.detailLabel = detailLabel;
    }

    public String getDetailValue() {
        return detailValue;
    }

    public void setDetailValue(String detailValue) {
        this.detailValue = detailValue;
    }

    public String getUrlSd() {
        return urlSd;
    }

    public void setUrlSd(String urlSd) {
        this.urlSd = urlSd;
    }

    public String getUrlHd() {
        return urlHd;
    }

    public void setUrlHd(String urlHd) {
        this.urlHd = urlHd;
    }

    public String getUrlFhd() {
        return urlFhd;
    }

    public void setUrlFhd(String urlFhd) {
        this.urlFhd = urlFhd;
    }

    public String getUrlQhd() {
        return urlQhd;
    }

    public void setUrlQhd(String urlQhd) {
        this.urlQhd = urlQhd;
    }

    public String getUrl4k() {
        return url4k;
    }

    public void setUrl4k(String url4k) {
        this.url4k = url4k;
    }

    public String getUrlSdCenter() {
        return urlSdCenter;
    }

    public void setUrlSdCenter(String urlSdCenter) {
        this.urlSdCenter = urlSdCenter;
    }

    public String getUrlHdCenter() {
        return urlHdCenter;
    }

    public void setUrlHdCenter(String urlHdCenter) {
        this.urlHdCenter = urlHdCenter;
    }

    public String getUrlFhdCenter() {
        return urlFhdCenter;
    }

    public void setUrlFhdCenter(String urlFhdCenter) {
        this.urlFhdCenter = urlFhdCenter;
    }

    public String getUrlQhdCenter() {
        return urlQhdCenter;
    }

    public void setUrlQhdCenter(String urlQhdCenter) {
        this.urlQhdCenter = urlQhdCenter;
    }

    public String getUrl4kCenter() {
        return url4kCenter;
    }

    public void setUrl4kCenter(String url4kCenter) {
        this.url4kCenter = url4kCenter;
    }
}
