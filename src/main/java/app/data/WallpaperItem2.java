/*
 * Extends the wallpaper holder with the further fields that list and detail answers fill: tier
 * thumbnails, preview images, author and licence details, counts, and four lists. RecommendItem
 * adds no members, so a recommendation carries the same fields as a full item, its own
 * recommendation list included. RelatedWallpaper is a separate small holder, not a wallpaper, and
 * the category, tag and colour lists all use that one type. As in the parent, every field is null
 * until it is set, and the getters hand back the stored objects themselves, not copies.
 */
package app.data;

import java.util.ArrayList;

/**
 * One wallpaper of a list or detail answer, or one category or colour of a category or colour
 * list: the grid thumbnails of each device tier, the preview images of the detail page, the
 * author, licence and counts, its categories, tags and colours, and its recommendations.
 */
public class WallpaperItem2 extends WallpaperItem {

    /**
     * Grid thumbnail URLs for the different device tiers; they are separate from the parent's
     * full-size urlSd to url4k fields and are never derived from them.
     */
    private String smallSdUrl;
    private String sdUrl;
    private String hdUrl;
    private String fullHdUrl;
    private String qhdUrl;
    private String large480ThumbnailUrl;
    private String fullHdSmallUrl;
    /**
     * Four preview sizes for the detail page, small to extra large.
     */
    private String previewSmallUrl;
    private String previewMediumUrl;
    private String previewLargeUrl;
    private String previewXLargeUrl;
    /**
     * A second set of the same four preview sizes; the two sets are set and read separately, and
     * neither falls back to the other here.
     */
    private String previewSmallAltUrl;
    private String previewMediumAltUrl;
    private String previewLargeAltUrl;
    private String previewXLargeAltUrl;
    /**
     * Held as free text; this class does not restrict which values it takes.
     */
    private String contentType;
    /**
     * Separate from the parent's title, so a caller that needs a display label must decide which
     * of the two to read.
     */
    private String name;
    /**
     * Like every count field, held as text; callers parse it and must handle null or non-numeric
     * values.
     */
    private String wallpaperCount;
    /**
     * The author's name and four contact or link fields, each set on its own; any may be null.
     */
    private String author;
    private String authorLink;
    private String authorBlog;
    private String authorSite;
    private String authorEmail;
    private String description;
    private String origin;
    private String imageName;
    private String categoryName;
    private String colorName;
    private String tagCode;
    /**
     * The licence name and its link are set separately, so one can be present without the other.
     */
    private String license;
    private String licenseUrl;
    /**
     * Download, like, use and share counts are strings, so comparing or summing them needs parsing
     * first; a string comparison would order "9" after "10".
     */
    private String downloadCount;
    private String likeCount;
    private String usedCount;
    private String sharedCount;
    /**
     * Both are stored as given; no time zone, unit or format is applied here.
     */
    private String modifyTime;
    private String fileSize;
    /**
     * Each list stays null until its setter runs, so callers must check for null before iterating
     * rather than expect an empty list.
     */
    private ArrayList<RecommendItem> recommendItems;
    /**
     * Categories, tags and colours share the RelatedWallpaper type, so the list a record comes
     * from, or its tagType, is what tells them apart.
     */
    private ArrayList<RelatedWallpaper> categoryItems;
    private ArrayList<RelatedWallpaper> tagItems;
    private ArrayList<RelatedWallpaper> colorItems;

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

    public String getLarge480ThumbnailUrl() {
        return large480ThumbnailUrl;
    }

    public void setLarge480ThumbnailUrl(String large480ThumbnailUrl) {
        this.large480ThumbnailUrl = large480ThumbnailUrl;
    }

    public String getFullHdSmallUrl() {
        return fullHdSmallUrl;
    }

    public void setFullHdSmallUrl(String fullHdSmallUrl) {
        this.fullHdSmallUrl = fullHdSmallUrl;
    }

    public String getPreviewSmallUrl() {
        return previewSmallUrl;
    }

    public void setPreviewSmallUrl(String previewSmallUrl) {
        this.previewSmallUrl = previewSmallUrl;
    }

    public String getPreviewMediumUrl() {
        return previewMediumUrl;
    }

    public void setPreviewMediumUrl(String previewMediumUrl) {
        this.previewMediumUrl = previewMediumUrl;
    }

    public String getPreviewLargeUrl() {
        return previewLargeUrl;
    }

    public void setPreviewLargeUrl(String previewLargeUrl) {
        this.previewLargeUrl = previewLargeUrl;
    }

    public String getPreviewXLargeUrl() {
        return previewXLargeUrl;
    }

    public void setPreviewXLargeUrl(String previewXLargeUrl) {
        this.previewXLargeUrl = previewXLargeUrl;
    }

    public String getPreviewSmallAltUrl() {
        return previewSmallAltUrl;
    }

    public void setPreviewSmallAltUrl(String previewSmallAltUrl) {
        this.previewSmallAltUrl = previewSmallAltUrl;
    }

    public String getPreviewMediumAltUrl() {
        return previewMediumAltUrl;
    }

    public void setPreviewMediumAltUrl(String previewMediumAltUrl) {
        this.previewMediumAltUrl = previewMediumAltUrl;
    }

    public String getPreviewLargeAltUrl() {
        return previewLargeAltUrl;
    }

    public void setPreviewLargeAltUrl(String previewLargeAltUrl) {
        this.previewLargeAltUrl = previewLargeAltUrl;
    }

    public String getPreviewXLargeAltUrl() {
        return previewXLargeAltUrl;
    }

    public void setPreviewXLargeAltUrl(String previewXLargeAltUrl) {
        this.previewXLargeAltUrl = previewXLargeAltUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWallpaperCount() {
        return wallpaperCount;
    }

    public void setWallpaperCount(String wallpaperCount) {
        this.wallpaperCount = wallpaperCount;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorLink() {
        return authorLink;
    }

    public void setAuthorLink(String authorLink) {
        this.authorLink = authorLink;
    }

    public String getAuthorBlog() {
        return authorBlog;
    }

    public void setAuthorBlog(String authorBlog) {
        this.authorBlog = authorBlog;
    }

    public String getAuthorSite() {
        return authorSite;
    }

    public void setAuthorSite(String authorSite) {
        this.authorSite = authorSite;
    }

    public String getAuthorEmail() {
        return authorEmail;
    }

    public void setAuthorEmail(String authorEmail) {
        this.authorEmail = authorEmail;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public String getTagCode() {
        return tagCode;
    }

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public void setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    public String getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(String downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(String usedCount) {
        this.usedCount = usedCount;
    }

    public String getSharedCount() {
        return sharedCount;
    }

    public void setSharedCount(String sharedCount) {
        this.sharedCount = sharedCount;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Returns the stored ArrayList itself, so adding or removing entries through it changes this
     * item's list directly.
     */
    public ArrayList<RecommendItem> getRecommendItems() {
        return recommendItems;
    }

    /**
     * Keeps the caller's list by reference; later changes the caller makes to that list show up in
     * this item.
     */
    public void setRecommendItems(ArrayList<RecommendItem> recommendItems) {
        this.recommendItems = recommendItems;
    }

    public ArrayList<RelatedWallpaper> getCategoryItems() {
        return categoryItems;
    }

    public void setCategoryItems(ArrayList<RelatedWallpaper> categoryItems) {
        this.categoryItems = categoryItems;
    }

    public ArrayList<RelatedWallpaper> getTagItems() {
        return tagItems;
    }

    public void setTagItems(ArrayList<RelatedWallpaper> tagItems) {
        this.tagItems = tagItems;
    }

    public ArrayList<RelatedWallpaper> getColorItems() {
        return colorItems;
    }

    public void setColorItems(ArrayList<RelatedWallpaper> colorItems) {
        this.colorItems = colorItems;
    }

    /**
     * A wallpaper recommended on a detail page; the parser fills its id, sizes and thumbnail URLs.
     */
    public static class RecommendItem extends WallpaperItem2 {
    }

    /**
     * A category, tag or colour of a wallpaper; the type says which.
     */
    public static class RelatedWallpaper {

        /**
         * The id and name of the related category, tag or colour, not of the wallpaper that holds
         * the list.
         */
        private String id;
        private String name;
        /**
         * A plain string with no allowed values checked here; it is what distinguishes a tag from
         * a category or a colour.
         */
        private String tagType;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTagType() {
            return tagType;
        }

        public void setTagType(String tagType) {
            this.tagType = tagType;
        }
    }
}
