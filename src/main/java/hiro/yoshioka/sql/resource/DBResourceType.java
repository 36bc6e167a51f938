/*
 * Resource kinds; COMPARE_SUPPORT_SET is an unmodifiable four-kind subset that callers cannot
 * change.
 */
package hiro.yoshioka.sql.resource;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * 作成・比較・絞り込みの対象となるDBリソースの種別
 */
public enum DBResourceType {
	DATABASE, SCHEMA, LOGIN_ROLE, TABLE, VIEW, SYNONYM, FUNCTION, SEQUENCE;

	/** 構造比較(DDL)に対応している種別 */
	public static final Set<DBResourceType> COMPARE_SUPPORT_SET = Collections.unmodifiableSet(EnumSet.of(TABLE,
			VIEW, FUNCTION, SEQUENCE));
}
