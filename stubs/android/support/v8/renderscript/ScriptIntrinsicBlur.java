/*
 * Stand-in (see RenderScript): a Gaussian blur of the input allocation's pixels into the output,
 * the radius (above 0, at most 25) in pixels, done as a horizontal then a vertical pass.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        // Ignores rs and element, so any element is accepted, while RenderScript's create throws
        // for an element other than U8 or U8_4.
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            // This throws IllegalArgumentException, where RenderScript throws
            // RSIllegalArgumentException.
            throw new IllegalArgumentException("blur radius out of range (0 < r <= 25): " + radius);
        }
        this.radius = radius;
    }

    /** Holds nothing native, so there is nothing to release. */
    public void destroy() {
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int r = (int) Math.ceil(radius);
        float sigma = radius / 2f;
        float[] weights = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            weights[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += weights[i + r];
        }
        for (int i = 0; i < weights.length; i++) weights[i] /= sum;
        int w = input.width, h = input.height;
        int[] across = new int[w * h];
        pass(input.pixels, across, w, h, weights, 1, 0);
        pass(across, output.pixels, w, h, weights, 0, 1);
    }

    private static void pass(int[] from, int[] to, int w, int h, float[] weights, int dx, int dy) {
        int r = weights.length / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    int sx = Math.min(w - 1, Math.max(0, x + k * dx));
                    int sy = Math.min(h - 1, Math.max(0, y + k * dy));
                    int p = from[sy * w + sx];
                    float wt = weights[k + r];
                    a += wt * (p >>> 24);
                    red += wt * ((p >> 16) & 0xFF);
                    g += wt * ((p >> 8) & 0xFF);
                    b += wt * (p & 0xFF);
                }
                to[y * w + x] = (Math.round(a) << 24) | (Math.round(red) << 16) | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }
}
