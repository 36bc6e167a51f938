/*
 * Single callback, pressEnter, for reacting to an Enter key press.
 */
package hiro.yoshioka.ui.util;

/**
 * 
 *         Enterボタンを押すと発火するメソッドのインタフェースです。
 */
public interface IPressEnterListener {

	void pressEnter();

}
