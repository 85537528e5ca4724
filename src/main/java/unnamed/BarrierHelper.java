/*
 * Builds a barrier over a group of widgets, where orientation 0 to 3 chooses which of its own
 * anchors (gV, gX, gW or gY) follows the group and which matching anchor of each widget is read. m
 * links each included widget's anchor to the barrier's anchor and records it in anchorList. aL
 * later scans that list and gives the barrier the smallest iO for orientations 0 and 2, or the
 * largest for 1 and 3. c writes the same grouping into the af system instead, and aK empties the
 * list, so aL has nothing to scan until m runs again.
 */
package unnamed;

import android.support.constraint.solver.SolverVariable;
import android.support.constraint.solver.widgets.ConstraintAnchor;
import android.support.constraint.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

public class BarrierHelper extends ap {
    /**
     * Selects the side: 0 uses gV, 1 uses gX, 2 uses gW and 3 uses gY. In c it also indexes hd,
     * where hd[1] is gX and hd[2] is gW. Any other value makes m and aL return at once, and c then
     * only creates the four variables.
     */
    private int orientation;
    /**
     * Holds the anchors collected by m, one per included widget, for aL to read. It is cleared by
     * aK and at the start of each linking pass in m.
     */
    private ArrayList<as> anchorList;
    /**
     * When true, each of the first gj widgets in iI is used; when false, only those whose aJ()
     * returns true are used.
     */
    private boolean allowsGoneWidgets;

    @Override
    public boolean aJ() {
        return true;
    }

    public BarrierHelper() {
        this.orientation = 0;
        this.anchorList = new ArrayList<as>(4);
        this.allowsGoneWidgets = true;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }


    public void setAllowsGoneWidget(boolean allowsGoneWidget) {
        this.allowsGoneWidgets = allowsGoneWidget;
    }

    @Override
    public void aK() {
        super.aK();
        // Dropping the old anchors keeps aL from scanning widgets left over from an earlier pass.
        this.anchorList.clear();
    }

    @Override
    public void m(final int level) {
        // Nothing is linked unless hg is set and x(2) on it, cast to am, returns true. In that
        // case anchorList keeps whatever it held before.
        if (this.hg == null || !((am) this.hg).x(2)) {
            return;
        }
        as barrierResolutionAnchor = null;
        switch (this.orientation) {
            case 0: {
                barrierResolutionAnchor = this.gV.aO();
                break;
            }
            case 1: {
                barrierResolutionAnchor = this.gX.aO();
                break;
            }
            case 2: {
                barrierResolutionAnchor = this.gW.aO();
                break;
            }
            case 3: {
                barrierResolutionAnchor = this.gY.aO();
                break;
            }
            default:
                return;
        }
        barrierResolutionAnchor.setType(5);
        // The two anchors of the other pair get a(null, 0.0f) before any widget is linked: gW and
        // gY for orientations 0 and 1, gV and gX for 2 and 3.
        if (this.orientation != 0 && this.orientation != 1) {
            this.gV.aO().a(null, 0.0f);
            this.gX.aO().a(null, 0.0f);
        } else {
            this.gW.aO().a(null, 0.0f);
            this.gY.aO().a(null, 0.0f);
        }
        // Clearing here means a repeated call to m does not add a widget's anchor twice.
        this.anchorList.clear();
        for (int i = 0; i < this.gj; ++i) {
            final ConstraintWidget constraintWidget2 = this.iI[i];
            // Uses the same filter as c, so m and c work on the same set of widgets.
            if (this.allowsGoneWidgets || constraintWidget2.aJ()) {
                as resolutionAnchor = null;
                switch (this.orientation) {
                    case 0: {
                        resolutionAnchor = constraintWidget2.gV.aO();
                        break;
                    }
                    case 1: {
                        resolutionAnchor = constraintWidget2.gX.aO();
                        break;
                    }
                    case 2: {
                        resolutionAnchor = constraintWidget2.gW.aO();
                        break;
                    }
                    case 3: {
                        resolutionAnchor = constraintWidget2.gY.aO();
                        break;
                    }
                }
                if (resolutionAnchor != null) {
                    this.anchorList.add(resolutionAnchor);
                    // Each widget's anchor is handed the barrier's anchor through a(...). aL later
                    // reads these anchors' state, iO and iN.
                    resolutionAnchor.a(barrierResolutionAnchor);
                }
            }
        }
    }

    @Override
    public void aL() {
        // Sets the start value of the scan. It is Float.MAX_VALUE for 0 and 2 so that any iO
        // lowers it, and 0.0f for 1 and 3 so that only a positive iO raises it.
        float n = 0.0f;
        as resolutionAnchor = null;
        as barrierResolutionAnchor = null;
        switch (this.orientation) {
            case 0: {
                barrierResolutionAnchor = this.gV.aO();
                n = Float.MAX_VALUE;
                break;
            }
            case 1: {
                barrierResolutionAnchor = this.gX.aO();
                break;
            }
            case 2: {
                barrierResolutionAnchor = this.gW.aO();
                n = Float.MAX_VALUE;
                break;
            }
            case 3: {
                barrierResolutionAnchor = this.gY.aO();
                break;
            }
            default:
                return;
        }
        // Scans for the extreme iO. Example with orientation 0 and iO values 30, 12, 45: n becomes
        // 30, then 12, and 45 is skipped, so n ends at 12 and resolutionAnchor is the second
        // anchor's iN. With orientation 1 the same values give 30, then skip 12, then 45.
        for (int size = this.anchorList.size(), i = 0; i < size; ++i) {
            final as resolutionAnchor2 = this.anchorList.get(i);
            // If any listed anchor's state is not 1, the barrier is left untouched. aL therefore
            // completes only once every listed anchor has state 1.
            if (resolutionAnchor2.state != 1) {
                return;
            }
            if (this.orientation == 0 || this.orientation == 2) {
                // An iO equal to the current n is skipped, so on a tie the first anchor found
                // wins.
                if (resolutionAnchor2.iO >= n) {
                    continue;
                }
                n = resolutionAnchor2.iO;
                resolutionAnchor = resolutionAnchor2.iN;
            } else {
                if (resolutionAnchor2.iO <= n) {
                    continue;
                }
                n = resolutionAnchor2.iO;
                resolutionAnchor = resolutionAnchor2.iN;
            }
        }
        if (af.ay() != null) {
            ++af.ay().fE;
        }
        // With an empty anchorList the barrier gets iN null and n at its start value, either
        // Float.MAX_VALUE or 0.0f.
        barrierResolutionAnchor.iN = resolutionAnchor;
        barrierResolutionAnchor.iO = n;
        barrierResolutionAnchor.bK();
        // The opposite anchor of the pair gets the same reference and value through a(...): gX for
        // 0, gV for 1, gY for 2 and gW for 3.
        switch (this.orientation) {
            case 0: {
                this.gX.aO().a(resolutionAnchor, n);
                break;
            }
            case 1: {
                this.gV.aO().a(resolutionAnchor, n);
                break;
            }
            case 2: {
                this.gY.aO().a(resolutionAnchor, n);
                break;
            }
            case 3: {
                this.gW.aO().a(resolutionAnchor, n);
                break;
            }
        }
    }

    @Override
    public void c(final af linearSystem) {
        // hd is filled as gV, gX, gW, gY for indexes 0 to 3, so hd[orientation] is the same anchor
        // that m and aL choose for that orientation.
        this.hd[0] = this.gV;
        this.hd[2] = this.gW;
        this.hd[1] = this.gX;
        this.hd[3] = this.gY;
        for (int i = 0; i < this.hd.length; ++i) {
            // Each of the four anchors stores the SolverVariable from linearSystem.g in gy, which
            // the later calls read.
            this.hd[i].gy = linearSystem.g(this.hd[i]);
        }
        if (this.orientation >= 0 && this.orientation < 4) {
            final ConstraintAnchor constraintAnchor = this.hd[this.orientation];
            // b becomes true when any included widget is MATCH_CONSTRAINT along the barrier's
            // axis, checked with bs() for 0 and 1 and with bt() for 2 and 3. The first match ends
            // the scan.
            boolean b = false;
            for (int j = 0; j < this.gj; ++j) {
                final ConstraintWidget constraintWidget = this.iI[j];
                if (this.allowsGoneWidgets || constraintWidget.aJ()) {
                    if ((this.orientation == 0 || this.orientation == 1) && constraintWidget.bs() == DimensionBehaviour.MATCH_CONSTRAINT) {
                        b = true;
                        break;
                    }
                    if ((this.orientation == 2 || this.orientation == 3) && constraintWidget.bt() == DimensionBehaviour.MATCH_CONSTRAINT) {
                        b = true;
                        break;
                    }
                }
            }
            // If be() is WRAP_CONTENT on the same axis, b is cleared again, whatever the widgets
            // are.
            if (this.orientation == 0 || this.orientation == 1) {
                if (this.be().bs() == DimensionBehaviour.WRAP_CONTENT) {
                    b = false;
                }
            } else if (this.be().bt() == DimensionBehaviour.WRAP_CONTENT) {
                b = false;
            }
            for (int k = 0; k < this.gj; ++k) {
                final ConstraintWidget constraintWidget2 = this.iI[k];
                if (this.allowsGoneWidgets || constraintWidget2.aJ()) {
                    // The widget's anchor on the same side gets its own variable, kept in gy. It
                    // is then tied to the barrier's variable with b for orientations 0 and 2 and
                    // with a for 1 and 3, each time passing the flag b.
                    final SolverVariable g = linearSystem.g(constraintWidget2.hd[this.orientation]);
                    constraintWidget2.hd[this.orientation].gy = g;
                    if (this.orientation == 0 || this.orientation == 2) {
                        linearSystem.b(constraintAnchor.gy, g, b);
                    } else {
                        linearSystem.a(constraintAnchor.gy, g, b);
                    }
                }
            }
            // The barrier's other anchor is joined to the chosen one with c(..., 0, 6). A second c
            // with last argument 5, against the matching anchor of hg, is added only when b is
            // false.
            if (this.orientation == 0) {
                linearSystem.c(this.gX.gy, this.gV.gy, 0, 6);
                if (!b) {
                    linearSystem.c(this.gV.gy, this.hg.gX.gy, 0, 5);
                }
            } else if (this.orientation == 1) {
                linearSystem.c(this.gV.gy, this.gX.gy, 0, 6);
                if (!b) {
                    linearSystem.c(this.gV.gy, this.hg.gV.gy, 0, 5);
                }
            } else if (this.orientation == 2) {
                linearSystem.c(this.gY.gy, this.gW.gy, 0, 6);
                if (!b) {
                    linearSystem.c(this.gW.gy, this.hg.gY.gy, 0, 5);
                }
            } else if (this.orientation == 3) {
                linearSystem.c(this.gW.gy, this.gY.gy, 0, 6);
                if (!b) {
                    linearSystem.c(this.gW.gy, this.hg.gW.gy, 0, 5);
                }
            }
        }
    }
}
