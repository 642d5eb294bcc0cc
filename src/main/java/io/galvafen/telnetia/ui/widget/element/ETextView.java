/*
 * Renders one template text element as a TextView scaled to the page, sizing its box from the
 * scaled element and then growing it, and any enclosing ECanvasView, to fit the text. Construction
 * runs initView, which applies layout params through TemplateLayout, styles the text and registers
 * a click handler. Every text or size change re-runs fixedSize, which needs those layout params to
 * be in place first. Tapping an editable element opens TextEditActivity, and the edited text comes
 * back as a TextChangeEvent on the Otto bus; the view receives it only while attached and applies
 * it when the id matches.
 */
package io.galvafen.telnetia.ui.widget.element;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.element.Text;
import io.galvafen.telnetia.event.TextChangeEvent;
import io.galvafen.telnetia.template.PageContext;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.telnetia.ui.activity.common.TextEditActivity;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.util.NumberUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

@SuppressWarnings("unused")
public class ETextView extends TextView implements InitResources, View.OnClickListener {
    private Logger logger = LoggerFactory.getLogger(ETextView.class);
    private PageContext mPageContext;
    private PageInfo mPageInfo;
    private Text mText;
    /**
     * Scaled box size in pixels; fixedSize only ever raises these, so text wider or taller than
     * the design keeps the larger size.
     */
    private int mWidth;
    private int mHeight;
    private float mTextSize;
    private int mX;
    private int mY;

    public ETextView(PageContext context, PageInfo info, Text text) {
        super(context.getContext());
        mPageContext = context;
        mPageInfo = info;
        mText = text;

        initView();
        initListener();
    }

    public Text getEText() {
        return mText;
    }

    @Override
    public void initView() {
        setTag(R.string.tag_element_type, "text");
        setTag(R.string.tag_element_code, mText.getType());

        mX = (int) (mText.getX() * mPageInfo.getScale());
        mY = (int) (mText.getY() * mPageInfo.getScale());
        mWidth = (int) (mText.getWidth() * mPageInfo.getScale());
        mHeight = (int) (mText.getHeight() * mPageInfo.getScale());
        mTextSize = mText.getSize() * mPageInfo.getScale();
        // Keeps the box at least as tall as the glyphs: with a scaled size of 40 and a height of
        // 30, mHeight becomes 52.
        if (mTextSize > mHeight) {
            mHeight = (int) (mTextSize * 1.3f);
        }

        // Must run before setTextSize and setText below, because both call fixedSize, which casts
        // getLayoutParams to RelativeLayout.LayoutParams.
        TemplateLayout.setLayoutParams(mPageInfo, mText, this);

        // One line caps the view at a single line without fixing its height, more than one
        // reserves exactly that many lines, and zero or less leaves the line count unconstrained.
        if (mText.getLines() > 0) {
            if (mText.getLines() == 1) {
                setMaxLines(1);
            } else if (mText.getLines() > 1) {
                setLines(mText.getLines());
            }
        }
        setPadding(0, 0, 0, 0);

        setTextGravity(mText);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        setTextColor(Color.parseColor(mText.getColor()));
        setText(mText.getText());

        logger.d("mText.getBgcolor() = " + mText.getBgcolor());
        // Runs after setText, so when both colour and text are present this flat colour replaces
        // the rounded drawable that setText installed.
        if (StringUtils.isNotEmpty(mText.getBgcolor()) && StringUtils.isNotEmpty(mText.getText())) {
            setBackgroundColor(Color.parseColor(mText.getBgcolor()));
        }

        if (mText.isBold()) {
            setTypeface(getTypeface(), Typeface.BOLD);
        }

        setOnClickListener(this);

        // Repeats the sizing later on the UI thread, when the view may have a parent, so the
        // ECanvasView growth in fixedSize can take effect.
        post(new Runnable() {
            @Override
            public void run() {
                fixedSize();
            }
        });
    }

    @Override
    public void initListener() {
        //nothing
    }

    @Override
    public void initData() {
        //nothing
    }

    /**
     * The value is lowercased, so case does not matter; any alignment other than center or right,
     * including v, left-aligns.
     */
    public void setTextGravity(Text mText) {
        if (StringUtils.equals(mText.getAlign().toLowerCase(), "center")) {
            setGravity(Gravity.CENTER);
        } else if (StringUtils.equals(mText.getAlign().toLowerCase(), "right")) {
            setGravity(Gravity.RIGHT);
        } else if (StringUtils.equals(mText.getAlign().toLowerCase(), "v")) {
            setGravity(Gravity.LEFT);
        } else {
            setGravity(Gravity.LEFT);
        }
    }

    /**
     * Stores the new value on the element before showing it, so onClick hands the current text to
     * the editor.
     */
    public void setText(String text) {
        mText.setText(text);
        logger.d("text type=" + mText.getType() + " element:" + mText);

        // Type 19 with empty text gets a light grey placeholder fill; otherwise a non-empty
        // background colour is drawn as a rounded rectangle with radius 10, and every other case
        // is transparent.
        if (mText.getType() == 19 && StringUtils.isEmpty(text)) {
            setBackgroundColor(Color.parseColor("#f2f2f2"));
        } else {
            if (StringUtils.isNotEmpty(mText.getBgcolor()) && !StringUtils.isEmpty(text)) {
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Color.parseColor(mText.getBgcolor()));
                gd.setCornerRadius(10);
                // setBackground exists only from Jelly Bean on; older releases use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    setBackground(gd);
                } else {
                    setBackgroundDrawable(gd);
                }
            } else {
                setBackgroundColor(Color.parseColor("#00000000"));
            }
        }

        String value = text;
        // Vertical alignment stacks characters by putting a newline after each one, so "AB" shows
        // as "A\nB\n" while the element keeps the unsplit text.
        if (StringUtils.equals(mText.getAlign().toLowerCase(), "v")) {
            char[] color = text.toCharArray();
            StringBuffer buffer = new StringBuffer();
            for (char c : color) {
                buffer.append(c).append('\n');
            }
            value = buffer.toString();
        }
        super.setText(value);

        fixedSize();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);

        fixedSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);

        fixedSize();
    }

    /**
     * Measures the displayed text wrapped at mWidth. The box only grows and never shrinks
     * below its scaled size.
     */
    private void fixedSize() {
        // Wraps the shown text at mWidth with no extra line spacing, giving the line count and
        // font paddings used for the multi-line height.
        StaticLayout layout = new StaticLayout(
                getText(),
                getPaint(),
                mWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1,
                0,
                true);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        if (mText.getLines() == 1) {
            // Single-line boxes widen to the measured text instead of wrapping: text measuring 130
            // px in a 100 px box sets both mWidth and the width to 130.
            int breadth = (int) getPaint().measureText(getText().toString());
            if (breadth > mWidth) {
                mWidth = breadth;
                params.width = breadth;
            } else {
                params.width = mWidth;
            }
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            params.width = mWidth;
            // StaticLayout paddings can be negative, hence abs; three lines of height 20 with 4 px
            // of padding give 72, used only if above mHeight.
            int padding = Math.abs(layout.getTopPadding()) + Math.abs(layout.getBottomPadding());
            int height = layout.getLineCount() * (getLineHeight() + padding);
            if (height > mHeight) {
                mHeight = height;
                params.height = height;
            } else {
                params.height = mHeight;
            }
        }

        // The enclosing canvas only grows, to cover this view plus its margins; its height uses
        // mHeight plus 8 px, so a single-line view contributes its unchanged box height.
        if (getParent() instanceof ECanvasView) {
            ECanvasView parent = (ECanvasView) getParent();
            int width = params.width + Math.abs(params.leftMargin) + Math.abs(params.rightMargin);
            if (parent.getLayoutParams().width < width) {
                parent.getLayoutParams().width = width;
            }
            int height = mHeight + Math.abs(params.topMargin) + Math.abs(params.bottomMargin) + 8;
            if (parent.getLayoutParams().height < height) {
                parent.getLayoutParams().height = height;
            }
        }
        // Re-applying the params requests a new layout with the changed size.
        setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Only elements flagged 1 are editable; the maximum length falls back to 140 when
        // getMaxChar cannot be converted.
        if (mText.getIsEdit() == 1) {
            int max = NumberUtils.toInt(mText.getMaxChar(), 140);

            Intent intent = new Intent(mPageContext.getContext(), TextEditActivity.class);
            intent.putExtra("param_text_id", mText.getId());
            intent.putExtra("param_text_max", max);
            intent.putExtra("param_text_value", mText.getText());
            // The new-task flag lets startActivity work when the page context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mPageContext.getContext().startActivity(intent);
        }
    }

    @Subscribe
    public void onTextChange(TextChangeEvent event) {
        // Every attached ETextView receives each event, so the id match limits the update to the
        // edited element.
        if(StringUtils.equals(event.getId(),mText.getId())){
            setText(event.getText());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows the window lifecycle, so detached views stop receiving text change
        // events.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.getInstance().unregister(this);
    }
}
