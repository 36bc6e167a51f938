/*
 * Lists how an observed value is judged against an expected one. Each constant has a localized
 * title and, for plain comparisons, an operator symbol. parse accepts a name, a title or a symbol.
 * The predicate methods group the constants so callers can decide whether to compare numerically,
 * whether to run SQL before the test, and whether to count created, updated or deleted rows.
 */
package hiro.yoshioka.selenium.inspect;

/**
 * 期待値
 */
public enum ExpectionType {

	// 一致
	equals(Messages.ExpectionType_equals , "=" ),
	// マッチ
	match(Messages.ExpectionType_match , null),
	// 含む
	contain(Messages.ExpectionType_contain , null),
	// 等しいか大きい（>=）
	greater_equal(Messages.ExpectionType_greater_equal , ">=" ),
	// 等しいか小さい（<=）
	less_equal(Messages.ExpectionType_less_equal , "<=" ),
	// 大きい（>）
	greater_than(Messages.ExpectionType_greater_than , ">" ),
	// 小さい（<）
	less_than(Messages.ExpectionType_less_than , "<" ),
	// 増加
	increase(Messages.ExpectionType_increase , null ),
	// 減少
	decrease(Messages.ExpectionType_decrease , null ),
	// 変化していない
	same_as_before(Messages.ExpectionType_same_as_before , null ),
	// 修正・削除・作成を判定 指定SQLで行う
	issue_c_or_u_or_d(Messages.ExpectionType_IssueCreateUpdateDelete , null ),
	;

	private String title;
	/**
	 * Null for every constant that has no single operator, so parse cannot reach those through a
	 * symbol.
	 */
	private String comparator;
	
	private ExpectionType(String title
			, String comparator
		) {
		this.title = title;
		this.comparator = comparator;
	}

	public String getTitle()
	{
		return title;
	}

	public String getComparator() {
		return this.comparator;
	}

	public static ExpectionType parse(String text) {
		
		for ( ExpectionType action:values()) {
			if ( action.name().equalsIgnoreCase(text) ) {
				return action;
			}
			
			if ( action.getTitle().equals(text ) ) {
				return action;
			}
			
			// The null guard skips symbol-less constants, so parse(">=") returns greater_equal,
			// while a symbol-less constant is found only by its name or title.
			if ( action.getComparator() != null
					&& action.getComparator().equals(text ) ) {
				return action;
			}
		}
		
		return null;
	}

	/**
	 * 等しいか
	 * @return equals の場合 true
	 */
	public boolean isEquals()
	{
		return ExpectionType.equals.equals(this);
	}
	
	/**
	 * 数値比較型か
	 * @return 数値で比較する型の場合 true
	 */
	public boolean isNumericType() {
		
		boolean result = false;
		// True for exactly the five constants that carry a comparator symbol, equals included;
		// every other constant falls through to false.
		switch (this) {
			case equals:
		    case greater_equal:
		    case less_equal:
		    case greater_than:
		    case less_than:
		    	result = true;
		    	break;
		    	
			case match:
			case contain:
			case increase:
			case decrease:
			case same_as_before:
			case issue_c_or_u_or_d:
		    default:
		    	result = false;
		}
		
		return result;
	}

	/**
	 * 試験前にSQLを実行する必要があるか確認
	 * @return 必要な場合 true
	 */
	public boolean needsBeforeSql() {
		
		boolean result = false;
		// Every constant except match and contain needs a value captured before the test, so those
		// two reach the default branch.
		switch (this) {
			case equals:
		    case greater_equal:
		    case less_equal:
		    case greater_than:
		    case less_than:
			case increase:
			case decrease:
			case same_as_before:
			case issue_c_or_u_or_d:
		    	result = true;
		    	break;
		    	
		    default:
		    	result = false;
		}
		
		return result;
	}

	/**
	 * 問い合わせを必要とするかの確認 ( 変更・登録・削除数を測るかの判断 )
	 * @return 必要な場合 true
	 */
	public boolean needsQuery() {
		
		boolean result = false;
		// Only issue_c_or_u_or_d needs the extra query; every other constant takes the default.
		switch (this) {
			case issue_c_or_u_or_d:
		    	result = true;
		    	break;
		    	
		    default:
		    	result = false;
		}
		
		return result;
	}
}
