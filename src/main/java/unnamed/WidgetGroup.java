/*
 * Groups ConstraintWidgets and places them in two steps. getOrderedWidgets walks from every widget
 * whose hG is false through container children and anchor connections. It collects each reachable
 * widget once into orderedWidgets and puts the rest in unorderedWidgets. resolveRemaining then
 * computes positions for those remaining widgets from their anchor targets, resolving each target
 * first. getOrderedWidgets must run before resolveRemaining, or there is nothing to resolve.
 */
package unnamed;

import android.support.constraint.solver.widgets.ConstraintAnchor;
import android.support.constraint.solver.widgets.ConstraintWidget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 一组相互关联的ConstraintWidget
 */
public class WidgetGroup {
    int horizontalIndex = -1;
    int verticalIndex = -1;
    public boolean isOrdered = false;
    /**
     * The array copies the two values at construction, so it holds -1 and -1 and does not follow
     * later changes to horizontalIndex or verticalIndex.
     */
    public final int[] indices = new int[]{
            horizontalIndex,
            verticalIndex
    };

    List<ConstraintWidget> horizontalWidgets = new ArrayList<>();
    List<ConstraintWidget> verticalWidgets = new ArrayList<>();

    HashSet<ConstraintWidget> horizontalSet = new HashSet<>();
    HashSet<ConstraintWidget> verticalSet = new HashSet<>();

    List<ConstraintWidget> orderedWidgets = new ArrayList<>();
    List<ConstraintWidget> unorderedWidgets = new ArrayList<>();

    public List<ConstraintWidget> widgets;

    WidgetGroup(List<ConstraintWidget> widgets) {
        this.widgets = widgets;
    }

    WidgetGroup(List<ConstraintWidget> widgets, boolean ordered) {
        this.widgets = widgets;
        this.isOrdered = ordered;
    }

    /**
     * Orientation 0 selects the horizontal list and 1 the vertical one; any other value gives
     * null.
     */
    public List<ConstraintWidget> getWidgets(int orientation) {
        if (orientation == 0) return horizontalWidgets;
        if (orientation == 1) return verticalWidgets;
        return null;
    }

    Set<ConstraintWidget> getWidgetSet(int orientation) {
        if (orientation == 0) return horizontalSet;
        if (orientation == 1) return verticalSet;
        return null;
    }

    /**
     * 按方向将widget存入对应的set
     */
    void addToSet(ConstraintWidget widget, int orientation) {
        if (orientation == 0) {
            horizontalSet.add(widget);
        } else if (orientation == 1) {
            verticalSet.add(widget);
        }
    }

    /**
     * 储存orderedWidgets和unorderedWidgets
     *
     * 从hG为false的widget开始沿锚点遍历，结果缓存在orderedWidgets中，
     * 其余的widget放入unorderedWidgets
     */
    List<ConstraintWidget> getOrderedWidgets() {
        // The result is cached. A non-empty orderedWidgets is returned as is, so later changes to
        // the widgets are not seen, while an empty result reruns the scan on each call.
        if (!orderedWidgets.isEmpty()) {
            return orderedWidgets;
        }

        final int count = widgets.size();

        for (int i = 0; i < count; i++) {
            ConstraintWidget widget = widgets.get(i);

            if (!widget.hG) {
                //通过遍历的方式将相关的ConstraintWidget加进去
                visitWidget((ArrayList<ConstraintWidget>) orderedWidgets, widget);
            }
        }

        // unorderedWidgets is rebuilt as widgets minus everything collected, so widgets with hG
        // true that were reached through a connection also count as ordered.
        unorderedWidgets.clear();
        unorderedWidgets.addAll(widgets);
        unorderedWidgets.removeAll(orderedWidgets);
        return orderedWidgets;
    }

    /**
     * 通过锚点向下遍历的形式将关联的约束放到一起
     */
    private void visitWidget(ArrayList<ConstraintWidget> list, ConstraintWidget widget) {
        // hI acts as a visited mark and is never cleared here. Cycles therefore stop, and a widget
        // already collected, by this group or another, is not added again.
        if (widget.hI) return;

        list.add(widget);
        widget.hI = true;

        // A widget whose ba() is true is collected but not expanded.
        if (!widget.ba()) {
            if (widget instanceof WidgetContainer) {
                WidgetContainer container = (WidgetContainer) widget;
                int childrenCount = container.widgetCount;
                int i;
                //容器需要遍历其包含的widget
                for (i = 0; i < childrenCount; i++) {
                    // Container children are walked before the widget's own anchors, which fixes
                    // their place in the list.
                    visitWidget(list, container.widgets[i]);
                }
            }

            //遍历锚点，看看是否需要加入
            int dCount = widget.hd.length;
            for (int i = 0; i < dCount; i++) {
                ConstraintAnchor anchor = widget.hd[i];

                //寻找该锚点连接到了谁中，父widget除外
                ConstraintAnchor targetAnchor = anchor.gt;
                if (targetAnchor != null) {
                    ConstraintWidget target = targetAnchor.gr;
                    // Connections that lead to the widget returned by be() are not followed.
                    if (targetAnchor == null || target == widget.be()) continue;
                    visitWidget(list, target);
                }
            }
        }
    }


    /**
     * 将没有进入布局序列的list进行布局
     */
    void resolveRemaining() {
        // Does nothing until getOrderedWidgets has filled unorderedWidgets.
        int count = unorderedWidgets.size();
        for (int i = 0; i < count; i++) {
            resolveWidget(unorderedWidgets.get(i));
        }
    }

    private void resolveWidget(ConstraintWidget widget) {
        // hH is set before any target is resolved, and a target is resolved only while its hH is
        // false, so two widgets linked to each other end the recursion instead of looping.
        if (!widget.hG) return;
        if (widget.ba()) return;
        widget.hH = true;

        //右侧有连接则以右侧为准，否则以左侧为准
        boolean rightConnected = widget.gX.gt != null;

        //绘制横坐标
        int begin = 0;
        {
            ConstraintAnchor targetAnchor = rightConnected ? widget.gX.gt : widget.gV.gt;
            if (targetAnchor != null) {
                if (!targetAnchor.gr.hH) {
                    //如果连接了需要绘制的锚点也先绘制一下
                    resolveWidget(targetAnchor.gr);
                }
                // A target anchor of any type other than RIGHT or LEFT leaves begin at 0.
                if (targetAnchor.gs == ConstraintAnchor.Type.RIGHT) {
                    //连接在别的widget右侧，就布局在右侧
                    begin = targetAnchor.gr.hj + targetAnchor.gr.getWidth();
                } else if (targetAnchor.gs == ConstraintAnchor.Type.LEFT) {
                    begin = targetAnchor.gr.hj;
                }
            }

            // In both branches begin ends as the widget's right edge. Take a width of 40. A target
            // RIGHT anchor at hj 100 with width 50 and gX.aS() 10 gives 150 - 10 = 140, so h
            // receives 100 and 140. A target LEFT anchor at hj 20 with gV.aS() 5 gives 20 + 5 + 40
            // = 65, so h receives 25 and 65.
            if (rightConnected) {
                begin = begin - widget.gX.aS();
            } else {
                begin = begin + (widget.gV.aS() + widget.getWidth());
            }

            widget.h(begin - widget.getWidth(), begin);
        }

        if (widget.gZ.gt != null) {
            //基线有连接则按目标的基线对齐
            ConstraintAnchor targetAnchor = widget.gZ.gt;

            if (!targetAnchor.gr.hH) {
                resolveWidget(targetAnchor.gr);
            }

            // For example, target hk 200 and ht 30 with this widget's ht 12 gives 218, so i
            // receives 218 and 218 plus mHeight.
            int targetTop = targetAnchor.gr.hk + (targetAnchor.gr.ht) - widget.ht;
            widget.i(targetTop, targetTop + widget.mHeight);
            widget.hH = true;
        } else {
            //下侧有连接则以下侧为准，否则以上侧为准
            boolean bottomConnected = widget.gY.gt != null;
            ConstraintAnchor targetAnchor = bottomConnected ? widget.gY.gt : widget.gW.gt;

            //没有可用的纵向目标时从0开始计算
            begin = 0;
            // Same scheme vertically, with begin ending as the bottom edge. A target BOTTOM anchor
            // at hk 50 with height 20 and gY.aS() 4 gives 66, so i receives 66 minus the height
            // and 66.
            if (targetAnchor != null) {
                if (!targetAnchor.gr.hH) {
                    resolveWidget(targetAnchor.gr);
                }

                if (targetAnchor.gs == ConstraintAnchor.Type.BOTTOM) {
                    begin = targetAnchor.gr.hk +
                            targetAnchor.gr.getHeight();
                } else if (targetAnchor.gs == ConstraintAnchor.Type.TOP) {
                    begin = targetAnchor.gr.hk;
                }
            }

            if (bottomConnected) {
                begin = begin - widget.gY.aS();
            } else {
                begin += widget.gW.aS() + widget.getHeight();
            }
            widget.i(begin - widget.getHeight(), begin);
            widget.hH = true;
        }
    }
}
