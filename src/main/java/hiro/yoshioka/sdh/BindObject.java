/*
 * Holds a value to bind together with its SQL data type and tests whether another value matches
 * it. Numbers are compared by value, dates by instant, and anything else by string form.
 */
package hiro.yoshioka.sdh;

import hiro.yoshioka.util.SQLDataType;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * バインドする値とその型
 */
public class BindObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/** バインドする値(文字列、日付、数値など) */
	public Object target;

	public SQLDataType type;

	public BindObject(Object target, SQLDataType type) {
		this.target = target;
		// A null type becomes UNKNOWN, so accept can call type.isNumerics without a null check.
		this.type = type == null ? SQLDataType.UNKNOWN : type;
	}

	/**
	 * value がこのバインド値と等しいか。数値同士は数値として、日付同士は時刻として比較し、それ以外は
	 * 文字列表現で比較します。
	 */
	public boolean accept(Object value) {
		if (target == null || value == null) {
			// Two nulls match; a null on only one side never matches.
			return target == value;
		}
		if (value instanceof java.util.Date && target instanceof java.util.Date) {
			return ((java.util.Date) value).getTime() == ((java.util.Date) target).getTime();
		}
		if (value instanceof Number || type.isNumerics()) {
			try {
				// compareTo ignores scale, so "1.0" matches 1. Text that is not a number falls
				// through to the string comparison below.
				return new BigDecimal(value.toString().trim()).compareTo(new BigDecimal(target.toString().trim())) == 0;
			} catch (NumberFormatException e) {
				// 文字列で比較する
			}
		}
		return value.toString().equals(target.toString());
	}

	@Override
	public String toString() {
		return String.valueOf(target);
	}
}
