/*
 * Turns an element's design geometry into RelativeLayout params scaled by the page scale, then
 * applies them together with the element's rotation and opacity. Elements with a non-empty
 * relateFID are placed against the parent's edges from their left, right, top and bottom strings,
 * where "0" on both opposite sides means centring on that axis. Other elements are pinned at
 * absolute scaled x and y from the parent's top-left corner. ETextView calls it before its own
 * sizing, which reads these params back.
 */
package io.galvafen.telnetia.ui.widget.element;

import android.view.View;
import android.widget.RelativeLayout;

import io.galvafen.telnetia.entity.element.Common;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.library.util.StringUtils;

public class TemplateLayout {
    public static void setLayoutParams(PageInfo pageInfo, Common common, View view) {
        int x = (int) (common.getX() * pageInfo.getScale());
        int y = (int) (common.getY() * pageInfo.getScale());
        int width = (int) (common.getWidth() * pageInfo.getScale());
        int height = (int) (common.getHeight() * pageInfo.getScale());

        // Size is scaled and truncated to int: a width of 45 at scale 1.5 becomes 67.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width,
                height);

        // All four edges at "0" centre the view in both directions.
        if (StringUtils.isNotEmpty(common.getRelateFID())) {
            if (StringUtils.equals(common.getLeft(), "0") &&
                    StringUtils.equals(common.getRight(), "0") &&
                    StringUtils.equals(common.getTop(), "0") &&
                    StringUtils.equals(common.getBottom(), "0")) {
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            }//左右为0，居中于父容器的水平方向
            else if (StringUtils.equals(common.getLeft(), "0") &&
                    StringUtils.equals(common.getRight(), "0")) {
                // Left and right both "0" centre horizontally; top wins over bottom when both are
                // set, and a top of 12.5 at scale 2 gives a 25 px margin. Edge strings go through
                // Float.parseFloat, which throws on non-numeric text.
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                if (StringUtils.isNotEmpty(common.getTop())) {
                    int margin = (int) (Float.parseFloat(common.getTop()) * pageInfo.getScale());
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.topMargin = margin;
                } else if (StringUtils.isNotEmpty(common.getBottom())) {
                    int margin = (int) (Float.parseFloat(common.getBottom()) * pageInfo.getScale());
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.bottomMargin = margin;
                }
            }//上下为0，居中于父容器的垂直方向
            else if (StringUtils.equals(common.getTop(), "0") &&
                    StringUtils.equals(common.getBottom(), "0")) {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);

                if (StringUtils.isNotEmpty(common.getLeft())) {
                    int margin = (int) (Float.parseFloat(common.getLeft()) * pageInfo.getScale());
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.leftMargin = margin;
                } else if (StringUtils.isNotEmpty(common.getRight())) {
                    int margin = (int) (Float.parseFloat(common.getRight()) * pageInfo.getScale());
                    // Passing 0 removes the left rule added above, so the view aligns to the right
                    // edge instead.
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.rightMargin = margin;
                }
            } else {
                // No centring: each non-empty edge anchors to that parent edge with its scaled
                // margin, and several may apply together.
                if (StringUtils.isNotEmpty(common.getLeft())) {
                    int margin = (int) (Float.parseFloat(common.getLeft()) * pageInfo.getScale());
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.leftMargin = margin;
                }

                if (StringUtils.isNotEmpty(common.getTop())) {
                    int margin = (int) (Float.parseFloat(common.getTop()) * pageInfo.getScale());
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.topMargin = margin;
                }

                if (StringUtils.isNotEmpty(common.getRight())) {
                    int margin = (int) (Float.parseFloat(common.getRight()) * pageInfo.getScale());
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.rightMargin = margin;
                }

                if (StringUtils.isNotEmpty(common.getBottom())) {
                    int margin = (int) (Float.parseFloat(common.getBottom()) * pageInfo.getScale());
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.bottomMargin = margin;
                }
            }
        } else {
            pageInfo.getWork().getGoodsId();
            // Tier 1 and 2 elements shift by the page offsets before scaling: x 10 with offset 5
            // at scale 2 gives 30.
            if (common.getTier() == 1 || common.getTier() == 2) {
                y = (int) ((common.getY() + pageInfo.getOffsetY()) * pageInfo.getScale());
                x = (int) ((common.getX() + pageInfo.getOffsetX()) * pageInfo.getScale());
            }

            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.leftMargin = x;
            params.topMargin = y;
        }

        view.setLayoutParams(params);
        view.setRotation(common.getRotation());
        // Element alpha runs on a 0 to 100 scale, so 50 becomes 0.5 opacity; rotation is in
        // degrees, as View.setRotation expects.
        view.setAlpha(common.getAlpha() / 100f);
    }
}
