/*
 * Turns a decoded API answer into WallpaperItem2 objects. parse walks the top-level JSON array and
 * passes each object to readItem. readItem copies every known key, builds the category, tag and
 * colour lists through readRelated and join, and calls itself for each recommendation. The new
 * list replaces items only after the whole array has been read, so a failure part way through
 * keeps the previous result. getItems returns that stored list itself.
 */
package com.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppConfig;
import app.data.WallpaperItem2;

/**
 * Reads a decoded answer of the wallpaper API: a JSON array of wallpapers (a list page, or the one
 * wallpaper of a detail with its recommendations, categories, tags and colours) or of the
 * categories or colours of a category or colour list. The keys are AppConfig's.
 */
public class WallpaperListParser {

    /**
     * Starts empty, so getItems before any successful parse answers an empty list, never null.
     */
    private ArrayList<WallpaperItem2> items = new ArrayList<WallpaperItem2>();

    /**
     * Returns false when the text is not such an array; the items of the last good answer stay.
     */
    public boolean parse(String json) {
        // Filling a local list first is what preserves the old items when an element throws.
        ArrayList<WallpaperItem2> list = new ArrayList<WallpaperItem2>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws when an element is not an object, and that fails the whole
                // parse.
                list.add(readItem(array.getJSONObject(i), new WallpaperItem2()));
            }
        } catch (JSONException e) {
            return false;
        }
        items = list;
        return true;
    }

    public ArrayList<WallpaperItem2> getItems() {
        return items;
    }

    /** Fills item (a wallpaper, or a recommendation of one) from o. */
    private static <T extends WallpaperItem2> T readItem(JSONObject o, T item) throws JSONException {
        // optString returns an empty string for a missing key and the text form for a number, so
        // no field is ever set to null. The type parameter lets the same reader fill a
        // RecommendItem and return it as that type.
        item.setId(o.optString(AppConfig.idKey));
        item.setWidth(o.optString(AppConfig.widthKey));
        item.setHeight(o.optString(AppConfig.heightKey));
        item.setTitle(o.optString(AppConfig.titleKey));
        item.setName(o.optString(AppConfig.nameKey));
        item.setContentType(o.optString(AppConfig.typeKey));
        item.setWallpaperCount(o.optString(AppConfig.countKey));
        item.setThumbnailUrl(o.optString(AppConfig.thumbnailKey));
        item.setImageUrl(o.optString(AppConfig.imageUrl));
        item.setImageName(o.optString(AppConfig.imageKey));
        item.setSmallUrl(o.optString(AppConfig.smallUrl));
        item.setMediumThumbnailUrl(o.optString(AppConfig.mediumUrl));
        item.setLargeThumbnailUrl(o.optString(AppConfig.largeUrl));
        item.setLarge480ThumbnailUrl(o.optString(AppConfig.large480Url));
        item.setSmallSdUrl(o.optString(AppConfig.crop180Url));
        item.setSdUrl(o.optString(AppConfig.crop240Url));
        item.setHdUrl(o.optString(AppConfig.crop360Url));
        item.setFullHdUrl(o.optString(AppConfig.crop480Url));
        item.setQhdUrl(o.optString(AppConfig.large1080Url));
        item.setPreviewUrl(o.optString(AppConfig.detail720CropUrl));
        item.setFullHdSmallUrl(o.optString(AppConfig.detail1080CropUrl));
        item.setUrlSd(o.optString(AppConfig.image960Url));
        item.setUrlHd(o.optString(AppConfig.image1280Url));
        item.setUrlFhd(o.optString(AppConfig.image1920Url));
        item.setUrlQhd(o.optString(AppConfig.image2560Url));
        item.setUrl4k(o.optString(AppConfig.image3840Url));
        item.setUrlSdCenter(o.optString(AppConfig.image960CropUrl));
        item.setUrlHdCenter(o.optString(AppConfig.image1280CropUrl));
        item.setUrlFhdCenter(o.optString(AppConfig.image1920CropUrl));
        item.setUrlQhdCenter(o.optString(AppConfig.image2560CropUrl));
        item.setUrl4kCenter(o.optString(AppConfig.image3840CropUrl));
        item.setPreviewSmallUrl(o.optString(AppConfig.detail960Url));
        item.setPreviewMediumUrl(o.optString(AppConfig.detail1280Url));
        item.setPreviewLargeUrl(o.optString(AppConfig.detail1920Url));
        item.setPreviewXLargeUrl(o.optString(AppConfig.detail2560Url));
        item.setPreviewSmallAltUrl(o.optString(AppConfig.detail960CropUrl));
        item.setPreviewMediumAltUrl(o.optString(AppConfig.detail1280CropUrl));
        item.setPreviewLargeAltUrl(o.optString(AppConfig.detail1920CropUrl));
        item.setPreviewXLargeAltUrl(o.optString(AppConfig.detail2560CropUrl));
        item.setAuthor(o.optString(AppConfig.authorKey));
        item.setAuthorEmail(o.optString(AppConfig.authorEmailKey));
        item.setAuthorLink(o.optString(AppConfig.linkKey));
        item.setAuthorSite(o.optString(AppConfig.webPageUrlKey));
        item.setAuthorBlog(o.optString(AppConfig.sourceLinkUrlKey));
        item.setDescription(o.optString(AppConfig.descriptionKey));
        item.setOrigin(o.optString(AppConfig.locationKey));
        item.setLicense(o.optString(AppConfig.licenseKey));
        item.setLicenseUrl(o.optString(AppConfig.copyrightKey));
        item.setDownloadCount(o.optString(AppConfig.savedCountKey));
        item.setUsedCount(o.optString(AppConfig.usedCountKey));
        item.setSharedCount(o.optString(AppConfig.sharedCountKey));
        item.setLikeCount(o.optString(AppConfig.rateKey));
        item.setRegDate(o.optString(AppConfig.createDateKey));
        item.setModifyTime(o.optString(AppConfig.modifyTimestampKey));
        item.setFileSize(o.optString(AppConfig.imageFileSizeKey));

        // Categories, tags and colours come as arrays of {id, name, type}; the item also keeps
        // their ids and names joined by commas.
        item.setCategoryItems(readRelated(o.optJSONArray(AppConfig.categoryIdKey)));
        // optJSONArray returns null for a missing key or a non-array value, and readRelated turns
        // that null into an empty list.
        item.setTagItems(readRelated(o.optJSONArray(AppConfig.tagIdKey)));
        item.setColorItems(readRelated(o.optJSONArray(AppConfig.colorIdKey)));
        // With ids set to true, join turns entries with ids 3 and 7 into "3,7". With false it
        // joins their names. An empty list gives an empty string.
        item.setCategoryId(join(item.getCategoryItems(), true));
        item.setCategoryName(join(item.getCategoryItems(), false));
        item.setTagCode(join(item.getTagItems(), true));
        item.setTags(join(item.getTagItems(), false));
        item.setColorId(join(item.getColorItems(), true));
        item.setColorName(join(item.getColorItems(), false));

        // Each recommendation goes through readItem, so it carries its own categories and any
        // nested recommendations, parsed the same way at every level.
        ArrayList<WallpaperItem2.RecommendItem> recommends = new ArrayList<WallpaperItem2.RecommendItem>();
        JSONArray array = o.optJSONArray(AppConfig.recommendKey);
        // A missing recommendation key gives an empty list, because the loop condition checks for
        // null first.
        for (int i = 0; array != null && i < array.length(); i++) {
            recommends.add(readItem(array.getJSONObject(i), new WallpaperItem2.RecommendItem()));
        }
        item.setRecommendItems(recommends);
        return item;
    }

    private static ArrayList<WallpaperItem2.RelatedWallpaper> readRelated(JSONArray array) throws JSONException {
        ArrayList<WallpaperItem2.RelatedWallpaper> list = new ArrayList<WallpaperItem2.RelatedWallpaper>();
        // The null check in the loop condition covers a missing key, so the loop runs zero times.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            WallpaperItem2.RelatedWallpaper related = new WallpaperItem2.RelatedWallpaper();
            related.setId(o.optString(AppConfig.idKey));
            related.setName(o.optString(AppConfig.nameKey));
            related.setTagType(o.optString(AppConfig.typeKey));
            list.add(related);
        }
        return list;
    }

    private static String join(ArrayList<WallpaperItem2.RelatedWallpaper> list, boolean ids) {
        StringBuilder text = new StringBuilder();
        for (WallpaperItem2.RelatedWallpaper related : list) {
            // The comma goes before every entry except the first, so the text never ends with a
            // separator.
            if (text.length() != 0) text.append(',');
            text.append(ids ? related.getId() : related.getName());
        }
        return text.toString();
    }
}
