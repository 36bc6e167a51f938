/*
 * Gathers the input values and output registrations for one stored-procedure call, each tagged
 * with a bind position. The getters return arrays built from the two lists in the order the calls
 * were made. getOutPutValues reads each OutPutParameter's result, so it reflects whatever was
 * stored in those objects after execution.
 */
package hiro.yoshioka.sql.engine;

import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.OutPutParameter;
import hiro.yoshioka.sql.params.Parameter;
import hiro.yoshioka.util.SQLDataType;

import java.util.ArrayList;
import java.util.List;

/**
 * ストアドプロシジャ・ファンクションを呼び出す要求({call ...})。
 * <p>
 * 入力はバインド位置と値、出力はバインド位置と型を登録し、実行後に出力の値が文字列で入る。
 */
public class CallRequest extends TransactionRequest {

	/**
	 * Kept in the order addParameter was called, not sorted by bind position.
	 */
	private final List<Parameter> inputList = new ArrayList<Parameter>();

	/**
	 * Holds the same OutPutParameter objects that getOutPutParameters hands out, so results set on
	 * them are seen by getOutPutValues.
	 */
	private final List<OutPutParameter> outputList = new ArrayList<OutPutParameter>();

	public CallRequest(String sql_statement, ConnectionProperties properties) {
		super(SQLOperationType.PREPARED_CALL, properties, sql_statement);
	}

	/**
	 * 入力の値を加える。
	 *
	 * @param index バインド位置(1から)
	 */
	public void addParameter(int index, BindObject value) {
		inputList.add(new Parameter(index, value));
	}

	/**
	 * 出力(OUT, INOUT, 戻り値)を加える。
	 *
	 * @param index バインド位置(1から)
	 * @param columnType DatabaseMetaData.procedureColumnXXX
	 */
	public void addOutPutParameter(String name, int index, SQLDataType datatype, short columnType) {
		outputList.add(new OutPutParameter(name, index, datatype, columnType));
	}

	public Parameter[] getInputParameters() {
		// A new array each call, but its elements are the list's own objects.
		return inputList.toArray(new Parameter[inputList.size()]);
	}

	public OutPutParameter[] getOutPutParameters() {
		return outputList.toArray(new OutPutParameter[outputList.size()]);
	}

	/**
	 * 実行後の出力の値。登録した順。
	 */
	public String[] getOutPutValues() {
		// Index i matches the i-th addOutPutParameter call; with no outputs this is an empty
		// array.
		String[] ret = new String[outputList.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = outputList.get(i).getResult();
		}
		return ret;
	}
}
