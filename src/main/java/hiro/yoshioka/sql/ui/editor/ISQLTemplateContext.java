package hiro.yoshioka.sql.ui.editor;

/**
 * SQLテンプレートのコンテキストタイプ。<br>
 * 補完(SQLCompletionProcessorUsingAST)とテンプレートの設定画面(SQLTemplatePreferencePage)で共有する。
 */
public interface ISQLTemplateContext {

	/** テンプレートのコンテキストタイプID */
	String[] TEMPLATE_CONTEXT_TYPES = { "ANYTHING" };
}
