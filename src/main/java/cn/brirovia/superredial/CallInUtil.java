/*
 * One static slot holds the listener that TeleListener reaches; callin does nothing while the slot
 * is empty.
 */
package cn.brirovia.superredial;

/**
 * 设计回调类
 */
public class CallInUtil {

	public static CallInListen cil;

	public static void setCallInListen(CallInListen cil) {
		CallInUtil.cil = cil;
	}

	public static void release() {
		CallInUtil.cil = null;
	}

	public static void callin(int state) {
		if (cil != null) {
			cil.callin(state);
		}
	}

}
