/*
 * Keeps at most one pending ad click in a static field shared by the whole process: each tap
 * replaces the previous record, and destoryCVR or onDestroy drops it.
 */
package cn.brirovia.ad.manager;

import cn.brirovia.ad.content.CVRAction;

/**
 * 保存广告点击记录，供CVRReceiver上报安装
 */
public class AdManager {
	private static CVRAction cvrAction;

	public static CVRAction getCVRAction() {
		return cvrAction;
	}

	public static void setCVRAction(CVRAction action) {
		cvrAction = action;
	}

	public static void destoryCVR() {
		cvrAction = null;
	}

	/**
	 * 程序真正退出时释放广告库持有的内容
	 */
	public static void onDestroy() {
		destoryCVR();
	}
}
