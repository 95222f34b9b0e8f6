/*
 * Draws a centred row of dots for the pages of whichever ViewPager was last given to setViewPager,
 * filling the dot of the current page. setViewPager registers two listeners that share the
 * currentPage field with onDraw: a page selection moves the filled dot, and an adapter swap
 * re-reads the pager's current item and asks for a new layout, because the dot count, and with it
 * the width, may change. onMeasure and onDraw both take the count from the pager's adapter, and
 * both treat a missing pager or adapter as zero pages.
 */
package py.com.linco.abitapp.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager, centred in the view. Every dot is outlined with the
 * stroke colour and the current page's dot is filled with the fill colour. It follows page changes
 * and adapter swaps of the pager it is attached to.
 */
public class CirclePageIndicator extends View {

    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fixed at 4 dp; the spacing between dots and the measured size are both derived from it.
     */
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    /**
     * Only onPageSelected is overridden, so the filled dot moves when a page becomes selected, not
     * while the user drags between pages.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    /**
     * A new adapter can have a different page count, so the view is remeasured as well as redrawn.
     */
    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            currentPage = pager.getCurrentItem();
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // With a density of 2, the radius is 8 px and the stroke is 2 px wide.
        radius = 4 * density;
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(density);
        paintStroke.setColor(Color.WHITE);
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(Color.GRAY);
    }

    /** Shows the pages of this pager; call it after the pager has its adapter. */
    public void setViewPager(ViewPager pager) {
        // Detaching from the previous pager stops it from still changing currentPage and
        // triggering redraws of this view.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.removeOnAdapterChangeListener(adapterListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.addOnAdapterChangeListener(adapterListener);
        // The listeners only report later changes, so the page already showing is read here.
        currentPage = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public int getFillColor() {
        return paintFill.getColor();
    }

    public void setFillColor(int fillColor) {
        paintFill.setColor(fillColor);
        invalidate();
    }

    public int getStrokeColor() {
        return paintStroke.getColor();
    }

    public void setStrokeColor(int strokeColor) {
        paintStroke.setColor(strokeColor);
        invalidate();
    }

    private int getCount() {
        // Zero pages makes onMeasure size the view to its padding only, and makes onDraw draw
        // nothing.
        if (viewPager == null || viewPager.getAdapter() == null) return 0;
        return viewPager.getAdapter().getCount();
    }

    /** Distance between the centres of two dots: three radii. */
    private float spacing() {
        return 3 * radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // The stroke is centred on each circle's outline, so half its width sticks out past each
        // end dot. With 3 dots, radius 8 and stroke 2, the width is 2 * 24 + 16 + 2 = 66 px.
        float dots = count == 0 ? 0 : (count - 1) * spacing() + 2 * radius + paintStroke.getStrokeWidth();
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + dots);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + paintStroke.getStrokeWidth());
        // resolveSize lets an exact or at-most size from the parent override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) return;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centres the span between the first and last dot centres. With a content width of 100, no
        // padding, 3 dots and a spacing of 24: (100 - 48) / 2 = 26, so the centres fall at 26, 50
        // and 74.
        float firstX = getPaddingLeft() + (contentWidth - (count - 1) * spacing()) / 2f;
        float y = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < count; i++) {
            float x = firstX + i * spacing();
            // The fill is drawn before the outline, so the stroke stays visible on top of it. A
            // currentPage outside 0..count-1 leaves every dot unfilled.
            if (i == currentPage) canvas.drawCircle(x, y, radius, paintFill);
            canvas.drawCircle(x, y, radius, paintStroke);
        }
    }
}
