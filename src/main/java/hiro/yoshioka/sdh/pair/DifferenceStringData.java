/*
 * Serializable pair of a cell's difference kind and the cell on the opposite side, which is null
 * when that side has no matching row.
 */
package hiro.yoshioka.sdh.pair;

import hiro.yoshioka.sdh.StringRecordData;
import hiro.yoshioka.sdh.diff.DiffElementType;

import java.io.Serializable;

/**
 * 差分のあるセルに付ける情報。差分の種類と相手側のセル(相手側に行が無い場合は null)を持ちます。
 */
public class DifferenceStringData implements Serializable {

	private static final long serialVersionUID = 1L;

	public DiffElementType fDifferenceKind;

	public StringRecordData fOpposite;

	public DifferenceStringData(DiffElementType kind, StringRecordData opposite) {
		fDifferenceKind = kind;
		fOpposite = opposite;
	}
}
