/*
 * Enumerates VIP plans; renaming a constant changes its name() id.
 */
package com.fenbetec.reader.widget.page;

/**
 * VIP 方案: 月, 季, 年; name() 即订单和商品 id
 */
public enum VipType {
    mvip, qvip, yvip
}
