/* Stand-in (see RenderScript): the pixel kind of an allocation; only 4 unsigned bytes is used. */
package android.support.v8.renderscript;

public class Element {
    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
