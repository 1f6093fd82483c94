/*
 * Maps a filter type to a GPUImage filter for the select-mode preview. I_BRANNAN becomes a group
 * of three filters run one after another, and every other type, null included, becomes a plain
 * GPUImageFilter that passes the image through unchanged.
 */
package com.solrezo.wallpapers.detail;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

/**
 * The filters of the detail page's select-mode preview, built from GPUImage's own filters.
 */
class GPUImageFilterTools {

    enum FilterType {
        ORIGINAL, I_BRANNAN
    }

    /**
     * Brannan is a warm, high-contrast, slightly faded look: a light sepia tone under raised
     * contrast and lowered saturation.
     */
    static GPUImageFilter createFilterForType(Context context, FilterType type) {
        // The group runs its filters in list order: sepia first, then contrast on the toned image,
        // then saturation on that result. Reordering the adds changes the look.
        if (type == FilterType.I_BRANNAN) {
            List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
            filters.add(new GPUImageSepiaToneFilter(0.4f));
            filters.add(new GPUImageContrastFilter(1.4f));
            filters.add(new GPUImageSaturationFilter(0.8f));
            return new GPUImageFilterGroup(filters);
        }
        // The ORIGINAL type and a null type both end up here.
        return new GPUImageFilter();
    }
}
