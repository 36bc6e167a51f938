/*
 * Text editor for YAML definitions that lets other code rename its tab and replace the whole
 * document.
 */
package hiro.yoshioka.yaml.editors;

import org.eclipse.ui.editors.text.TextEditor;

/**
 * YAMLテスト定義(.yaml)のエディタ。
 */
public class YamlEditor extends TextEditor {

	/**
	 * タブの名前(ファイル名)を設定する
	 */
	@Override
	public void setPartName(String partName) {
		// Widens the protected workbench method to public without changing what it does.
		super.setPartName(partName);
	}

	/**
	 * 内容をYAML文字列で置き換える(保存はしない)
	 */
	public void setYamlText(String text) {
		getDocumentProvider().getDocument(getEditorInput()).set(text);
	}
}
