package cn.brirovia.ad;

/**
 * 桥梁类通知广告位的事件，与MenueAdLayoutListener相同
 */
interface MenueAdBridgeListener extends MenueAdLayoutListener {
}
