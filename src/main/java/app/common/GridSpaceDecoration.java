/*
 * Sets spacing around items in grid and staggered-grid RecyclerViews in getItemOffsets, then
 * paints that space in one solid color in onDrawOver. The spacing value is the vertical gap below
 * each item, drawn as a horizontal bar under it. The endSpacing value is the total gap between two
 * columns: it is split between neighbouring items' right and left offsets and drawn as a vertical
 * bar to the right of each item that is not in the last column. When includeEdge is false, the
 * last row (or the last column of a horizontal staggered grid) gets no bottom offset and no
 * horizontal bar.
 */
package app.common;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 支持多列的ItemDecoration，绘制分割线并设置间距
 */
public class GridSpaceDecoration extends RecyclerView.ItemDecoration {
    public int spacing;
    public int endSpacing;
    public boolean includeEdge;
    public Drawable divider;

    /**
     * The color is wrapped once in a ColorDrawable, which both loops reuse by moving its bounds.
     */
    public GridSpaceDecoration(int spacing, int endSpacing, int color, boolean includeEdge, GridDecorationCallback callback) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.endSpacing = endSpacing;
        this.divider = new ColorDrawable(color);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // 获取当前子View的数量
        final int childCount = parent.getChildCount();
        // 绘制水平分割线
        for (int i = 0; i < childCount; ++i) {
            final View child = parent.getChildAt(i);
            // 不包含边缘时，最后一行(或列)不绘制; judged by adapter position and item count, as
            // only part of the items may be laid out as children.
            if (isLastRowOrColumn(parent, parent.getChildAdapterPosition(child), getSpanCount(parent), parent.getAdapter().getItemCount()) && !includeEdge) {
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // 计算水平分割线的左边 x
            final int dividerLeft = child.getLeft() - params.leftMargin;
            // 计算水平分割线的右边 x
            final int dividerRight = (child.getRight() + params.rightMargin);
            // 计算水平分隔线的顶部 y, 已经包含 bottomMargin
            final int dividerTop = child.getBottom() + params.bottomMargin;
            // 计算分割线底部 y
            final int dividerBottom = dividerTop + spacing;
            // 绘制分割线
            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            divider.draw(c);
        }

        // 绘制每列右侧的垂直分割线，最后一列不绘制
        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = parent.getChildAt(i);
            // Skips the right-most column. With spanCount 3, positions 2, 5 and 8 give (pos + 1) %
            // 3 == 0.
            if ((parent.getChildViewHolder(child).getAdapterPosition() + 1) % getSpanCount(parent) == 0) {
                continue;
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int dividerTop = child.getTop() - params.topMargin;
            // Runs spacing pixels past the bottom margin, so it meets the horizontal bar under the
            // item and leaves no gap at the corner.
            final int dividerBottom = child.getBottom() + params.bottomMargin + spacing;
            final int dividerLeft = child.getRight() + params.rightMargin;
            // The bar is endSpacing wide, which is the full gap between this item and the next
            // column once both items' offsets are added.
            final int dividerRight = child.getRight() + params.rightMargin + endSpacing;

            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            divider.draw(c);
        }
    }

    /**
     * 是否是网格规则的最后一行
     */
    public final boolean isLastRow(int pos, int spanCount, int childCount) {
        // The count divides evenly, so the last spanCount positions are the last row. With 9 items
        // and spanCount 3, that is positions 6 to 8.
        if (childCount % spanCount == 0) {
            if (pos >= (childCount - spanCount)) {
                return true;
            }
        } else {
            // Otherwise the leftover items form the last row. With 10 items and spanCount 3, 10 %
            // 3 = 1, so only position 9 counts.
            if (pos >= childCount - (childCount % spanCount)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 获取列数，包括 GridLayoutManager 和 StaggeredGridLayoutManager 两种，其他情况返回 -1
     */
    public final int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Any other layout manager leaves the value at -1.
        int spanCount = -1;
        if (manager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) manager).getSpanCount();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) manager).

                    getSpanCount();
        }
        return spanCount;
    }

    /**
     * 是否是网格规则的最后一行或者最后一列
     */
    public final boolean isLastRowOrColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        final RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            return isLastRow(pos, spanCount, childCount);
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) manager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                return isLastRow(pos, spanCount, childCount);
            }
            // 水平方向时判断是否为最后一列
            return (pos + 1) % spanCount == 0;
        }
        // Items under other layout managers are never treated as last.
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 获取列数
        final int spanCount = getSpanCount(parent);
        final int itemCount = parent.getAdapter().getItemCount();
        // 获取当前 item 的位置
        final int viewLayoutPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

        // A negative layout position returns without setting any offsets.
        if (viewLayoutPosition < 0) {
            return;
        }

        // 获取当前 item 所在的列
        final int column = viewLayoutPosition % spanCount;

        // 列间隔按列的位置均分
        outRect.left = column * endSpacing / spanCount;
        outRect.top = 0;
        outRect.right = endSpacing - (column + 1) * endSpacing / spanCount;
        // 上下间隔的处理
        if (isLastRowOrColumn(parent, viewLayoutPosition, spanCount, itemCount) && !includeEdge) {
            outRect.bottom = 0;
        } else {
            outRect.bottom = spacing;
        }
    }

}
