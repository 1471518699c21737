/*
 * Repaints the whole overlay on each onDraw from three fields set by callers: theme picks the
 * layout, progress drives percentages and charts, and reportValues fills the route table beside
 * the resource labels. Theme 3 draws a route report on a fixed reference canvas scaled to fit, and
 * theme 1 draws four seven-segment digits; both return early. Theme 4 draws an analogue dial, then
 * falls through to the shared text clock that every other theme uses. All steps draw with one
 * shared Paint that drawEllipsizedText also resets, so each step sets the colour, style, size and
 * alignment it needs just before drawing.
 */
package app.ixrebex.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import app.ixrebex.OverlayService;
import app.ixrebex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

// Overlay view that draws a clock face or a route report, depending on the selected theme.
public final class OverlayView extends View {
    public static final int DEFAULT_THEME = 0;

    /**
     * Shared by every branch and both static helpers. Its settings carry over between steps and
     * between frames, so no step can assume a default colour, style or size.
     */
    public final Paint paint;
    /**
     * Selects the onDraw branch: 1 gives segment digits, 3 the route report, 4 an analogue dial
     * plus text, and anything else the plain text clock.
     */
    public int theme;
    /**
     * A percentage. The report's percent cell, pie wedge and caption pass it through coerceFloat
     * with bounds 0 and 100, while the progress text and bars use the raw value.
     */
    public float progress;

    /**
     * Starts as five placeholder strings, the last three being a zero speed, elapsed time and
     * distance. setReportValues replaces the whole list.
     */
    public List<String> reportValues;
    /**
     * Row captions from the route_value_labels array. Their count sets the number of table rows,
     * and the last one also captions the pie chart.
     */
    public final String[] labels;

    public OverlayView(OverlayService context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        List<String> initialValues = kotlin.collections.CollectionsKt.listOf(new String[]{context.getString(R.string.route_waiting), context.getString(R.string.route_unknown), "0.0 km/h", "00:00:00", "0.00 km"});
        this.reportValues = initialValues;
        String[] stringArray = context.getResources().getStringArray(R.array.route_value_labels);
        this.labels = stringArray;
    }

    /**
     * Only stores the value; nothing here invalidates the view, so the new layout shows on the
     * next draw.
     */
    public final void setTheme(int theme) {
        this.theme = theme;
    }

    public final int getTheme() {
        return this.theme;
    }

    public final void setProgress(float progress) {
        this.progress = progress;
    }

    public final float getProgress() {
        return this.progress;
    }

    public final void setReportValues(List<String> reportValues) {
        this.reportValues = reportValues;
    }

    public final List<String> getReportValues() {
        return this.reportValues;
    }


    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Background and starting paint colour are both computed from the theme. The branches
        // below override the paint colour as they go.
        canvas.drawColor(com.esri.core.geometry.J0_2.a(this.theme));
        this.paint.setColor(com.esri.core.geometry.J0_2.j(this.theme));
        Paint paint = this.paint;
        int theme = this.theme;
        Typeface mono = Typeface.MONOSPACE;
        // Typeface per theme: 1 condensed bold, 2 monospace, 3 sans bold, 4 serif italic (style
        // 2), others thin sans. Style 1 is bold.
        paint.setTypeface(theme != 1 ? theme != 2 ? theme != 3 ? theme != 4 ? Typeface.create("sans-serif-thin", 0) : Typeface.create("serif", 2) : Typeface.create("sans-serif", 1) : mono : Typeface.create("sans-serif-condensed", 1));
        // One Date per frame, so the digits, seconds and date line all show the same instant.
        Date now = new Date();
        int currentTheme = this.theme;
        if (currentTheme == 3) {
            // A view that is not yet laid out has no area. Returning here avoids a zero scale and
            // skips all drawing.
            if (getWidth() <= 0 || getHeight() <= 0) {
                return;
            }
            boolean landscape = getWidth() > getHeight();
            // All report coordinates below are in a reference space: 640×300 in landscape or
            // 360×600 in portrait.
            float refWidth = landscape ? 640.0f : 360.0f;
            float refHeight = landscape ? 300.0f : 600.0f;
            // Uniform fit, then centred. A 1080×1920 view is portrait, so scale = min(1080/360,
            // 1920/600) = 3, the x offset is 0 and the y offset is (1920 − 1800)/2 = 60.
            float scale = Math.min(getWidth() / refWidth, getHeight() / refHeight);
            canvas.save();
            canvas.translate((getWidth() - (refWidth * scale)) / 2.0f, (getHeight() - (refHeight * scale)) / 2.0f);
            canvas.scale(scale, scale);
            this.paint.setColor(Color.rgb(28, 112, 70));
            // Title bar 40 units high; the white bold title text is drawn on it next.
            canvas.drawRect(0.0f, 0.0f, refWidth, 40.0f, this.paint);
            this.paint.setColor(-1);
            this.paint.setTextAlign(Paint.Align.LEFT);
            this.paint.setTypeface(Typeface.create("sans-serif", 1));
            this.paint.setTextSize(15.0f);
            canvas.drawText(getContext().getString(R.string.route_title), 14.0f, 26.0f, this.paint);
            String pathText = getContext().getString(R.string.route_path);
            // drawEllipsizedText overwrites the paint's colour, typeface, alignment and size,
            // which is why each later fill sets its colour again.
            drawEllipsizedText(this, canvas, pathText, 12.0f, 62.0f, refWidth - 24, false);
            String demoText = getContext().getString(R.string.map_demo_data);
            drawEllipsizedText(this, canvas, demoText, 12.0f, 90.0f, refWidth - 24, false);
            // In landscape the table takes the left 310 units and the pie sits to its right. In
            // portrait the table spans the width and the pie goes below it.
            float tableWidth = landscape ? 310.0f : refWidth;
            float rowHeight = landscape ? 24.0f : 30.0f;
            this.paint.setColor(Color.rgb(228, 234, 230));
            canvas.drawRect(0.0f, 104.0f, tableWidth, 104.0f + rowHeight, this.paint);
            this.paint.setStrokeWidth(0.7f);
            this.paint.setColor(Color.rgb(180, 192, 185));
            // Eight horizontal rules bound a header row and seven data rows.
            for (int row = 0; row < 8; row++) {
                float y = 104.0f + (row * rowHeight);
                canvas.drawLine(0.0f, y, tableWidth, y, this.paint);
            }
            // Column rules: number column 0–28, label column 28–130, value column 130 to
            // tableWidth.
            Iterator it = kotlin.collections.CollectionsKt.listOf(new Float[]{Float.valueOf(0.0f), Float.valueOf(28.0f), Float.valueOf(130.0f), Float.valueOf(tableWidth)}).iterator();
            while (it.hasNext()) {
                float x = ((Number) it.next()).floatValue();
                canvas.drawLine(x, 104.0f, x, 104.0f + (7 * rowHeight), this.paint);
            }
            // Header cells, with the baseline at 0.7 of the header row.
            drawEllipsizedText(this, canvas, "A", 65.0f, 104.0f + (rowHeight * 0.7f), 30.0f, true);
            drawEllipsizedText(this, canvas, "B", 205.0f, 104.0f + (rowHeight * 0.7f), 30.0f, true);
            // The percent text uses progress with bounds 0 and 100 and no decimals, so 42.6
            // becomes "43%". It is passed with reportValues to b1.l_2.H0 to form rowValues.
            ArrayList rowValues = b1.l_2.H0(this.reportValues, String.format(Locale.getDefault(), "%.0f%%", Arrays.copyOf(new Object[]{Float.valueOf(RouteDialogs.coerceFloat(this.progress, 0.0f, 100.0f))}, 1)));
            int rowIndex = 0;
            for (String label : this.labels) {
                // Data rows start below the header. In portrait (rowHeight 30), row 0 sits at 104
                // + 1.7 × 30 = 155.
                float rowY = 104.0f + ((rowIndex + 1.7f) * rowHeight);
                drawEllipsizedText(this, canvas, String.valueOf(rowIndex + 1), 8.0f, rowY, 18.0f, false);
                drawEllipsizedText(this, canvas, label, 36.0f, rowY, 88.0f, true);
                // rowValues needs an entry at every label index, otherwise get throws
                // IndexOutOfBoundsException.
                Object value = rowValues.get(rowIndex);
                drawEllipsizedText(this, canvas, (String) value, 138.0f, rowY, tableWidth - 146, false);
                rowIndex++;
            }
            float chartX = landscape ? 475.0f : 180.0f;
            float chartY = landscape ? 175.0f : 455.0f;
            float radius = landscape ? 65.0f : 82.0f;
            RectF arcBox = new RectF(chartX - radius, chartY - radius, chartX + radius, chartY + radius);
            this.paint.setColor(Color.rgb(215, 224, 220));
            // A grey full disc forms the track, and a green wedge is drawn over it.
            canvas.drawArc(arcBox, -90.0f, 360.0f, true, this.paint);
            this.paint.setColor(Color.rgb(34, 133, 81));
            // The sweep starts at 12 o'clock (−90°) and runs clockwise by progress × 3.6 degrees,
            // so 25 gives a quarter disc.
            canvas.drawArc(arcBox, -90.0f, (RouteDialogs.coerceFloat(this.progress, 0.0f, 100.0f) * 360.0f) / 100, true, this.paint);
            // An empty label array makes the report throw here instead of drawing a caption.
            if (this.labels.length == 0) {
                throw new NoSuchElementException("Array is empty.");
            }
            String lastLabel = this.labels[this.labels.length - 1];
            drawEllipsizedText(this, canvas, lastLabel, chartX - radius, (chartY - radius) - 15.0f, radius * 2.0f, true);
            // The pattern gets the raw progress and its remainder to 100, both unbounded, so a
            // progress of 120 shows a remainder of −20.
            String progressText = getContext().getString(R.string.route_real_progress_pattern, Float.valueOf(this.progress), Float.valueOf(100 - this.progress));
            drawEllipsizedText(this, canvas, progressText, chartX - 100, chartY + radius + 25, 210.0f, false);
            String benchmarkText = getContext().getString(R.string.route_benchmark);
            drawEllipsizedText(this, canvas, benchmarkText, 12.0f, refHeight - 10, 100.0f, true);
            // Balances the save above so the translate and scale do not outlive this branch.
            canvas.restore();
            return;
        }
        if (currentTheme == 1) {
            // Locale.US keeps the four characters as ASCII digits, which the table lookup below
            // indexes by digit − '0'.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmm", Locale.US);
            String format = simpleDateFormat.format(now);
            boolean portrait = getHeight() > getWidth();
            // Portrait lays the digits out 2×2, landscape puts four in a row. For a 1080×1920
            // portrait view: digitWidth = min(415.4, 400) = 400, digit height 720, segment
            // thickness 48.
            float digitWidth = Math.min(getWidth() / (portrait ? 2.6f : 5.2f), getHeight() / (portrait ? 4.8f : 2.6f));
            float digitHeight = (digitWidth * 1.8f);
            float segmentWidth = (digitWidth * 0.12f);
            // Seven-segment bit masks for the digits 0-9.
            int[] digitTable = {63, 6, 91, 79, 102, 109, 125, 7, 127, 111};
            int digitIndex = 0;
            for (int position = 0; position < format.length(); position++) {
                char digit = format.charAt(position);
                // Portrait wraps after two digits, putting hours on the upper row and minutes on
                // the lower.
                int column = portrait ? digitIndex % 2 : digitIndex;
                int columnCount = portrait ? 2 : 4;
                // The group is columnCount × 1.12 − 0.12 digit widths wide (a 0.12 gap between
                // digits, none after the last) and is centred. The 1080 example gives 540 − 2.12 ×
                // 400 / 2 = 116.
                float groupLeft = (getWidth() / 2.0f) - (columnCount * 1.12f - 0.12f) * digitWidth / 2;
                float left = column * digitWidth * 1.12f + groupLeft;
                float halfHeight = digitHeight / 2;
                // Vertical centre of each digit: 0.28 or 0.7 of the height for the two portrait
                // rows, 0.46 in landscape.
                float top = getHeight() * (portrait ? digitIndex < 2 ? 0.28f : 0.7f : 0.46f) - halfHeight;
                float innerLeft = left + segmentWidth;
                float right = left + digitWidth;
                float innerRight = right - segmentWidth;
                float upperTop = top + segmentWidth;
                float middle = top + halfHeight;
                float halfSegment = segmentWidth / 2;
                float middleTop = middle - halfSegment;
                float middleBottom = middle + halfSegment;
                float bottom = top + digitHeight;
                float lowerBottom = bottom - segmentWidth;
                // By geometry the order is top, upper right, lower right, bottom, lower left,
                // upper left, middle. Bit n of the table entry lights segments[n].
                RectF[] segments = {new RectF(innerLeft, top, innerRight, upperTop), new RectF(innerRight, upperTop, right, middleTop), new RectF(innerRight, middleBottom, right, lowerBottom), new RectF(innerLeft, lowerBottom, innerRight, bottom), new RectF(left, middleBottom, innerLeft, lowerBottom), new RectF(left, upperTop, innerLeft, middleTop), new RectF(innerLeft, middleTop, innerRight, middleBottom)};
                int bit = 0;
                for (RectF rect : segments) {
                    int nextBit = bit + 1;
                    // Lit segments are white (−1). Unlit ones are still drawn, in dark grey.
                    this.paint.setColor(((1 << bit) & digitTable[digit - '0']) != 0 ? -1 : Color.rgb(24, 24, 24));
                    canvas.drawRoundRect(rect, segmentWidth * 0.2f, segmentWidth * 0.2f, this.paint);
                    bit = nextBit;
                }
                digitIndex++;
            }
            this.paint.setColor(-1);
            this.paint.setTextAlign(Paint.Align.CENTER);
            // Date text is 16 sp, capped at 6% of the height for short views.
            this.paint.setTextSize(Math.min(getResources().getDisplayMetrics().scaledDensity * 16, getHeight() * 0.06f));
            canvas.drawText(new SimpleDateFormat("MM.dd EEEE", Locale.getDefault()).format(now), getWidth() / 2.0f, getHeight() * 0.97f, this.paint);
            return;
        }
        if (currentTheme == 4) {
            Calendar calendar = Calendar.getInstance();
            float center = getWidth() / 2.0f;
            // The dial is centred horizontally at 43% of the height, with a radius the smaller of
            // 43% of the width and 37% of the height. This leaves room near the bottom for the
            // text time.
            float clockCenter = getHeight() * 0.43f;
            float clockRadius = Math.min(getWidth() * 0.43f, getHeight() * 0.37f);
            // Outline style for the dial. It must be reset to FILL below, or the text after it
            // would be drawn hollow.
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            canvas.drawCircle(center, clockCenter, clockRadius, this.paint);
            for (int tick = 0; tick < 60; tick++) {
                // 60 ticks at 6° steps, offset by −90 so tick 0 sits at 12 o'clock. Every fifth
                // tick starts further in (0.86 r).
                double angle = Math.toRadians(tick * 6.0d - 90);
                float inner = clockRadius * ((tick % 5 == 0 ? 0.86f : 0.95f));
                canvas.drawLine(center + (((float) Math.cos(angle)) * inner), clockCenter + (((float) Math.sin(angle)) * inner), center + (((float) Math.cos(angle)) * clockRadius), clockCenter + (((float) Math.sin(angle)) * clockRadius), this.paint);
            }
            // Calendar.get(12) is MINUTE: 6° per minute, with a hand 80% of the radius long.
            drawHand(canvas, center, clockCenter, this, calendar.get(12) * 6.0d, 0.8f * clockRadius);
            // Calendar.get(10) is HOUR on a 12-hour dial: 30° per hour plus 0.5° per minute, so
            // 3:30 gives 105°. This hand is half the radius long.
            drawHand(canvas, center, clockCenter, this, (calendar.get(10) * 30.0d) + (calendar.get(12) * 0.5d), 0.5f * clockRadius);
            this.paint.setStyle(Paint.Style.FILL);
        }
        // Theme 0 in a portrait view takes the second form, which is also given ":" as a
        // separator; all other cases take the first. Whether the resulting list has two entries
        // decides the text size below.
        List timeLines = (this.theme != 0 && this.theme != 1 || getHeight() <= getWidth()) ? T.q_2.N(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now)) : v1.i.u0(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now), new String[]{":"});
        this.paint.setTextAlign(Paint.Align.CENTER);
        // Two lines allow 80% of the width and 42% of the height each; otherwise 30% and 55%. The
        // smaller bound wins.
        this.paint.setTextSize(Math.min(getWidth() * (timeLines.size() == 2 ? 0.8f : 0.3f), getHeight() * (timeLines.size() == 2 ? 0.42f : 0.55f)));
        if (this.theme == 4) {
            // Theme 4 shares the area with the dial, so its text is much smaller and sits near the
            // bottom.
            this.paint.setTextSize(Math.min(getWidth() * 0.18f, getHeight() * 0.1f));
        }
        Iterator measuredLines = timeLines.iterator();
        // An empty line list cannot be measured, so this throws instead.
        if (!measuredLines.hasNext()) {
            throw new NoSuchElementException();
        }
        float maxWidth = this.paint.measureText((String) measuredLines.next());
        while (measuredLines.hasNext()) {
            maxWidth = Math.max(maxWidth, this.paint.measureText((String) measuredLines.next()));
        }
        // Scales down so the widest line fits 94% of the width. A 1000-wide view with an 1100-wide
        // line gets textSize × 940/1100.
        if (maxWidth > getWidth() * 0.94f) {
            this.paint.setTextSize(this.paint.getTextSize() * (getWidth() * 0.94f / maxWidth));
        }
        int line = 0;
        Iterator drawnLines = timeLines.iterator();
        while (drawnLines.hasNext()) {
            int nextLine = line + 1;
            String text = (String) drawnLines.next();
            float baseline = getHeight() * (this.theme == 3 ? 0.3f : this.theme == 2 ? 0.48f : this.theme == 4 ? 0.87f : 0.49f);
            // Lines are stacked 1.05 text sizes apart around the baseline. With two lines, the
            // offsets are −0.525 and +0.525 text sizes.
            float lineBaseline = baseline + (this.paint.getTextSize() * (line - ((timeLines.size() - 1) / 2.0f)) * 1.05f);
            // ascent is negative, so subtracting (ascent + descent)/2 centres the glyphs on
            // lineBaseline instead of sitting them on it.
            canvas.drawText(text, getWidth() / 2.0f, lineBaseline - ((this.paint.ascent() + this.paint.descent()) / 2), this.paint);
            line = nextLine;
        }
        // Same date size as the segment layout: 16 sp capped at 6% of the height. Centre alignment
        // carries over from above.
        this.paint.setTextSize(Math.min(getResources().getDisplayMetrics().scaledDensity * 16, getHeight() * 0.06f));
        canvas.drawText(new SimpleDateFormat("MM.dd EEEE", Locale.getDefault()).format(now), getWidth() / 2.0f, getHeight() * (this.theme == 3 ? 0.51f : 0.97f), this.paint);
        // Theme 2 adds a prompt line above the time and the seconds below it.
        if (this.theme == 2) {
            canvas.drawText("> TIME", getWidth() / 2.0f, getHeight() * 0.22f, this.paint);
            canvas.drawText(new SimpleDateFormat("ss 'SEC'", Locale.getDefault()).format(now), getWidth() / 2.0f, getHeight() * 0.73f, this.paint);
        }
        if (this.theme == 1) {
            this.paint.setStrokeWidth(2.0f);
            canvas.drawLine(getWidth() * 0.1f, getHeight() * 0.49f, getWidth() * 0.9f, getHeight() * 0.49f, this.paint);
        }
        if (this.theme == 3) {
            canvas.drawText(getContext().getString(R.string.route_paint_title), getWidth() / 2.0f, getHeight() * 0.1f, this.paint);
            this.paint.setStrokeWidth(1.0f);
            for (int grid = 0; grid < 5; grid++) {
                float lineY = (0.58f + (grid * 0.075f)) * getHeight();
                canvas.drawLine(getWidth() * 0.08f, lineY, getWidth() * 0.92f, lineY, this.paint);
            }
            this.paint.setColor(Color.rgb(32, 130, 85));
            for (int bar = 0; bar < 5; bar++) {
                float left = (0.15f + (bar * 0.14f)) * getWidth();
                float bottom = getHeight() * 0.9f;
                float height = getHeight() * 0.04f * (bar + 1) * this.progress / 100;
                canvas.drawRect(left, bottom - height, left + (getWidth() * 0.08f), getHeight() * 0.9f, this.paint);
            }
        }
    }

    /**
     * Text helper for the report: dark colour, sans regular or bold, left-aligned, size 13 in the
     * current canvas units, so it scales with the report. Text wider than maxWidth is cut at the
     * end with an ellipsis, measured with a TextPaint built from the paint. These paint settings
     * stay in place afterwards.
     */
    public static final void drawEllipsizedText(OverlayView view, Canvas canvas, String text, float x, float y, float maxWidth, boolean bold) {
        Paint paint = view.paint;
        paint.setColor(Color.rgb(34, 47, 43));
        paint.setTypeface(Typeface.create("sans-serif", bold ? 1 : 0));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(13.0f);
        canvas.drawText(TextUtils.ellipsize(text, new TextPaint(paint), maxWidth, TextUtils.TruncateAt.END).toString(), x, y, paint);
    }

    /**
     * angleDegrees runs clockwise from 12 o'clock. Subtracting 90 turns 0° to point up, since y
     * grows downward on screen. The hand uses the paint's current stroke.
     */
    public static final void drawHand(Canvas canvas, float centerX, float centerY, OverlayView view, double angleDegrees, float length) {
        double radians = Math.toRadians(angleDegrees - 90);
        canvas.drawLine(centerX, centerY, centerX + (((float) Math.cos(radians)) * length), centerY + (((float) Math.sin(radians)) * length), view.paint);
    }
}
