/*
 * A compound view that shows a begin and end date and time, with the duration between them or,
 * instead, a warning. The constructor inflates the child layout and then tints every child with
 * one color read from the view's XML attributes. updateTimeframe fills all texts from a
 * FormattingHelper, while showWarning and hideWarning only switch which of the duration and
 * warning parts are visible. The two kinds of call are independent, so texts set earlier stay in
 * place when the warning is toggled.
 */
package de.fenvonia.flinkster.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.fenvonia.flinkster.utils.FormattingHelper;
import de.melbevan.carsharing.R;

import java.util.Calendar;

public class TimeframeView extends LinearLayout
{
    TextView textBeginDate;
    TextView textBeginTime;
    TextView textEndDate;
    TextView textEndTime;
    ImageView lineDuration;
    TextView textDuration;
    ImageView warningImage;
    TextView warningText;

    /**
     * Inflation must run before applyAttributes, because the latter colors the child references
     * that inflateLayout assigns; the other order would leave those fields null.
     */
    public TimeframeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflateLayout(context);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs)
    {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.TimeframeView, 0, 0);
        // first attribute of the styleable is the timeframe color
        int color = a.getColor(0,
                Color.BLACK);
        // Recycling hands the TypedArray back for reuse, so it comes only after the color is read
        // and the array is not touched again.
        a.recycle();

        // The same color goes to every text and, via a color filter, to both images, so the whole
        // timeframe appears in one color.
        textBeginDate.setTextColor(color);
        textBeginTime.setTextColor(color);
        textEndDate.setTextColor(color);
        textEndTime.setTextColor(color);
        lineDuration.setColorFilter(color);
        textDuration.setTextColor(color);
        warningImage.setColorFilter(color);
        warningText.setTextColor(color);
    }

    private void inflateLayout(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's children are added directly under this LinearLayout,
        // which is why findViewById on this view can find them below.
        inflater.inflate(R.layout.view_timeframe, this, true);

        textBeginDate = (TextView) findViewById(R.id.text_begin_date);
        textBeginTime = (TextView) findViewById(R.id.text_begin_time);
        textEndDate = (TextView) findViewById(R.id.text_end_date);
        textEndTime = (TextView) findViewById(R.id.text_end_time);
        lineDuration = (ImageView) findViewById(R.id.line_duration);
        textDuration = (TextView) findViewById(R.id.text_duration);
        warningImage = (ImageView) findViewById(R.id.image_warning);
        warningText = (TextView) findViewById(R.id.text_warning);
    }

    /**
     * Begin and end are each split into separate date and time texts, and the duration text is
     * built from both; the warning state is left as it was.
     */
    public void updateTimeframe(FormattingHelper formattingHelper, Calendar begin, Calendar end)
    {
        textBeginDate.setText(formattingHelper.dateString(begin));
        textBeginTime.setText(formattingHelper.timeString(begin));

        textEndDate.setText(formattingHelper.dateString(end));
        textEndTime.setText(formattingHelper.timeString(end));

        textDuration.setText(formattingHelper.durationString(begin, end));
    }

    public void showWarning()
    {
        // INVISIBLE hides the duration text but keeps its space in the layout, while GONE removes
        // the line from layout entirely.
        textDuration.setVisibility(INVISIBLE);
        lineDuration.setVisibility(GONE);
        warningImage.setVisibility(VISIBLE);
        warningText.setVisibility(VISIBLE);
    }

    /**
     * Exactly reverses showWarning, restoring the duration parts and removing the warning parts
     * from layout.
     */
    public void hideWarning() {
        textDuration.setVisibility(VISIBLE);
        lineDuration.setVisibility(VISIBLE);
        warningImage.setVisibility(GONE);
        warningText.setVisibility(GONE);
    }
}
