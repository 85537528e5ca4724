/*
 * Splits a container's constraint widgets into groups joined through their anchors, measures each
 * group and positions widgets directly when their constraints are simple. layoutGroups resets
 * every widget, then buildGroup and the recursive addToGroup walk the anchor connections, merging
 * groups that meet and flagging widgets they cannot handle through markUnresolved.
 * measureGroupSize and measureWidget follow the dependent lists recorded by propagateAnchor to
 * size WRAP_CONTENT containers. applyGroupPositions then places each group's widgets. Whenever a
 * walk gives up, fallbackGroup leaves one group that holds all the widgets.
 */
package unnamed;

import android.support.constraint.solver.widgets.ConstraintAnchor;
import android.support.constraint.solver.widgets.ConstraintAnchor.Type;
import android.support.constraint.solver.widgets.ConstraintWidget;
import android.support.constraint.solver.widgets.ConstraintWidget.DimensionBehaviour;

import java.util.ArrayList;
import java.util.List;

public class GroupAnalyzer {

    /**
     * The group joins groups before the walk, so a later walk that reaches these widgets can merge
     * this group and remove it. A false result makes layoutGroups fall back.
     */
    private static boolean buildGroup(ConstraintWidget widget, List<WidgetGroup> groups, boolean isWrapContent) {
        WidgetGroup widgetGroup = new WidgetGroup(new ArrayList(), true);
        groups.add(widgetGroup);
        return addToGroup(widget, widgetGroup, groups, isWrapContent);
    }

    /**
     * Depth-first walk over anchor connections. A widget whose gS is null is recorded in
     * widgetGroup, checked and followed into its connections. A widget in another group merges
     * that group in. A widget already in widgetGroup ends the branch, which stops cyclic
     * constraints from recursing forever. Under isWrapContent, every markUnresolved case returns
     * false at once, and the false travels up to layoutGroups.
     */
    private static boolean addToGroup(ConstraintWidget widget, WidgetGroup widgetGroup, List<WidgetGroup> groups, boolean isWrapContent) {
        if (widget == null) {
            return true;
        }
        widget.hH = false;
        WidgetContainer parent = (WidgetContainer) widget.be();
        if (widget.gS == null) {
            widget.hG = true;
            widgetGroup.widgets.add(widget);
            widget.gS = widgetGroup;
            // With no anchor connected at all, the widget is marked unresolved, but outside wrap
            // content it is still recorded and walked.
            if (widget.gV.gt == null && widget.gX.gt == null && widget.gW.gt == null && widget.gY.gt == null && widget.gZ.gt == null && widget.hc.gt == null) {
                markUnresolved(parent, widget, widgetGroup);
                if (isWrapContent) {
                    return false;
                }
            }
            // When gW and gY are both connected, wrap content gives up. Otherwise the widget stays
            // resolved only if both target widgets are be().
            if (!(widget.gW.gt == null || widget.gY.gt == null)) {
                if (parent.bt() == DimensionBehaviour.WRAP_CONTENT) {
                }
                if (isWrapContent) {
                    markUnresolved(parent, widget, widgetGroup);
                    return false;
                } else if (!(widget.gW.gt.gr == widget.be() && widget.gY.gt.gr == widget.be())) {
                    markUnresolved(parent, widget, widgetGroup);
                }
            }
            // The same rule applies to gV and gX.
            if (!(widget.gV.gt == null || widget.gX.gt == null)) {
                if (parent.bs() == DimensionBehaviour.WRAP_CONTENT) {
                }
                if (isWrapContent) {
                    markUnresolved(parent, widget, widgetGroup);
                    return false;
                } else if (!(widget.gV.gt.gr == widget.be() && widget.gX.gt.gr == widget.be())) {
                    markUnresolved(parent, widget, widgetGroup);
                }
            }
            // True when exactly one of bs() and bt() is MATCH_CONSTRAINT. With hh nonzero, the
            // ratio sets the other dimension. A widget with both MATCH_CONSTRAINT, or with one and
            // hh 0, is marked unresolved.
            boolean isSingleMatchConstraint = (widget.bs() == DimensionBehaviour.MATCH_CONSTRAINT) ^ (widget.bt() == DimensionBehaviour.MATCH_CONSTRAINT);
            if (isSingleMatchConstraint && widget.hh != 0.0f) {
                applyMatchConstraint(widget);
            } else if (widget.bs() == DimensionBehaviour.MATCH_CONSTRAINT || widget.bt() == DimensionBehaviour.MATCH_CONSTRAINT) {
                markUnresolved(parent, widget, widgetGroup);
                if (isWrapContent) {
                    return false;
                }
            }
            // True when neither gV nor gX is connected, when exactly one is connected and its
            // target widget is hg, or when both target hg.
            boolean horizontalStart = (widget.gV.gt == null && widget.gX.gt == null) ? true : (widget.gV.gt == null || widget.gV.gt.gr != widget.hg || widget.gX.gt != null) ? (widget.gX.gt == null || widget.gX.gt.gr != widget.hg || widget.gV.gt != null) ? (widget.gV.gt == null || widget.gV.gt.gr != widget.hg || widget.gX.gt == null || widget.gX.gt.gr != widget.hg) ? false : true : true : true;
            // Guidelines, helpers and widgets with hc connected never enter horizontalWidgets.
            if (horizontalStart && widget.hc.gt == null && !(widget instanceof Guideline) && !(widget instanceof HelperWidget)) {
                widgetGroup.horizontalWidgets.add(widget);
            }
            // The same three cases apply to gW and gY. Here a connected gZ also keeps the widget
            // out of verticalWidgets.
            boolean verticalStart = (widget.gW.gt == null && widget.gY.gt == null) ? true : (widget.gW.gt == null || widget.gW.gt.gr != widget.hg || widget.gY.gt != null) ? (widget.gY.gt == null || widget.gY.gt.gr != widget.hg || widget.gW.gt != null) ? (widget.gW.gt == null || widget.gW.gt.gr != widget.hg || widget.gY.gt == null || widget.gY.gt.gr != widget.hg) ? false : true : true : true;
            if (verticalStart && widget.hc.gt == null && widget.gZ.gt == null && !(widget instanceof Guideline) && !(widget instanceof HelperWidget)) {
                widgetGroup.verticalWidgets.add(widget);
            }
            // Helpers are always marked unresolved, and the widgets they list are pulled into this
            // group.
            if (widget instanceof HelperWidget) {
                markUnresolved(parent, widget, widgetGroup);
                if (isWrapContent) {
                    return false;
                }
                HelperWidget helperWidget = (HelperWidget) widget;
                for (int i = 0; i < helperWidget.widgetCount; i++) {
                    if (!addToGroup(helperWidget.widgets[i], widgetGroup, groups, isWrapContent)) {
                        return false;
                    }
                }
            }
            // Connections to the parent are skipped, so the walk never enters the container. Every
            // other connection pulls its target widget into this group.
            for (ConstraintAnchor constraintAnchor : widget.hd) {
                if (!(constraintAnchor.gt == null || constraintAnchor.gt.gr == widget.be())) {
                    // A CENTER connection marks the widget unresolved instead of registering a
                    // dependent.
                    if (constraintAnchor.gs == Type.CENTER) {
                        markUnresolved(parent, widget, widgetGroup);
                        if (isWrapContent) {
                            return false;
                        }
                    } else {
                        propagateAnchor(constraintAnchor);
                    }
                    if (!addToGroup(constraintAnchor.gt.gr, widgetGroup, groups, isWrapContent)) {
                        return false;
                    }
                }
            }
        } else if (widget.gS != widgetGroup) {
            // Merge: the other group's lists are appended and its unordered state carries over.
            // The group is then removed from groups, and its widgets are repointed to widgetGroup
            // so later visits end here.
            widgetGroup.widgets.addAll(widget.gS.widgets);
            widgetGroup.horizontalWidgets.addAll(widget.gS.horizontalWidgets);
            widgetGroup.verticalWidgets.addAll(widget.gS.verticalWidgets);
            if (!widget.gS.isOrdered) {
                widgetGroup.isOrdered = false;
            }
            groups.remove(widget.gS);
            for (ConstraintWidget constraintWidget : widget.gS.widgets) {
                constraintWidget.gS = widgetGroup;
            }
        }
        return true;
    }

    /**
     * measureWidget and applyGroupPositions skip widgets whose hG this clears. The group loses its
     * ordering, and the container loses its optimized flag.
     */
    private static void markUnresolved(WidgetContainer widgetContainer, ConstraintWidget constraintWidget, WidgetGroup widgetGroup) {
        widgetGroup.isOrdered = false;
        widgetContainer.groupsOptimized = false;
        constraintWidget.hG = false;
    }

    /**
     * Sets the MATCH_CONSTRAINT dimension from the other dimension and hh, and returns it. Returns
     * -1 if neither is MATCH_CONSTRAINT. Both callers ensure hh is nonzero before calling.
     */
    private static int applyMatchConstraint(ConstraintWidget constraintWidget) {
        int height;
        if (constraintWidget.bs() == DimensionBehaviour.MATCH_CONSTRAINT) {
            // Height 200 and hh 1.5 give width 300 when hi is 0, and 133 otherwise, because the
            // quotient is truncated. bs() is tested first, so it wins when both dimensions are
            // MATCH_CONSTRAINT.
            if (constraintWidget.hi == 0) {
                height = (int) (((float) constraintWidget.getHeight()) * constraintWidget.hh);
            } else {
                height = (int) (((float) constraintWidget.getHeight()) / constraintWidget.hh);
            }
            constraintWidget.setWidth(height);
            return height;
        } else if (constraintWidget.bt() != DimensionBehaviour.MATCH_CONSTRAINT) {
            return -1;
        } else {
            if (constraintWidget.hi == 1) {
                height = (int) (((float) constraintWidget.getWidth()) * constraintWidget.hh);
            } else {
                height = (int) (((float) constraintWidget.getWidth()) / constraintWidget.hh);
            }
            constraintWidget.setHeight(height);
            return height;
        }
    }

    private static void propagateAnchor(ConstraintAnchor constraintAnchor) {
        // Registers this anchor's node as a dependent of its target's node, for measureWidget to
        // follow. Two anchors connected to each other are not linked, so no two-node loop forms.
        ResolutionAnchor node = constraintAnchor.aO();
        if (constraintAnchor.gt != null && constraintAnchor.gt.gt != constraintAnchor) {
            constraintAnchor.gt.aO().addDependent(node);
        }
    }

    private static void positionWidget(ConstraintWidget constraintWidget, int orientation, int parentSize) {
        int startIndex = orientation * 2;
        ConstraintAnchor constraintAnchor = constraintWidget.hd[startIndex];
        ConstraintAnchor constraintAnchor2 = constraintWidget.hd[startIndex + 1];
        boolean bothConnected = constraintAnchor.gt != null && constraintAnchor2.gt != null;
        int applyMatchConstraint;
        if (bothConnected) {
            WidgetSolver.setPosition(constraintWidget, orientation, constraintAnchor.aS() + getBiasOffset(constraintWidget, orientation));
        } else if (constraintWidget.hh == 0.0f || constraintWidget.v(orientation) != DimensionBehaviour.MATCH_CONSTRAINT) {
            // With neither the ratio case nor both anchors connected, the widget is placed against
            // the far end, and the locals are reused as end and start. parentSize 1000,
            // r(orientation) 16 and n(orientation) 200 give a span of 784 to 984.
            applyMatchConstraint = parentSize - constraintWidget.r(orientation);
            parentSize = applyMatchConstraint - constraintWidget.n(orientation);
            constraintWidget.a(parentSize, applyMatchConstraint, orientation);
            WidgetSolver.setPosition(constraintWidget, orientation, parentSize);
        } else {
            // Ratio case: the widget starts at the first anchor node's resolved offset, and the
            // second node is chained to the first at distance size with state 1.
            applyMatchConstraint = applyMatchConstraint(constraintWidget);
            int start = (int) constraintWidget.hd[startIndex].aO().resolvedOffset;
            constraintAnchor2.aO().resolvedTarget = constraintAnchor.aO();
            constraintAnchor2.aO().resolvedOffset = (float) applyMatchConstraint;
            constraintAnchor2.aO().state = 1;
            constraintWidget.a(start, start + applyMatchConstraint, orientation);
        }
    }

    /**
     * Called once per orientation after any wrap size has been fixed. Only widgets still flagged
     * hG are positioned.
     */
    public static void applyGroupPositions(List<WidgetGroup> list, int orientation, int parentSize) {
        int size = list.size();
        for (int index = 0; index < size; index++) {
            for (ConstraintWidget constraintWidget : ((WidgetGroup) list.get(index)).getWidgetsToSolve(orientation)) {
                if (constraintWidget.hG) {
                    positionWidget(constraintWidget, orientation, parentSize);
                }
            }
        }
    }

    /**
     * Nonzero only when both anchors of the orientation target hg.
     */
    private static int getBiasOffset(ConstraintWidget constraintWidget, int orientation) {
        int startIndex = orientation * 2;
        ConstraintAnchor constraintAnchor = constraintWidget.hd[startIndex];
        ConstraintAnchor constraintAnchor2 = constraintWidget.hd[startIndex + 1];
        if (constraintAnchor.gt == null || constraintAnchor.gt.gr != constraintWidget.hg || constraintAnchor2.gt == null || constraintAnchor2.gt.gr != constraintWidget.hg) {
            return 0;
        }
        // The free space is hg.n(orientation) minus both aS() values and the widget's
        // n(orientation). For example, 1000, 16, 16 and 200 with bias 0.5 give 0.5 × 768 = 384.
        return (int) ((orientation == 0 ? constraintWidget.hx : constraintWidget.hy) * ((float) ((constraintWidget.hg.n(orientation) - constraintAnchor.aS()) - constraintAnchor2.aS() - constraintWidget.n(orientation))));
    }

    /**
     * Places the widget along the orientation and returns the furthest extent
     * reached by it and the widgets that depend on it.
     */
    private static int measureWidget(ConstraintWidget constraintWidget, int orientation, boolean fromStart, int offset) {
        // Unresolved widgets add nothing, and their dependents are not walked.
        if (!constraintWidget.hG) {
            return 0;
        }
        boolean hasBaseline = constraintWidget.gZ.gt != null && orientation == 1;
        int baselineOffset;
        int baselineRemainder;
        int otherIndex;
        int nearIndex;
        if (fromStart) {
            baselineOffset = constraintWidget.bn();
            baselineRemainder = constraintWidget.getHeight() - constraintWidget.bn();
            otherIndex = orientation * 2;
            nearIndex = otherIndex + 1;
        } else {
            baselineOffset = constraintWidget.getHeight() - constraintWidget.bn();
            baselineRemainder = constraintWidget.bn();
            nearIndex = orientation * 2;
            otherIndex = nearIndex + 1;
        }
        int direction;
        int farIndex;
        // If only the tried anchor is connected, direction is -1 and measuring runs backwards.
        // Otherwise direction is 1 and the indices swap, so the other anchor becomes the near one.
        if (constraintWidget.hd[nearIndex].gt != null && constraintWidget.hd[otherIndex].gt == null) {
            direction = -1;
            farIndex = otherIndex;
        } else {
            direction = 1;
            farIndex = nearIndex;
            nearIndex = otherIndex;
        }
        if (hasBaseline) {
            offset -= baselineOffset;
        }
        int margin = constraintWidget.hd[nearIndex].aS() * direction + getBiasOffset(constraintWidget, orientation);
        int start = margin + offset;
        int size = (orientation == 0 ? constraintWidget.getWidth() : constraintWidget.getHeight()) * direction;
        int nearMax = 0;
        // Near-anchor dependents start at start, and far-anchor dependents start one signed size
        // further on.
        int count = constraintWidget.hd[nearIndex].aO().dependents.size();
        for (int index = 0; index < count; index++) {
            nearMax = Math.max(nearMax, measureWidget(((ResolutionAnchor) constraintWidget.hd[nearIndex].aO().dependents.get(index)).anchor.gr, orientation, fromStart, start));
        }
        int farMax = 0;
        count = constraintWidget.hd[farIndex].aO().dependents.size();
        for (int index = 0; index < count; index++) {
            farMax = Math.max(farMax, measureWidget(((ResolutionAnchor) constraintWidget.hd[farIndex].aO().dependents.get(index)).anchor.gr, orientation, fromStart, size + start));
        }
        int farExtent;
        // With a baseline, far dependents are measured past the baseline, and the near maximum is
        // shifted back by the offset.
        if (hasBaseline) {
            farExtent = farMax + baselineRemainder;
            nearMax -= baselineOffset;
        } else {
            farExtent = (orientation == 0 ? constraintWidget.getWidth() : constraintWidget.getHeight()) * direction + farMax;
        }
        int baselineMax = 0;
        // Baseline dependents exist only vertically. They start at this widget's baseline, reached
        // forward or backward depending on direction.
        if (orientation == 1) {
            count = constraintWidget.gZ.aO().dependents.size();
            for (int index = 0; index < count; index++) {
                ResolutionAnchor dependent = (ResolutionAnchor) constraintWidget.gZ.aO().dependents.get(index);
                baselineMax = direction == 1 ? Math.max(baselineMax, measureWidget(dependent.anchor.gr, orientation, fromStart, baselineOffset + start)) : Math.max(baselineMax, measureWidget(dependent.anchor.gr, orientation, fromStart, baselineRemainder * direction + start));
            }
            if (constraintWidget.gZ.aO().dependents.size() > 0 && !hasBaseline) {
                baselineMax += direction == 1 ? baselineOffset : -baselineRemainder;
            }
        }
        // Width 100, direction 1, margin 8 and a far dependent returning 50 give farExtent 150.
        // Unless another branch reaches further, the extent is 158.
        int extent = Math.max(nearMax, Math.max(farExtent, baselineMax)) + margin;
        // For non-negative sizes, the smaller edge ends up in startPosition. Offset 0, margin 8
        // and size 100 give 8 to 108. Direction -1, margin -8 and size -100 give -108 to -8.
        int endPosition = offset + margin;
        int startPosition = endPosition + size;
        if (direction != -1) {
            int swap = startPosition;
            startPosition = endPosition;
            endPosition = swap;
        }
        // Walks from the start side set the position and bounds now. The others call
        // j(startPosition, orientation) and queue the widget with addWidgetToSolve.
        if (fromStart) {
            WidgetSolver.setPosition(constraintWidget, orientation, startPosition);
            constraintWidget.a(startPosition, endPosition, orientation);
        } else {
            constraintWidget.gS.addWidgetToSolve(constraintWidget, orientation);
            constraintWidget.j(startPosition, orientation);
        }
        // Ratio-sized widgets, and widgets with both anchors on the parent, are queued as well.
        if (constraintWidget.v(orientation) == DimensionBehaviour.MATCH_CONSTRAINT && constraintWidget.hh != 0.0f) {
            constraintWidget.gS.addWidgetToSolve(constraintWidget, orientation);
        }
        if (!(constraintWidget.hd[nearIndex].gt == null || constraintWidget.hd[farIndex].gt == null)) {
            ConstraintWidget parent = constraintWidget.be();
            if (constraintWidget.hd[nearIndex].gt.gr == parent && constraintWidget.hd[farIndex].gt.gr == parent) {
                constraintWidget.gS.addWidgetToSolve(constraintWidget, orientation);
            }
        }
        return extent;
    }

    private static void fallbackGroup(WidgetContainer widgetContainer) {
        widgetContainer.groups.clear();
        widgetContainer.groups.add(0, new WidgetGroup(widgetContainer.widgets));
    }

    /**
     * Runs only when bit 32 of the optimization level is set. Otherwise the single fallback group
     * is installed.
     */
    public static void layoutGroups(WidgetContainer widgetContainer) {
        boolean isWrapContent = true;
        if ((widgetContainer.getOptimizationLevel() & 32) != 32) {
            fallbackGroup(widgetContainer);
            return;
        }
        widgetContainer.groupsOptimized = true;
        widgetContainer.sizeFixed = false;
        widgetContainer.widthFixed = false;
        widgetContainer.heightFixed = false;
        List<ConstraintWidget> widgets = widgetContainer.widgets;
        List<WidgetGroup> groups = widgetContainer.groups;
        // isWrapContent is true if either bs() or bt() is WRAP_CONTENT, which makes every
        // unresolved case abort the grouping.
        boolean wrapWidth = widgetContainer.bs() == DimensionBehaviour.WRAP_CONTENT;
        boolean wrapHeight = widgetContainer.bt() == DimensionBehaviour.WRAP_CONTENT;
        if (!wrapWidth) {
            if (!wrapHeight) {
                isWrapContent = false;
            }
        }
        groups.clear();
        // Must run before any group is built. addToGroup treats a non-null gS as membership, so
        // groups left from a previous pass would be merged instead of rebuilt.
        for (ConstraintWidget constraintWidget : widgets) {
            constraintWidget.gS = null;
            constraintWidget.hI = false;
            constraintWidget.aK();
        }
        for (ConstraintWidget widget : widgets) {
            // Widgets already reached from an earlier widget are skipped. One failed walk discards
            // every group and leaves the container unoptimized.
            if (widget.gS == null && !buildGroup(widget, groups, isWrapContent)) {
                fallbackGroup(widgetContainer);
                widgetContainer.groupsOptimized = false;
                return;
            }
        }
        // Each wrap dimension becomes the largest group extent, so groups measuring 300 and 450
        // wide give a FIXED width of 450.
        int maxWidth = 0;
        int maxHeight = 0;
        for (WidgetGroup widgetGroup : groups) {
            maxWidth = Math.max(maxWidth, measureGroupSize(widgetGroup, 0));
            maxHeight = Math.max(maxHeight, measureGroupSize(widgetGroup, 1));
        }
        if (wrapWidth) {
            widgetContainer.a(DimensionBehaviour.FIXED);
            widgetContainer.setWidth(maxWidth);
            widgetContainer.sizeFixed = true;
            widgetContainer.widthFixed = true;
            widgetContainer.fixedWidth = maxWidth;
        }
        if (wrapHeight) {
            widgetContainer.b(DimensionBehaviour.FIXED);
            widgetContainer.setHeight(maxHeight);
            widgetContainer.sizeFixed = true;
            widgetContainer.heightFixed = true;
            widgetContainer.fixedHeight = maxHeight;
        }
        applyGroupPositions(groups, 0, widgetContainer.getWidth());
        applyGroupPositions(groups, 1, widgetContainer.getHeight());
    }

    private static int measureGroupSize(WidgetGroup widgetGroup, int orientation) {
        int startIndex = orientation * 2;
        int maxSize = 0;
        List widgets = widgetGroup.getStartWidgets(orientation);
        int size = widgets.size();
        for (int index = 0; index < size; index++) {
            ConstraintWidget constraintWidget = (ConstraintWidget) widgets.get(index);
            // fromStart is false only when the end anchor is connected and the start anchor is
            // not.
            boolean fromStart = constraintWidget.hd[startIndex + 1].gt == null || !(constraintWidget.hd[startIndex].gt == null || constraintWidget.hd[startIndex + 1].gt == null);
            maxSize = Math.max(maxSize, measureWidget(constraintWidget, orientation, fromStart, 0));
        }
        widgetGroup.indices[orientation] = maxSize;
        return maxSize;
    }
}
