/*
 * A static block fills one slot per listed ZhaiRequest.ZTYPE ordinal with a number from 1 to 8, in
 * the order BLIST through RECOMMENDLIST. The array has one slot per constant, and any constant not
 * assigned reads 0. A switch indexed by ordinal() through this table keeps fixed case labels even
 * if the enum's declaration order changes.
 */
package unnamed;

import org.fennorel.atomic.ZhaiRequest;

// Maps ZhaiRequest.ZTYPE ordinals to switch case indexes
public final class ZTypeOrdinals {
    public static final int[] $SwitchMap$org$emc$atomic$ZhaiRequest$ZTYPE = new int[ZhaiRequest.ZTYPE.values().length];

    static {
        $SwitchMap$org$emc$atomic$ZhaiRequest$ZTYPE[ZhaiRequest.ZTYPE.BLIST.ordinal()] = 1;
        $SwitchMap$org$emc$atomic$ZhaiRequest$ZTYPE[ZhaiRequest.ZTYPE.CHAPTERS.ordinal()] = 2;
        $SwitchMap$org$emc$atomic$ZhaiRequest$ZTYPE[ZhaiRequest.ZTYPE.DETAIL.ordinal()] = 3;
        $SwitchMap$org$emc$atomic$ZhaiRequest$ZTYPE[ZhaiRequest.ZTYPE.SOURCE.ordinal()] = 4;
        $SwitchMap$org$emc$atomic$ZhaiRequest$ZTYPE[ZhaiRequest.ZTYPE.RULES.ordinal()] = 5;
        $SwitchMap$org$emc$atomic$ZhaiRequest$ZTYPE[ZhaiRequest.ZTYPE.SEARCH.ordinal()] = 6;
        $SwitchMap$org$emc$atomic$ZhaiRequest$ZTYPE[ZhaiRequest.ZTYPE.NEWLIST.ordinal()] = 7;
        $SwitchMap$org$emc$atomic$ZhaiRequest$ZTYPE[ZhaiRequest.ZTYPE.RECOMMENDLIST.ordinal()] = 8;
    }
}
