/*
 * Robolectric tests that place an XRuler in a plain activity, feed it ten labels, and check its
 * selection, label styling, vibration and the lines it draws. Each test starts with place, which
 * lays the ruler out at 720 x 300 and records the listener's last text in selected. idle drains
 * the main looper so layout and posted work finish before any assertion. drawn replays
 * dispatchDraw onto a recording Canvas so lines compare as Line values. vibrationPerSelection is a
 * package-private hook that subclasses override to expect another vibration time.
 */
package com.garmemex.xruler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Looper;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class XRulerTest {
    /**
     * Each label's text equals its position, so the text identifies the index, for example
     * position 3 shows "3".
     */
    private static final List<String> DATA = Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
    /**
     * Default colour of unselected labels and side ticks.
     */
    private static final int LINE_COLOR = Color.parseColor("#696f7c");
    /**
     * Default colour of the selected label and the centre tick.
     */
    private static final int SELECTED_COLOR = Color.parseColor("#00c6d0");

    private Activity activity;
    // Robolectric's setSelection tells the listener once itself, then Gallery tells it again.
    private String selected;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Places the ruler 720 x 300 in the activity, as a layout would, and lets it lay out. */
    private XRuler place(XRuler ruler) {
        // The listener is set before any data arrives, so selections made by later setData or
        // setSelection calls land in selected.
        ruler.setOnSelectedListener(text -> selected = text);
        activity.setContentView(ruler, new FrameLayout.LayoutParams(720, 300));
        // Runs the posted layout pass so the ruler has its 720 px width before tests draw it or
        // read its children.
        idle();
        return ruler;
    }

    private static void idle() {
        // The paused looper runs queued messages only when told, and this runs every message now
        // due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void resize(XRuler ruler, int width, int height) {
        // The new size takes effect only once idle runs the layout this requests.
        ruler.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        idle();
    }

    private static TextView label(XRuler ruler, int position) {
        // Children are indexed from the first visible position, so the given position must be on
        // screen or getChildAt returns null.
        return ruler.getChildAt(position - ruler.getFirstVisiblePosition()).findViewById(R.id.tv_text);
    }

    /**
     * Records compare by value, so one assertEquals checks a line's ends, paint colour, stroke
     * width and shader together.
     */
    private record Line(float x0, float y0, float x1, float y1, int color, float width, Shader shader) {
    }

    /** The lines the ruler draws over its labels: two rails, the centre tick, then left and right ticks. */
    private static List<Line> drawn(XRuler ruler) {
        List<Line> lines = new ArrayList<>();
        // Only drawLine is overridden, so text and other drawing are not captured.
        ruler.dispatchDraw(new Canvas() {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                lines.add(new Line(x0, y0, x1, y1, paint.getColor(), paint.getStrokeWidth(), paint.getShader()));
            }
        });
        return lines;
    }

    /** Asserts the gradient shader that runs from endColor at the edges to startColor at the centre. */
    private static void assertGradient(int startColor, int endColor, Shader shader) {
        // Reads the colour stops of the platform gradient by reflection; Color.toArgb turns the
        // packed long colours back into int ARGB for comparison.
        long[] colors = ReflectionHelpers.getField(shader, "mColorLongs");
        assertEquals(endColor, Color.toArgb(colors[0]));
        assertEquals(startColor, Color.toArgb(colors[1]));
    }

    private long vibration() {
        // The shadow vibrator reports the duration of the last vibration, or 0 if it never
        // vibrated.
        return shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds();
    }

    /** How long a selection vibrates with vibratorEnable left at its default. */
    long vibrationPerSelection() {
        // Overridden to 0 where the ruler does not vibrate.
        return 10;
    }

    @Test
    public void xmlAttributesStyleTheRuler() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.gradientStartColor, "#111111")
                .addAttribute(R.attr.gradientEndColor, "#222222")
                .addAttribute(R.attr.lineColor, "#ff0000")
                .addAttribute(R.attr.lineHeight, "50px")
                .addAttribute(R.attr.thickness, "6px")
                .addAttribute(R.attr.scaleCount, "9")
                .addAttribute(R.attr.textSize, "30px")
                .addAttribute(R.attr.unSelectedTextColor, "#0000ff")
                .addAttribute(R.attr.selectedTextColor, "#00ff00")
                .addAttribute(R.attr.selection, "2")
                .addAttribute(R.attr.vibratorEnable, "false")
                .build();
        XRuler ruler = place(new XRuler(activity, attrs));
        ruler.setData(DATA);
        idle();

        assertEquals(2, ruler.getSelectedItemPosition());
        assertEquals(Color.GREEN, label(ruler, 2).getCurrentTextColor());
        assertEquals(Color.BLUE, label(ruler, 1).getCurrentTextColor());
        assertEquals(30f, label(ruler, 1).getTextSize(), 0f);
        assertEquals(50, ((LinearLayout.LayoutParams) label(ruler, 1).getLayoutParams()).topMargin);
        // With vibratorEnable false, selecting position 2 never reaches the vibrator.
        assertEquals(0, vibration());

        List<Line> lines = drawn(ruler);
        assertGradient(Color.parseColor("#111111"), Color.parseColor("#222222"), lines.get(0).shader());
        // Centre tick at 720 / 2 = 360, from y = thickness 6 down to 6 + lineHeight 50 = 56, in
        // the selected text colour.
        assertEquals(new Line(360, 6, 360, 56, Color.GREEN, 6, null), lines.get(2));
        // 720 / 9 scales: ticks every 80 px.
        assertEquals(new Line(280, 6, 280, 56, Color.RED, 6, null), lines.get(3));
    }

    @Test
    public void unsetXmlAttributesKeepTheDefaults() {
        XRuler ruler = place(new XRuler(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.lineColor, "#ff0000").build()));
        List<Line> lines = drawn(ruler);

        // Two rails, one centre tick and eight side ticks.
        assertEquals(11, lines.size());
        // The default edge colour is the selected colour at alpha 0x40.
        assertGradient(SELECTED_COLOR, Color.parseColor("#4000c6d0"), lines.get(0).shader());
        assertEquals(new Line(360, 4, 360, 104, SELECTED_COLOR, 4, null), lines.get(2));
        // With no lineHeight set, ticks are 300 / 3 = 100 long; 720 / 7 truncates to a 102 px
        // step, so the first left tick is at 360 - 102 = 258.
        assertEquals(new Line(258, 4, 258, 104, Color.RED, 4, null), lines.get(3));
    }

    @Test
    public void setDataShowsEachValueAsALabel() {
        XRuler ruler = place(new XRuler(activity));
        ruler.setData(DATA);
        idle();

        assertEquals(10, ruler.getCount());
        assertEquals(0, ruler.getSelectedItemPosition());
        TextView label = label(ruler, 1);
        assertEquals("1", label.getText().toString());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) label.getLayoutParams();
        // One 102 px step less the Gallery style's spacing of -20 px.
        assertEquals(122, params.width);
        // The label's top margin equals the tick length, 300 / 3 = 100, so the text starts below
        // the ticks.
        assertEquals(100, params.topMargin);
        assertEquals(24f, label.getTextSize(), 0f);
    }

    @Test
    public void nullOrEmptyDataIsIgnored() {
        XRuler ruler = place(new XRuler(activity));
        ruler.setData(DATA);
        // Both null and an empty list leave the previous ten items in place.
        ruler.setData(null);
        ruler.setData(Collections.emptyList());
        idle();

        assertEquals(10, ruler.getCount());
    }

    @Test
    public void selectionMinusOneSelectsOnePastTheMiddle() {
        XRuler ruler = place(new XRuler(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.selection, "-1").build()));
        ruler.setData(DATA);
        idle();

        // A selection of -1 picks count / 2 + 1, here 10 / 2 + 1 = 6.
        assertEquals(6, ruler.getSelectedItemPosition());
        assertEquals("6", selected);
    }

    @Test
    public void selectingAnItemHighlightsItVibratesAndTellsTheListener() {
        XRuler ruler = place(new XRuler(activity));
        ruler.setData(DATA);
        idle();
        ruler.setSelection(3);
        idle();

        assertEquals("3", selected);
        assertEquals(SELECTED_COLOR, label(ruler, 3).getCurrentTextColor());
        // Only the selected label is scaled up, to 1.4, and its neighbour stays at 1.
        assertEquals(1.4f, label(ruler, 3).getScaleX(), 0f);
        assertEquals(LINE_COLOR, label(ruler, 2).getCurrentTextColor());
        assertEquals(1f, label(ruler, 2).getScaleX(), 0f);
        // The shadow keeps only the last duration, so this measures the vibration for the move to
        // position 3.
        assertEquals(vibrationPerSelection(), vibration());
    }

    @Test
    public void drawsRailsCentreTickAndSideTicks() {
        List<Line> lines = drawn(place(new XRuler(activity)));

        assertEquals(11, lines.size());
        // Rails span the full width, inset by half the 4 px thickness: y = 2 at the top and 300 -
        // 2 = 298 at the bottom.
        assertEquals(new Line(0, 2, 720, 2, lines.get(0).color(), 4, lines.get(0).shader()), lines.get(0));
        assertEquals(new Line(0, 298, 720, 298, lines.get(1).color(), 4, lines.get(1).shader()), lines.get(1));
        assertGradient(SELECTED_COLOR, Color.parseColor("#4000c6d0"), lines.get(0).shader());
        // Both rails use the same gradient.
        assertEquals(lines.get(0).shader(), lines.get(1).shader());
        // Ticks are a third of 300 high; 720 / 7 scales gives a 102 px step, past the edges on both sides.
        assertEquals(new Line(360, 4, 360, 104, SELECTED_COLOR, 4, null), lines.get(2));
        // Left ticks at 360 - k * 102 for k = 1 to 4 are drawn first, then right ticks at 360 + k
        // * 102.
        float[] xs = {258, 156, 54, -48, 462, 564, 666, 768};
        for (int i = 0; i < xs.length; i++) {
            assertEquals(new Line(xs[i], 4, xs[i], 104, LINE_COLOR, 4, null), lines.get(3 + i));
        }
    }

    @Test
    public void zeroTickLengthAndScaleCountTakeDefaultsOnSizeChange() {
        XRuler ruler = place(new XRuler(activity));
        // The setters accept 0, but the defaults replace it only when the size changes, which is
        // why the test resizes.
        ruler.setLineHeight(0);
        ruler.setScaleCount(0);
        resize(ruler, 600, 150);

        // 150 / 3 = 50 high, 600 / 7 = 85 px apart.
        assertEquals(new Line(215, 4, 215, 54, LINE_COLOR, 4, null), drawn(ruler).get(3));
    }

    @Test
    public void settersRestyleTheRulerAtTheirNextUse() {
        XRuler ruler = place(new XRuler(activity));
        ruler.setScaleCount(10);
        ruler.setGradient(Color.CYAN, Color.MAGENTA);
        ruler.setLineColor(Color.RED);
        ruler.setThickness(8);
        ruler.setLineHeight(40);
        ruler.setTextSize(30);
        // Unselected colour first, then selected, so label 1 is blue and the selected label 0 is
        // green.
        ruler.setTextColot(Color.BLUE, Color.GREEN);
        ruler.setSpacing(4);
        resize(ruler, 700, 300);
        ruler.setData(DATA);
        idle();

        TextView label = label(ruler, 1);
        // 700 / 10 gives a 70 px step, and spacing 4 is taken off it, leaving 66.
        assertEquals(66, label.getLayoutParams().width);
        assertEquals(40, ((LinearLayout.LayoutParams) label.getLayoutParams()).topMargin);
        assertEquals(30f, label.getTextSize(), 0f);
        assertEquals(Color.BLUE, label.getCurrentTextColor());
        assertEquals(Color.GREEN, label(ruler, 0).getCurrentTextColor());
        List<Line> lines = drawn(ruler);
        assertGradient(Color.CYAN, Color.MAGENTA, lines.get(0).shader());
        // Centre tick at 700 / 2 = 350, from y = 8 to 8 + 40 = 48; the first left tick is one step
        // over, at 350 - 70 = 280.
        assertEquals(new Line(350, 8, 350, 48, Color.GREEN, 8, null), lines.get(2));
        assertEquals(new Line(280, 8, 280, 48, Color.RED, 8, null), lines.get(3));
    }

    @Test
    public void scaleCountOverTwentyIsRejected() {
        XRuler ruler = place(new XRuler(activity));
        // 21 is out of range and ignored, so the count stays at its default of 7 and the first
        // left tick sits at 350 - 100 = 250.
        ruler.setScaleCount(21);
        resize(ruler, 700, 300);

        // Still 7 scales: 700 / 7 = 100 px apart.
        assertEquals(250, drawn(ruler).get(3).x0(), 0f);
    }
}
