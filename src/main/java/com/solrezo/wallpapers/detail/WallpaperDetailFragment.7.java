package com.solrezo.wallpapers.detail;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import app.config.AppConfig;
import com.hi.wallpaper.R;
import app.tool.DeviceUtils;
import java.util.NoSuchElementException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Detail page fragment. It builds a filtered square preview of the wallpaper and handles
 * permission results for its menu actions.
 */
public class WallpaperDetailFragment extends Fragment
{
    private static final String TAG = "wallapp";

    /**
     * While true, loadSelectModeImage does not request recommended images.
     */
    boolean isDetached;

    Activity activity;

    /**
     * Set to ask a running preview to stop. It is polled between steps and inside the worker.
     */
    boolean bBreak;

    private boolean atLeast4k;

    GPUImageView defaultGpuImageView;

    private ImageView backButton2;
    private ImageView fullImage;

    /**
     * The single filter worker. A new run interrupts the old one.
     */
    private Thread workerThread;

    /**
     * Set into views to clear them before the bitmaps they showed are recycled.
     */
    Bitmap blankBitmap;

    private boolean dataLoaded2 = false;

    /**
     * Action replayed by performMenuAction after the permissions are granted.
     */
    int pendingAction;

    static final int IMAGE_MODE_NORMAL = 1;
    static final int IMAGE_MODE_SUB = 2;
    int imageMode;

    /**
     * Busy flag for loadSelectModeImage: false while a preview is being built.
     */
    boolean canPreview;

    GPUImageView blurImageView;
    /**
     * Owned by this fragment. It is replaced and recycled on the next preview run.
     */
    Bitmap croppedBitmap;
    /**
     * Holds the filtered result between the worker and the UI step. It is recycled as soon as it
     * has been used.
     */
    Bitmap blurredBitmap;

    /**
     * True once the preview is finished or not needed. It blocks repeat preview runs.
     */
    boolean dataLoaded3;

    private boolean isCanceled;

    boolean canLoadMore = true;

    /**
     * When this equals 1, the filter stage is skipped.
     */
    int errorCount;

    /**
     * Builds the select-mode preview. It center-crops the source to a square and shows it in both
     * preview ImageViews. When the preview filter is enabled on a legacy device, it then runs a
     * GPUImage filter and copies the result into the second view. canPreview works as the busy
     * flag: it is cleared below and each early return sets it back, so a new return added after
     * that point must also restore it, or later calls are ignored. dataLoaded3 becomes true only
     * once a filtered result is shown or nothing needs building, and that stops repeat runs.
     */
    void loadSelectModeImage(Bitmap bitmap, String filePath)
    {
        DeviceUtils.logDebug(TAG, "setSelectModeImage");

        // A canceled fragment counts as loaded, so repeat calls end here.
        if(this.isCanceled == true)
        {
            this.dataLoaded3 = true;
            return;
        }

        // Calls made while a previous run is busy are dropped, not queued.
        if(this.canPreview == false)
            return;

        if(getView() == null)
            return;

        // Recommended images are requested on every accepted call while attached. This happens
        // before the dataLoaded3 check, so they load even when the preview is already done.
        if(!this.isDetached)
            downloadRecommendImages();

        if(this.dataLoaded3 == true)
            return;

        this.canPreview = false;

        boolean legacy = DeviceUtils.isLegacyDevice(getActivity().getApplicationContext());

        // When the filter view is disabled or the device is not legacy, the else branch marks the
        // preview done without building one.
        if(AppConfig.enablePreviewFilterView == true && legacy == true)
        {
            if(bitmap == null && filePath == null)
            {
                this.canPreview = true;
                DeviceUtils.logInfo(TAG, "err99-8");
                return;
            }

            // The crop edge in pixels is 320 on phones and 360 when the tablet layout is active.
            // The result is square.
            int size = 320;
            if(DeviceUtils.isTabletLayout(this.activity) == true)
                size = 360;

            // Normal mode reuses defaultGpuImageView. Sub mode looks up R.id.gpuimage in this
            // fragment's view, which may return null and is checked before use.
            if(this.imageMode == IMAGE_MODE_NORMAL)
            {
                DeviceUtils.logDebug(TAG, "setSelectModeImage - mode2-1");
                this.blurImageView = this.defaultGpuImageView;
            }
            else
            {
                DeviceUtils.logDebug(TAG, "setSelectModeImage - mode2-2");
                this.blurImageView = (GPUImageView)getView().findViewById(R.id.gpuimage);
            }

            // clear the previous preview images
            ImageView imageView1 = (ImageView)getView().findViewById(R.id.detail_selectmode_image1);
            if(imageView1 != null)
            {
                imageView1.setImageBitmap(blankBitmap);
                imageView1.setImageBitmap(null);
                imageView1.setImageResource(android.R.color.transparent);
                imageView1.setImageDrawable(null);
                imageView1.destroyDrawingCache();
            }

            ImageView imageView2 = (ImageView)getView().findViewById(R.id.detail_selectmode_image2);
            if (imageView2 != null)
            {
                imageView2.setImageBitmap(blankBitmap);
                imageView2.setImageBitmap(null);
                imageView2.setImageResource(android.R.color.transparent);
                imageView2.setImageDrawable(null);
                imageView2.destroyDrawingCache();
            }

            // blurImageView also gets blankBitmap so it no longer holds the old cropped image.
            if (this.blurImageView != null)
                this.blurImageView.setImage(blankBitmap);

            // The views above are cleared before croppedBitmap is recycled because they may still
            // show it from the previous call, and drawing a recycled bitmap throws.
            if(this.croppedBitmap != null)
            {
                this.croppedBitmap.recycle();
                this.croppedBitmap = null;
            }

            // set image
            this.dataLoaded3 = false;

            // A supplied bitmap takes precedence over filePath. With neither, the method returns
            // with canPreview restored.
            if(bitmap != null)
            {
                DeviceUtils.logDebug(TAG, "setSelectModeImage - use bitmap");

                try
                {
                    // The caller's bitmap is only read and never recycled here, so releasing it
                    // stays the caller's job. On OutOfMemoryError the hosting activity, which must
                    // be a WallpaperDetailNormalPagerActivity for this cast, is asked to free
                    // memory, and no preview is built.
                    this.croppedBitmap = DeviceUtils.centerCrop(bitmap, size, size);
                }
                catch(OutOfMemoryError e)
                {
                    DeviceUtils.logInfo(TAG, "err xx1");
                    e.printStackTrace();

                    ((WallpaperDetailNormalPagerActivity)getActivity()).handleOutOfMemory();

                    this.canPreview = true;

                    return;
                }
                catch(Exception e)
                {
                    DeviceUtils.logInfo(TAG, "err xx2");
                    e.printStackTrace();

                    this.canPreview = true;

                    return;
                }

                if(this.croppedBitmap == null)
                {
                    this.canPreview = true;
                    DeviceUtils.logInfo(TAG, "err99-6");
                    return;
                }
            }
            else if(filePath != null)
            {
                DeviceUtils.logDebug(TAG, "setSelectModeImage - use file : " + filePath);

                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap x = null;

                try
                {
                    // inSampleSize 2 decodes at half the width and height, a quarter of the
                    // pixels. A 4000x3000 file comes in at about 2000x1500 before being cropped to
                    // size x size.
                    options.inSampleSize = 2;

                    x = BitmapFactory.decodeFile(filePath, options);
                }
                catch (OutOfMemoryError e)
                {
                    e.printStackTrace();

                    // retry with a smaller sample
                    try
                    {
                        // A larger sample divisor needs less memory. If this decode also fails, x
                        // stays null and the null check below ends the call.
                        options.inSampleSize = 3;

                        x = BitmapFactory.decodeFile(filePath, options);
                    }
                    catch (OutOfMemoryError e2)
                    {
                        e2.printStackTrace();
                    }
                }

                if(x == null)
                {
                    this.canPreview = true;
                    DeviceUtils.logInfo(TAG, "err99-1");
                    return;
                }

                // x is recycled right after cropping, so croppedBitmap must be a bitmap separate
                // from x for the views below to draw it.
                this.croppedBitmap = DeviceUtils.centerCrop(x, size, size);

                if(x != null)
                    x.recycle();

                if(this.croppedBitmap == null)
                {
                    this.canPreview = true;
                    DeviceUtils.logInfo(TAG, "err99-2");
                    return;
                }
            }
            else
            {
                this.canPreview = true;
                DeviceUtils.logInfo(TAG, "err99-3");
                return;
            }

            // bBreak is polled between steps as a cancel request. Each check abandons the run and
            // restores canPreview, leaving the views either cleared or holding the plain crop.
            if(this.bBreak == true)
            {
                this.canPreview = true;
                DeviceUtils.logInfo(TAG, "xx-break1");
                return;
            }

            if(getView() == null)
            {
                this.canPreview = true;
                DeviceUtils.logInfo(TAG, "xx-err-view is null");
                return;
            }

            // The view is looked up again because it may have been destroyed during decoding.
            ImageView iv1 = (ImageView)getView().findViewById(R.id.detail_selectmode_image1);

            if(iv1 == null)
            {
                this.canPreview = true;
                DeviceUtils.logInfo(TAG, "err99-4");
                return;
            }

            iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Both preview views show the same crop. The second one is replaced by the filtered
            // image once the worker finishes.
            iv1.setImageBitmap(this.croppedBitmap);

            iv1 = (ImageView)getView().findViewById(R.id.detail_selectmode_image2);

            if(iv1 == null)
            {
                this.canPreview = true;
                DeviceUtils.logInfo(TAG, "err99-5");
                return;
            }

            iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv1.setImageBitmap(this.croppedBitmap);

            if(this.bBreak == true)
            {
                this.canPreview = true;
                DeviceUtils.logInfo(TAG, "xx-break2");
                return;
            }

            // The filter stage runs only when errorCount is not 1. With errorCount equal to 1 the
            // views keep the unfiltered crop.
            if(this.errorCount != 1)
            {
                DeviceUtils.logDebug(TAG, "setSelectModeImage - mode2");

                if(this.blurImageView == null)
                {
                    if(getView() != null)
                    {
                        if (this.blurImageView != null)
                            this.blurImageView.setImage(blankBitmap);
                    }

                    DeviceUtils.logInfo(TAG, "xx-exit1");
                    this.canPreview = true;
                    return;
                }

                if(this.bBreak == true)
                {
                    if(getView() != null)
                    {
                        if (this.blurImageView != null)
                            this.blurImageView.setImage(blankBitmap);
                    }

                    this.canPreview = true;
                    DeviceUtils.logInfo(TAG, "xx-break3");
                    return;
                }

                this.blurImageView.getGPUImage().setScaleType(GPUImage.ScaleType.CENTER_CROP);

                GPUImageFilter gpuImageFilter;

                jp.co.cyberagent.android.gpuimage.m2.a_2.e_2 tt = jp.co.cyberagent.android.gpuimage.m2.a_2.e_2.I_BRANNAN;

                if (tt != jp.co.cyberagent.android.gpuimage.m2.a_2.e_2.ORIGINAL)
                    gpuImageFilter = jp.co.cyberagent.android.gpuimage.m2.a_2.a(getActivity().getApplicationContext(), tt);
                else
                    gpuImageFilter = new GPUImageFilter();

                this.blurImageView.setFilter(gpuImageFilter);

                if(this.bBreak == true)
                {
                    if(getView() != null)
                    {
                        if (this.blurImageView != null)
                            this.blurImageView.setImage(blankBitmap);
                    }

                    this.canPreview = true;
                    DeviceUtils.logInfo(TAG, "xx-break4");
                    return;
                }

                if(this.blurImageView == null)
                {
                    if(getView() != null)
                    {
                        if (this.blurImageView != null)
                            this.blurImageView.setImage(blankBitmap);
                    }

                    DeviceUtils.logInfo(TAG, "xx-exit4");
                    this.canPreview = true;
                    return;
                }

                if(bitmap != null)
                {
                    this.blurImageView.setImage(croppedBitmap);
                }
                else if(filePath != null)
                {
                    this.blurImageView.setImage(croppedBitmap);
                }
                else
                {
                    this.canPreview = true;

                    if(getView() != null)
                    {
                        if (this.blurImageView != null)
                            this.blurImageView.setImage(blankBitmap);
                    }

                    DeviceUtils.logInfo(TAG, "gpuimage processing - x is null");
                    return;
                }

                // A filtered bitmap left from an earlier run is released before a new worker can
                // write this field.
                if(blurredBitmap != null)
                {
                    blurredBitmap.recycle();
                    blurredBitmap = null;
                }

                if(this.blurImageView == null)
                {
                    if(getView() != null)
                    {
                        if (this.blurImageView != null)
                            this.blurImageView.setImage(blankBitmap);
                    }

                    DeviceUtils.logInfo(TAG, "xx-exit4");
                    this.canPreview = true;
                    return;
                }

                if(this.bBreak == true)
                {
                    this.canPreview = true;
                    DeviceUtils.logInfo(TAG, "xx-break5");
                    return;
                }

                // Only one worker is kept: the previous one is interrupted and dropped.
                // Interrupting only sets its flag, which the worker reads once before posting to
                // the UI thread.
                if(this.workerThread != null)
                {
                    this.workerThread.interrupt();

                    this.workerThread = null;
                }

                // apply the filter off the UI thread, then copy the result to the view on the UI thread
                this.workerThread = new Thread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        try
                        {
                            DeviceUtils.logDebug(TAG, "gpuimage processing - a1");

                            // These conditions are checked again on the worker, because the
                            // fragment may have lost its view or been cancelled since the thread
                            // was started.
                            if(croppedBitmap != null && getView() != null && bBreak == false && (!Thread.currentThread().isInterrupted()) && blurImageView != null)
                            {
                                // In sub mode the filtered image is read here on the worker thread
                                // into blurredBitmap. In normal mode it is read later on the UI
                                // thread.
                                if(imageMode == IMAGE_MODE_SUB)
                                {
                                    if(blurImageView.getCurrentImage() == null)
                                        DeviceUtils.logInfo(TAG, "gpuimage processing - 2 - getCurrentImage is null");
                                    else
                                        blurredBitmap = blurImageView.getImage();
                                }

                                // getActivity() is used without a null check, so the fragment must
                                // still be attached here. If it throws, the catch blocks below do
                                // the cleanup.
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            DeviceUtils.logDebug(TAG, "gpuimage processing - b1");

                                            Bitmap b = null;

                                            // b starts as the sub-mode result. Normal mode
                                            // overwrites it with the image read further down.
                                            if(blurredBitmap != null)
                                                b = blurredBitmap;

                                            // The view state is checked again on the UI thread,
                                            // since it can change between posting and running.
                                            if(croppedBitmap == null || getView() == null || bBreak == true || Thread.currentThread().isInterrupted() || blurImageView == null)
                                            {
                                                canPreview = true;

                                                DeviceUtils.logInfo(TAG, "xx-exit7");

                                                if(blurredBitmap != null)
                                                {
                                                    blurredBitmap.recycle();
                                                    blurredBitmap = null;
                                                }

                                                if(getView() != null)
                                                {
                                                    if (blurImageView != null)
                                                        blurImageView.setImage(blankBitmap);
                                                }

                                                return;
                                            }

                                            // Nothing is applied while the fragment's view is
                                            // hidden. The run is dropped and canPreview is
                                            // restored so a later call can retry.
                                            if(getView().isShown() == false)
                                            {
                                                canPreview = true;
                                                DeviceUtils.logDebug(TAG, "xxqqqq-3");

                                                if(blurredBitmap != null)
                                                {
                                                    blurredBitmap.recycle();
                                                    blurredBitmap = null;
                                                }

                                                if(getView() != null)
                                                {
                                                    if (blurImageView != null)
                                                        blurImageView.setImage(blankBitmap);
                                                }

                                                return;
                                            }

                                            // The same rule applies when the GPU view itself is
                                            // hidden.
                                            if(blurImageView.isShown() == false)
                                            {
                                                canPreview = true;
                                                DeviceUtils.logDebug(TAG, "xxqqqq-2");

                                                if(blurredBitmap != null)
                                                {
                                                    blurredBitmap.recycle();
                                                    blurredBitmap = null;
                                                }

                                                if(getView() != null)
                                                {
                                                    if (blurImageView != null)
                                                        blurImageView.setImage(blankBitmap);
                                                }

                                                return;
                                            }

                                            if(imageMode == IMAGE_MODE_NORMAL)
                                            {
                                                if(blurImageView.getCurrentImage() == null)
                                                    DeviceUtils.logInfo(TAG, "gpuimage processing - 1 - getCurrentImage is null");
                                                else
                                                {
                                                    DeviceUtils.logDebug(TAG, "gpuimage processing - b2");

                                                    try
                                                    {
                                                        b = blurImageView.getImage();
                                                    }
                                                    catch(OutOfMemoryError e)
                                                    {
                                                        canPreview = true;
                                                        DeviceUtils.logInfo(TAG, "xx-exit111-OutOfMemory");

                                                        if(blurredBitmap != null)
                                                        {
                                                            blurredBitmap.recycle();
                                                            blurredBitmap = null;
                                                        }

                                                        if(getView() != null)
                                                        {
                                                            if (blurImageView != null)
                                                                blurImageView.setImage(blankBitmap);
                                                        }

                                                        ((WallpaperDetailNormalPagerActivity)getActivity()).handleOutOfMemory();
                                                        return;
                                                    }
                                                    catch(Exception e)
                                                    {
                                                        canPreview = true;
                                                        DeviceUtils.logInfo(TAG, "xx-exit112");

                                                        if(blurredBitmap != null)
                                                        {
                                                            blurredBitmap.recycle();
                                                            blurredBitmap = null;
                                                        }

                                                        if(getView() != null)
                                                        {
                                                            if (blurImageView != null)
                                                                blurImageView.setImage(blankBitmap);
                                                        }

                                                        return;
                                                    }

                                                    DeviceUtils.logDebug(TAG, "tested2 - width : " + b.getWidth() + ", height : " + b.getHeight());
                                                }
                                            }

                                            if(getView() != null && bBreak == false && (!Thread.currentThread().isInterrupted()) && blurImageView != null)
                                            {
                                                if(b != null)
                                                {
                                                    DeviceUtils.logDebug(TAG, "gpuimage processing - copy to view");
                                                    ImageView iv = (ImageView)getView().findViewById(R.id.detail_selectmode_image2);
                                                    if(iv == null)
                                                    {
                                                        DeviceUtils.logInfo(TAG, "xx-exit9");

                                                        if(blurredBitmap != null)
                                                        {
                                                            blurredBitmap.recycle();
                                                            blurredBitmap = null;
                                                        }

                                                        if(getView() != null)
                                                        {
                                                            if (blurImageView != null)
                                                                blurImageView.setImage(blankBitmap);
                                                        }

                                                        canPreview = true;
                                                        return;
                                                    }

                                                    iv.setImageBitmap(b);

                                                    // After the copy the GPU view is reset to
                                                    // blankBitmap, so only the ImageView keeps the
                                                    // filtered picture.
                                                    if(getView() != null)
                                                    {
                                                        if (blurImageView != null)
                                                            blurImageView.setImage(blankBitmap);
                                                    }

                                                    // Once the work has started, this is the only place
                                                    // dataLoaded3 becomes true. Later calls then return
                                                    // early.
                                                    dataLoaded3 = true;

                                                    // The logged index falls back to 0 when the argument
                                                    // is missing.
                                                    if(getArguments() != null)
                                                        DeviceUtils.logInfo(TAG, "set true - isDataLoaded3 : " + getArguments().getInt("index", 0));
                                                    else
                                                        DeviceUtils.logInfo(TAG, "set true - isDataLoaded3");

                                                    DeviceUtils.logDebug(TAG, "gpuimage processing - b3 - success");
                                                }
                                                else
                                                {
                                                    DeviceUtils.logInfo(TAG, "gpuimage processing - is null");
                                                }

                                                if(blurredBitmap != null)
                                                {
                                                    blurredBitmap.recycle();
                                                    blurredBitmap = null;
                                                }

                                                if(getView() != null)
                                                {
                                                    if (blurImageView != null)
                                                        blurImageView.setImage(blankBitmap);
                                                }

                                                canPreview = true;
                                                DeviceUtils.logDebug(TAG, "gpuimage processing - b4");

                                                // workerThread is cleared only here and in the catch
                                                // blocks. A worker that ends through an early return
                                                // stays referenced until the next run interrupts it.
                                                workerThread = null;
                                            }
                                            else
                                            {
                                                canPreview = true;
                                                DeviceUtils.logInfo(TAG, "xx-exit8");

                                                if(blurredBitmap != null)
                                                {
                                                    blurredBitmap.recycle();
                                                    blurredBitmap = null;
                                                }

                                                if(getView() != null)
                                                {
                                                    if (blurImageView != null)
                                                        blurImageView.setImage(blankBitmap);
                                                }

                                                return;
                                            }
                                        }
                                        catch(NoSuchElementException e)
                                        {
                                            workerThread = null;

                                            e.printStackTrace();
                                            DeviceUtils.logDebug(TAG, "error - xxx fail23.");

                                            if(blurredBitmap != null)
                                            {
                                                blurredBitmap.recycle();
                                                blurredBitmap = null;
                                            }

                                            if(getView() != null)
                                            {
                                                if (blurImageView != null)
                                                    blurImageView.setImage(blankBitmap);
                                            }

                                            // Any failure in the UI step resets dataLoaded3 so the
                                            // next call can try again.
                                            canPreview = true;
                                            dataLoaded3 = false;
                                        }
                                        catch(Exception e)
                                        {
                                            workerThread = null;

                                            e.printStackTrace();
                                            DeviceUtils.logDebug(TAG, "error - xxx fail.");

                                            if(blurredBitmap != null)
                                            {
                                                blurredBitmap.recycle();
                                                blurredBitmap = null;
                                            }

                                            if(getView() != null)
                                            {
                                                if (blurImageView != null)
                                                    blurImageView.setImage(blankBitmap);
                                            }

                                            canPreview = true;
                                            dataLoaded3 = false;
                                        }
                                    }
                                });
                            }
                            else
                            {
                                if(getView() != null)
                                {
                                    if (blurImageView != null)
                                        blurImageView.setImage(blankBitmap);
                                }

                                DeviceUtils.logInfo(TAG, "xx-exit5");
                                canPreview = true;
                                workerThread = null;
                            }
                        }
                        catch(OutOfMemoryError e)
                        {
                            e.printStackTrace();
                            DeviceUtils.logDebug(TAG, "error - GPUImage fail. - OutOfMemory");

                            if(blurredBitmap != null)
                            {
                                blurredBitmap.recycle();
                                blurredBitmap = null;
                            }

                            if(getView() != null)
                            {
                                if (blurImageView != null)
                                    blurImageView.setImage(blankBitmap);
                            }

                            canPreview = true;
                            dataLoaded3 = false;

                            ((WallpaperDetailNormalPagerActivity)getActivity()).handleOutOfMemory();
                        }
                        catch(NoSuchElementException e)
                        {
                            e.printStackTrace();

                            if(blurredBitmap != null)
                            {
                                blurredBitmap.recycle();
                                blurredBitmap = null;
                            }

                            if(getView() != null)
                            {
                                if (blurImageView != null)
                                    blurImageView.setImage(blankBitmap);
                            }

                            DeviceUtils.logDebug(TAG, "error - GPUImage fail. - NoSuchElementException");

                            canPreview = true;
                            dataLoaded3 = false;
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();

                            if(blurredBitmap != null)
                            {
                                blurredBitmap.recycle();
                                blurredBitmap = null;
                            }

                            if(getView() != null)
                            {
                                if (blurImageView != null)
                                    blurImageView.setImage(blankBitmap);
                            }

                            DeviceUtils.logDebug(TAG, "error - GPUImage fail.");

                            canPreview = true;
                            dataLoaded3 = false;
                        }
                    }
                });

                // If the thread cannot start, the state is reset so the preview can be requested
                // again.
                try
                {
                    workerThread.start();
                }
                catch(OutOfMemoryError e)
                {
                    e.printStackTrace();
                    DeviceUtils.logDebug(TAG, "error - thread fail - OutOfMemory");

                    canPreview = true;
                    dataLoaded3 = false;

                    ((WallpaperDetailNormalPagerActivity)getActivity()).handleOutOfMemory();
                }
                catch(Exception e)
                {
                    e.printStackTrace();

                    if(blurredBitmap != null)
                    {
                        blurredBitmap.recycle();
                        blurredBitmap = null;
                    }

                    DeviceUtils.logDebug(TAG, "error - thread fail");

                    canPreview = true;
                    dataLoaded3 = false;
                }
            }
        }
        else
        {
            // There is nothing to build, so the run counts as done and the busy flag is released.
            this.canPreview = true;
            this.dataLoaded3 = true;
        }
    }

    /**
     * Returns true only if there is at least one result and every result is PERMISSION_GRANTED. An
     * empty array, as delivered when the request is interrupted, counts as denied.
     */
    public static boolean allGranted(int[] grantResults)
    {
        boolean result;

        if(grantResults.length < 1)
        {
            result = false;
        }
        else
        {
            result = true;

            for(int grantResult : grantResults)
            {
                if(grantResult != PackageManager.PERMISSION_GRANTED)
                {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCodeX, String permissions[], int[] grantResults)
    {
        // The request code is packed. Bits 4 to 7 select the request group and the low 4 bits
        // carry the method type passed to performMenuAction, so at most 16 method types fit. For
        // example, 0x13 gives group 0x10 (16) and method type 3. When bits 12 to 15 are all set,
        // as in 0xF013, a denial shows a toast instead of the settings dialog. Everything stays
        // within 16 bits.
        int requestCode2 = requestCodeX & 0xf0;

        int methodType = requestCodeX & 0xf;

        DeviceUtils.logDebug(TAG, "권한 result - requestCodeX : " + requestCode2 + " , methodType : " + methodType);

        switch (requestCode2)
        {
            // 16 is group 0x10. Other groups go unchanged to the default handler.
            case 16:
            {
                // The stored pendingAction is replayed only when every permission was granted.
                if(allGranted(grantResults))
                    performMenuAction(methodType, this.pendingAction);
                else if((requestCodeX & 0xF000) == 0xF000)
                {
                    DeviceUtils.showCenterLongToast(getActivity().getApplicationContext(), getString(R.string.requestPermissionStorage));
                }
                else
                {
                    // A denial without those high flag bits opens the settings dialog instead of
                    // the toast.
                    showSettingsDialog(getActivity().getApplicationContext(), getString(R.string.requestPermissionStorageSystemSetting));
                }

                break;
            }

            default:
            {
                super.onRequestPermissionsResult(requestCodeX, permissions, grantResults);
            }

            break;
        }
    }
}
