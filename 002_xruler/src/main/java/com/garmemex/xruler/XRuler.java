/*
 * Draws a horizontal ruler on top of a Gallery of text labels. The constructor reads styled
 * attributes, sets up three stroke paints, and attaches an internal adapter with itself as the
 * selection listener. onSizeChanged derives tick length, tick spacing and a mirrored gradient from
 * the view size. dispatchDraw then paints top and bottom gradient lines, a centre marker and ticks
 * out to both padded edges, over the already drawn children. setData fills the adapter and selects
 * an item; each selection recolours the matching label and passes its string to the
 * OnSelectedListener.
 */
package com.garmemex.xruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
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



    private int startColor = Color.parseColor("#00c6d0");  //渐变开始颜色
    private int endColor = Color.parseColor("#4000c6d0");  //渐变结束颜色
    private int lineColor = Color.parseColor("#696f7c");   //刻度颜色
    /**
     * Zero means "not set": onSizeChanged then replaces it with a third of the view height.
     */
    private int lineHeight;                                //刻度长度
    private int thickness = 4;                             //线条粗细
    private int width;                                     //view宽度
    private int height;                                    //view高度
    private LinearGradient shader;                         //渐变
    private Paint gradientTopLinePaint;                    //顶部水平线画笔
    private Paint gradientBottomLinePaint;                 //底部水平线画笔
    private float scaleSpacing;                            //刻度间距
    private Paint linePaint;                               //刻度、定位线画笔
    /**
     * Zero means "not set": onSizeChanged then falls back to 7 intervals across the padded width.
     */
    private int scaleCount;                                //刻度数量
    private float textSize = 24;                           //文字大小
    private int unSelectedTextColor = Color.parseColor("#696f7c");   //未选中文字颜色
    private int selectedTextColor = Color.parseColor("#00c6d0");     //选中文字颜色
    /**
     * Copy of the Gallery item spacing, subtracted from each label's width so that label plus gap
     * spans one tick interval.
     */
    private int systemSpacing;                                       //系统设置的间距
    /**
     * Initial item to select; -1 makes setData pick one past the middle of the data.
     */
    private int selection;                                           //选中项
    private ScaleAdapter adapter;                                    //适配器
    private OnSelectedListener onSelectedListener;

    public XRuler(Context context) {
        this(context, null);
    }

    public XRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Each attribute is read only when present, so the field initializers above stay as
            // the defaults.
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
                lineHeight = (int) ta.getDimension(R.styleable.XRuler_lineHeight, 0);
            }
            if (ta.hasValue(R.styleable.XRuler_thickness)) {
                thickness = (int) ta.getDimension(R.styleable.XRuler_thickness, thickness);
            }
            if (ta.hasValue(R.styleable.XRuler_scaleCount)) {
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
                selection = ta.getInt(R.styleable.XRuler_selection, -1);
            }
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
        // The adapter and listener are wired here, so setData can be called right after
        // construction.
        adapter = new ScaleAdapter();
        setAdapter(adapter);
        setOnItemSelectedListener(this);


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Example: a view 300 px high with no lineHeight attribute gets ticks 100 px long.
        if (lineHeight == 0) {
            lineHeight = h / 3;
        }

        if (scaleCount == 0) {
            scaleCount = 7;
        }

        // All operands are ints, so the division truncates before storing as float. Example:
        // w=720, padding 20+20, scaleCount 7 gives 680/7 = 97.0.
        scaleSpacing = (w - getPaddingLeft() - getPaddingRight()) / scaleCount;
        // The gradient runs from endColor at x=0 to startColor at the centre, and MIRROR reflects
        // it, so the right half fades back to endColor. Colours set later take effect only when
        // this is rebuilt on a size change.
        shader = new LinearGradient(0, 0, width / 2, 0, endColor, startColor, Shader.TileMode.MIRROR);
        gradientTopLinePaint.setShader(shader);
        gradientBottomLinePaint.setShader(shader);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children (the labels) are drawn first, so the ruler lines appear on top of them.
        super.dispatchDraw(canvas);

        gradientTopLinePaint.setStrokeWidth(thickness);
        gradientBottomLinePaint.setStrokeWidth(thickness);
        linePaint.setStrokeWidth(thickness);

        // Integer maths: thickness 4 gives y=2, so the 4 px stroke spans 0..4 and sits flush with
        // the top edge; the bottom line mirrors this at height-2.
        canvas.drawLine(getPaddingLeft(), 2 * thickness / 3, width - getPaddingRight(), 2 * thickness / 3, gradientTopLinePaint);
        canvas.drawLine(getPaddingLeft(), height - 2 * thickness / 3, width - getPaddingRight(), height - 2 * thickness / 3, gradientBottomLinePaint);
        float x = width / 2;
        // The centre marker uses the selected text colour; the paint is switched back to lineColor
        // before the ticks are drawn.
        linePaint.setColor(selectedTextColor);
        canvas.drawLine(x, thickness, x, thickness + lineHeight, linePaint);
        linePaint.setColor(lineColor);
        drawLeftScaleLine(canvas, x);
        drawRightScaleLine(canvas, x);
    }

    private void drawLeftScaleLine(Canvas canvas, float startX) {
        // The loop steps before drawing, so ticks start one interval left of centre, and the last
        // one can land past the padding. Example: centre 360, spacing 97, padding 20 draws 263,
        // 166, 69 and then -28.
        while (startX > getPaddingLeft()) {
            startX -= scaleSpacing;
            canvas.drawLine(startX, thickness, startX, thickness + lineHeight, linePaint);
        }
    }

    /**
     * Mirror of the left loop, checked against the right padded edge, so the last tick may also
     * fall beyond it.
     */
    private void drawRightScaleLine(Canvas canvas, float startX) {
        while (startX < width - getPaddingRight()) {
            startX += scaleSpacing;
            canvas.drawLine(startX, thickness, startX, thickness + lineHeight, linePaint);
        }
    }

    @Override
    public void setSpacing(int spacing) {
        super.setSpacing(spacing);
        // Kept for the ViewHolder label width.
        systemSpacing = spacing;
    }

    /**
     * Counts above 20 are reported and ignored. Accepted values change scaleSpacing only at the
     * next onSizeChanged.
     */
    public void setScaleCount(int scaleCount) {
        try {
            if (scaleCount > 20) {
                throw new Exception("The scale count must be not more than 20");
            }
            this.scaleCount = scaleCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setGradient(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public void setLineColor(int color) {
        lineColor = color;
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
        this.unSelectedTextColor = unSelectedColor;
        this.selectedTextColor = selectedColor;
    }

    public void setData(List<String> data) {
        // Null or empty data leaves the adapter and selection untouched.
        if (data == null || data.size() == 0) {
            return;
        }
        adapter.setData(data);
        // Example: 10 items select position 6.
        if (selection == -1) {
            selection = data.size() / 2 + 1;
        }
        setSelection(selection);
    }

    private class ScaleAdapter extends XBaseAdapter<String> {

        /**
         * Position whose label is highlighted; -1 highlights none until the first selection.
         */
        private int selectPosition = -1;

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_gallery, null);
                viewHolder = new ViewHolder(view);
                view.setTag(view);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.initData(this.getItem(position),position);
            return view;
        }

        public void setSelection(int position){
            selectPosition = position;
            notifyDataSetChanged();
        }

        private class ViewHolder {
            private TextView mText;

            public ViewHolder(View convertView) {
                mText = convertView.findViewById(R.id.tv_text);
                mText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

                // The label width fills one tick interval minus the Gallery gap, e.g. 97 - 10 = 87
                // px. The top margin equal to the tick length places the text below the ticks.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) scaleSpacing - systemSpacing, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = lineHeight;
                mText.setLayoutParams(params);
                // textSize comes from getDimension in pixels, so it is applied with the pixel unit
                // rather than sp.
                mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                mText.setSingleLine(true);
            }

            public void initData(String data,int position){
                mText.setText(data);
                // The selected label gets the selected colour and is enlarged 1.4 times; the
                // others get the unselected colour.
                if(selectPosition == position){
                    mText.setTextColor(selectedTextColor);
                    mText.setScaleX(1.4f);
                    mText.setScaleY(1.4f);
                }else{
                    mText.setTextColor(unSelectedTextColor);
                }
            }


        }
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Storing the position and notifying the adapter rebuilds the labels, so the highlight
        // moves to the new item before the listener hears of it.
        adapter.setSelection(position);
        if(onSelectedListener != null){
            onSelectedListener.onSelected(adapter.getItem(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Receives the selected item's string from the adapter on each selection.
     */
    public interface OnSelectedListener {
        void onSelected(String select);
    }
}
