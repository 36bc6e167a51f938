package hiro.yoshioka.sql.ui.editor;

import org.eclipse.ui.editors.text.FileDocumentProvider;

/**
 * SQLエディタのドキュメントプロバイダ。<br>
 * 入力はワークスペースのsqlフォルダ等のファイル(FileEditorInput)で、文書はファイルの文字コードで読み書きする。
 */
public class SQLDocumentProvider extends FileDocumentProvider {
}
