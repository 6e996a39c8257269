/*
 * A horizontal ruler picker built on Gallery: string labels passed to setData become the gallery
 * items, and dispatchDraw paints two gradient rails and a row of tick marks over them.
 * onSizeChanged derives the tick height, the tick count fallback, the tick spacing and the
 * gradient shader from the measured size. The label views read those same fields, so spacing and
 * label width stay in step. When Gallery reports a selection, onItemSelected marks that position
 * in the adapter, may vibrate briefly and passes the label to the OnSelectedListener.
 */
package com.garmemex.xruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class XRuler extends Gallery implements AdapterView.OnItemSelectedListener {
    private Paint gradientTopLinePaint;
    private Paint gradientBottomLinePaint;
    private Paint linePaint;
    private int startColor;
    private int endColor;
    private int thickness;
    private int lineColor;
    private int lineHeight;
    private int unSelectedTextColor;
    private int selectedTextColor;
    private float scaleSpacing;
    private int scaleCount;
    private float textSize;
    private int systemSpacing;
    private int selection;
    private boolean vibratorEnable = true;

    private LinearGradient shader;
    private Vibrator vibrator;
    private int width;
    private int height;

    private ScaleAdapter adapter;
    private OnSelectedListener onSelectedListener;

    public XRuler(Context context) {
        this(context, null);
    }

    public XRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fetched once here and used on every selection change while vibratorEnable is true.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        //设置默认值
        startColor = Color.parseColor("#00c6d0");
        // These defaults stay in force unless the matching XML attribute is present, because each
        // read below is guarded by hasValue.
        endColor = Color.parseColor("#4000c6d0");
        lineColor = Color.parseColor("#696f7c");
        textSize = 24;
        unSelectedTextColor = Color.parseColor("#696f7c");
        selectedTextColor = Color.parseColor("#00c6d0");
        thickness = 4;

        //读取xml设置值
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.XRuler);
            if (ta.hasValue(R.styleable.XRuler_gradientStartColor)) {
                startColor = ta.getColor(R.styleable.XRuler_gradientStartColor, startColor);
            }
            if (ta.hasValue(R.styleable.XRuler_gradientEndColor)) {
                endColor = ta.getColor(R.styleable.XRuler_gradientEndColor, endColor);
            }
            if (ta.hasValue(R.styleable.XRuler_lineColor)) {
                lineColor = ta.getColor(R.styleable.XRuler_lineColor, lineColor);
            }
            if (ta.hasValue(R.styleable.XRuler_lineHeight)) {
                // If this attribute is absent, lineHeight stays 0, which onSizeChanged later
                // replaces with a third of the view height.
                lineHeight = (int) ta.getDimension(R.styleable.XRuler_lineHeight, 0);
            }
            if (ta.hasValue(R.styleable.XRuler_thickness)) {
                thickness = (int) ta.getDimension(R.styleable.XRuler_thickness, thickness);
            }
            if (ta.hasValue(R.styleable.XRuler_scaleCount)) {
                // A count of 0 is treated as unset and becomes 7 in onSizeChanged.
                scaleCount = ta.getInt(R.styleable.XRuler_scaleCount, 0);
            }
            if (ta.hasValue(R.styleable.XRuler_textSize)) {
                textSize = ta.getDimension(R.styleable.XRuler_textSize, textSize);
            }
            if (ta.hasValue(R.styleable.XRuler_unSelectedTextColor)) {
                unSelectedTextColor = ta.getColor(R.styleable.XRuler_unSelectedTextColor, unSelectedTextColor);
            }
            if (ta.hasValue(R.styleable.XRuler_selectedTextColor)) {
                selectedTextColor = ta.getColor(R.styleable.XRuler_selectedTextColor, selectedTextColor);
            }
            if (ta.hasValue(R.styleable.XRuler_selection)) {
                // setData picks a middle item only when this field holds -1; without the attribute
                // it keeps its default of 0.
                selection = ta.getInt(R.styleable.XRuler_selection, -1);
            }
            if (ta.hasValue(R.styleable.XRuler_vibratorEnable)) {
                vibratorEnable = ta.getBoolean(R.styleable.XRuler_vibratorEnable, true);
            }
            // The TypedArray must be recycled once all attributes are read.
            ta.recycle();
        }
        gradientTopLinePaint = new Paint();
        gradientTopLinePaint.setAntiAlias(true);
        gradientTopLinePaint.setStyle(Paint.Style.STROKE);
        gradientBottomLinePaint = new Paint();
        gradientBottomLinePaint.setAntiAlias(true);
        gradientBottomLinePaint.setStyle(Paint.Style.STROKE);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);

        // The adapter exists before any data arrives, so setData can fill it later.
        adapter = new ScaleAdapter();
        setAdapter(adapter);
        setOnItemSelectedListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // For example, a height of 150 gives ticks 50 pixels long.
        if (lineHeight == 0) {
            lineHeight = h / 3;
        }
        if (scaleCount == 0) {
            scaleCount = 7;
        }
        // The right side is integer division, so a content width of 710 with 7 ticks gives a
        // spacing of 101, not 101.43.
        scaleSpacing = (w - getPaddingLeft() - getPaddingRight()) / scaleCount;
        //Specifies a tiling mode for a shader.
        shader = new LinearGradient(0, 0, width / 2, 0, endColor, startColor, Shader.TileMode.MIRROR);
        // The gradient runs from endColor at x=0 to startColor at width/2, and MIRROR reflects it,
        // so both rails are strongest at the center and fade toward each edge.
        gradientTopLinePaint.setShader(shader);
        gradientBottomLinePaint.setShader(shader);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Stroke widths are set on every draw, so a new thickness is used on the next redraw. The
        // rails sit at y = thickness*2/3 in integer math, which is y=2 for the default thickness
        // of 4, and the same distance above the bottom edge.
        gradientTopLinePaint.setStrokeWidth(thickness);
        gradientBottomLinePaint.setStrokeWidth(thickness);
        linePaint.setStrokeWidth(thickness);
        //顶部线
        canvas.drawLine(getPaddingLeft(), thickness * 2 / 3, width - getPaddingRight(), thickness * 2 / 3, gradientTopLinePaint);
        //底部线
        canvas.drawLine(getPaddingLeft(), height - thickness * 2 / 3, width - getPaddingRight(), height - thickness * 2 / 3, gradientBottomLinePaint);

        //绘制中间刻度线
        float centerLineX = width / 2;
        // The center tick uses the selected text color, so it matches the highlighted label
        // beneath it.
        linePaint.setColor(selectedTextColor);
        canvas.drawLine(centerLineX, thickness, centerLineX, thickness + lineHeight, linePaint);
        //绘制左右两边的刻度线
        linePaint.setColor(lineColor);
        // Side ticks step outward from the center by scaleSpacing, using the lineColor set just
        // above.
        drawLeftScaleLine(canvas, centerLineX);
        drawRightScaleLine(canvas, centerLineX);
    }

    /**
     * The position moves before each draw, so the center tick is not drawn twice. With center 350,
     * spacing 100 and no padding, ticks fall at 250, 150, 50 and -50, and the canvas clips the
     * last one.
     */
    private void drawLeftScaleLine(Canvas canvas, float centerLineX) {
        float startX = centerLineX;
        while (startX > getPaddingLeft()) {
            startX -= scaleSpacing;
            canvas.drawLine(startX, thickness, startX, thickness + lineHeight, linePaint);
        }
    }

    /**
     * This mirrors drawLeftScaleLine, stepping right until the position passes the right padding
     * edge.
     */
    private void drawRightScaleLine(Canvas canvas, float centerLineX) {
        float startX = centerLineX;
        while (startX < width - getPaddingRight()) {
            startX += scaleSpacing;
            canvas.drawLine(startX, thickness, startX, thickness + lineHeight, linePaint);
        }
    }


    @Override
    public void setSpacing(int spacing) {
        super.setSpacing(spacing);
        // The spacing is kept because each label is made scaleSpacing minus this gap wide, so one
        // label plus one gap equals one tick interval.
        systemSpacing = spacing;
    }


    public void setScaleCount(int scaleCount) {
        try {
            // A count above 20 raises an exception that is caught and printed right here, so the
            // caller sees no error and scaleCount keeps its old value.
            if (scaleCount > 20) {
                throw new Exception("The scale count must be not more than 20");
            }
            this.scaleCount = scaleCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The colors are only read when onSizeChanged builds the shader.
     */
    public void setGradient(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColot(int unSelectedColor, int selectedColor) {
        unSelectedTextColor = unSelectedColor;
        selectedTextColor = selectedColor;
    }

    /**
     * Null or empty lists are ignored. When selection is -1, a list of 7 items selects index 7/2+1
     * = 4.
     */
    public void setData(List<String> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        adapter.setData(data);
        if (selection == -1) {
            selection = data.size() / 2 + 1;
        }
        setSelection(selection);
    }


    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * Gallery calls this because the constructor registered this view as its own item-selected
     * listener.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // notifyDataSetChanged inside setSelection rebinds the visible labels, so the new item
        // gets the selected style.
        adapter.setSelection(position);
        if (vibratorEnable) {
            vibrator.vibrate(10);
        }
        if (onSelectedListener != null) {
            // The listener receives the label string at the selected position, not the index.
            onSelectedListener.onSelected(adapter.getItem(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private class ScaleAdapter extends XBaseAdapter<String> {
        /**
         * A value of -1 means no label is highlighted.
         */
        private int selectPosition = -1;

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewHolder viewHolder = null;
            if (view == null) {
                // The view is inflated without a parent, and the layout params the holder sets
                // later define its width.
                view = inflater.inflate(R.layout.layout_gallery, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.initData(getItem(position), position);
            return view;
        }

        public void setSelection(int position) {
            selectPosition = position;
            notifyDataSetChanged();
        }

        private class ViewHolder {
            private TextView mText;

            public ViewHolder(View convertView) {
                mText = convertView.findViewById(R.id.tv_text);
                mText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                // With a spacing of 100 and a gallery spacing of 0, each label is 100 pixels wide.
                // The top margin of lineHeight keeps the text below the ticks.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) scaleSpacing - systemSpacing, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = lineHeight;
                mText.setLayoutParams(params);
                // getDimension returns pixels, so the size is applied in pixel units rather than
                // as scaled sp.
                mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                mText.setSingleLine(true);
            }

            public void initData(String data, int position) {
                mText.setText(data);
                // Labels are matched by position, and the selected one is drawn in the selected
                // color at 1.4 times its size.
                if (selectPosition == position) {
                    mText.setTextColor(selectedTextColor);
                    mText.setScaleX(1.4f);
                    mText.setScaleY(1.4f);
                } else {
                    mText.setTextColor(unSelectedTextColor);
                }
            }
        }
    }

    /**
     * Callers implement this to get the text of each newly selected label.
     */
    public interface OnSelectedListener {
        void onSelected(String text);
    }
}
