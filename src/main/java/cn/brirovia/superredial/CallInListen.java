/*
 * Receives a TelephonyManager call state relayed through CallInUtil.
 */
package cn.brirovia.superredial;

/**
 * 回调接口
 */
public interface CallInListen {
	public abstract void callin(int state);

}
