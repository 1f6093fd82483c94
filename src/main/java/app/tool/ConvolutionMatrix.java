/*
 * Holds a size-by-size kernel and an offset, and applies them to a bitmap's red, green and blue
 * channels through the static convolve. The result is a new bitmap with the same size and config;
 * the source is left unchanged.
 */
package app.tool;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A square kernel applied to every colour channel of a bitmap; offset is added to each result.
 */
public class ConvolutionMatrix {

    private final int size;
    private double[][] matrix;
    /**
     * Public and added after the weighted sum, before clamping.
     */
    public double offset;

    public ConvolutionMatrix(int size) {
        this.size = size;
        // The kernel starts as all zeros, so convolving before setMatrix sets every inner pixel to
        // clamp(offset) on each channel.
        this.matrix = new double[size][size];
    }

    /**
     * Stores the array reference as passed; the loops still run over the size given to the
     * constructor, so the array must be at least that size in both dimensions.
     */
    public void setMatrix(double[][] matrix) {
        this.matrix = matrix;
    }

    /** Edge pixels, which the kernel does not fit around, are copied unchanged. */
    public static Bitmap convolve(Bitmap src, ConvolutionMatrix m) {
        int width = src.getWidth();
        int height = src.getHeight();
        // For a 3x3 kernel half is 1, so the outermost one-pixel border is skipped and keeps its
        // original values from the clone.
        int half = m.size / 2;
        int[] in = new int[width * height];
        src.getPixels(in, 0, width, 0, 0, width, height);
        int[] out = in.clone();
        for (int y = half; y < height - half; y++) {
            for (int x = half; x < width - half; x++) {
                double r = 0, g = 0, b = 0;
                for (int i = 0; i < m.size; i++) {
                    for (int j = 0; j < m.size; j++) {
                        int pixel = in[(y + i - half) * width + x + j - half];
                        r += Color.red(pixel) * m.matrix[i][j];
                        g += Color.green(pixel) * m.matrix[i][j];
                        b += Color.blue(pixel) * m.matrix[i][j];
                    }
                }
                // Alpha is taken from the centre pixel unchanged; only the colour channels are
                // convolved.
                out[y * width + x] = Color.argb(Color.alpha(in[y * width + x]), clamp(r + m.offset), clamp(g + m.offset), clamp(b + m.offset));
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, src.getConfig());
        result.setPixels(out, 0, width, 0, 0, width, height);
        return result;
    }

    private static int clamp(double value) {
        // Clamps to 0..255, then truncates: 300 becomes 255, -20 becomes 0, and 12.7 becomes 12.
        return (int) Math.max(0, Math.min(255, value));
    }
}
