package com.sz.fspmobile;

/**
 * Implementations reset their current state when dispose is called.
 */
public interface Disposable {
	/**
	 * 객체의 현재 상태를 초기화 하는 기능
	 */
	public void dispose();
}
