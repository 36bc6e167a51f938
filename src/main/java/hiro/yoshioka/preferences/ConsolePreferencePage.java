/*
 * Lets the user set foreground and background colors for each java.util.logging level shown in the
 * console. createContents builds seven rows, SEVERE down to FINEST, each holding colors read from
 * the preference store, and shows them in a three-column table whose color columns are edited
 * through color cell editors. The cell modifier writes edits into the row objects and the label
 * provider paints each row in its own colors. Nothing is stored until performApply writes every
 * row back and calls Application.resetLogColor; performOk runs that same apply. performDefaults
 * and performApply both match rows to preference keys by position.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.wolfdbmanager.Activator;
import hiro.yoshioka.wolfdbmanager.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColorCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * コンソールのログレベル別表示色設定クラス。
 * 
 */
public class ConsolePreferencePage extends PreferencePage implements IExcelConst, IWorkbenchPreferencePage {
	/**
	 * Caches Color objects keyed by the RGB's text, so the label provider reuses one Color per
	 * distinct value across paints.
	 */
	ColorRegistry registry = new ColorRegistry();

	/**
	 * Rows in level order SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST; row i is paired with
	 * entry i of the foreground and background key arrays.
	 */
	List<MyItem> myItemList;

	TableViewer viewer;

	public ConsolePreferencePage() {
		this.setTitle(Messages.ConsolePreferencePage_Title);
		this.setMessage(Messages.ConsolePreferencePage_Title);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	/**
	 * PreferencePageのコンテントの生成処理。
	 * 
	 * @param parent
	 *            親Composite
	 * 
	 * @return 生成されたComposite
	 */
	protected Control createContents(Composite parent) {
		try {
			FormToolkit toolkit = new FormToolkit(parent.getDisplay());
			ScrolledForm root = toolkit.createScrolledForm(parent);
			root.setText(Messages.ConsolePreferencePage_FgBg);

			Composite bodyComposite = root.getBody();
			bodyComposite.setLayout(new GridLayout());

			Section section = toolkit.createSection(bodyComposite, Section.TITLE_BAR
					| Section.DESCRIPTION | Section.EXPANDED);

			// セクション説明文の設定
			section.setDescription(Messages.ConsolePreferencePage_RestartMessage);

			// セクションタイトルの設定
			section.setText(Messages.ConsolePreferencePage_Style);

			// セクション内のコンポジット
			Composite inner = toolkit.createComposite(section);
			inner.setLayout(new GridLayout(3, false));

			viewer = new TableViewer(inner, SWT.FULL_SELECTION);
			Table table = viewer.getTable();
			table.setLinesVisible(true);
			table.setHeaderVisible(true);

			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(Messages.ConsolePreferencePage_Level);
			column.setWidth(120);
			column = new TableColumn(table, SWT.NONE);
			column.setText(Messages.ConsolePreferencePage_Fg);
			column.setWidth(120);
			column = new TableColumn(table, SWT.NONE);
			column.setText(Messages.ConsolePreferencePage_Bg);
			column.setWidth(120);

			// Column properties are the column indexes as text; MyCellModifier tests these strings
			// to decide which field a cell edit touches.
			String[] properties = new String[] { "0", "1", "2" };
			viewer.setColumnProperties(properties);

			// Editors by column: the level name gets a text editor, which canModify keeps from
			// opening, and both color columns get color editors whose values are RGB.
			CellEditor[] editors = new CellEditor[] { new TextCellEditor(table),
					new ColorCellEditor(table), new ColorCellEditor(table) };
			viewer.setCellEditors(editors);

			viewer.setCellModifier(new MyCellModifier(viewer));
			viewer.setContentProvider(new ArrayContentProvider());
			viewer.setLabelProvider(new MyLabelProvider());

			{
				// The literal keys read below must be the same keys, in the same order, as the
				// entries of VIEW_CONSOLE_LEVEL_FG_ARRAY and VIEW_CONSOLE_LEVEL_BG_ARRAY, because
				// apply and defaults address the rows only by index.
				MyItem item = null;
				myItemList = new ArrayList<MyItem>();

				item = new MyItem();
				item.level = Level.SEVERE.getName();
				item.colorFg = PreferenceUtil.getRGB("VIEW_CONSOLE_LEVEL_SEVER_FG_COLOR");
				item.colorBg = PreferenceUtil.getRGB("VIEW_CONSOLE_LEVEL_SEVER_BG_COLOR");
				myItemList.add(item);

				item = new MyItem();
				item.level = Level.WARNING.getName();
				item.colorFg = PreferenceUtil.getRGB("VIEW_CONSOLE_LEVEL_WARNING_FG_COLOR");
				item.colorBg = PreferenceUtil.getRGB("VIEW_CONSOLE_LEVEL_WARNING_BG_COLOR");
				myItemList.add(item);

				item = new MyItem();
				item.level = Level.INFO.getName();
				item.colorFg = PreferenceUtil.getRGB("VIEW_CONSOLE_LEVEL_INFO_FG_COLOR");
				item.colorBg = PreferenceUtil.getRGB("VIEW_CONSOLE_LEVEL_INFO_BG_COLOR");
				myItemList.add(item);

				item = new MyItem();
				item.level = Level.CONFIG.getName();
				item.colorFg = PreferenceUtil.getRGB("VIEW_CONSOLE_LEVEL_CONFIG_FG_COLOR");
				item.colorBg = PreferenceUtil.getRGB("VIEW_CONSOLE_LEVEL_CONFIG_BG_COLOR");
				myItemList.add(item);

				item = new MyItem();
				item.level = Level.FINE.getName();
				item.colorFg = PreferenceUtil.getRGB("VIEW_CONSOLE_LEVEL_FINE_FG_COLOR");
				item.colorBg = PreferenceUtil.getRGB("VIEW_CONSOLE_LEVEL_FINE_BG_COLOR");
				myItemList.add(item);

				item = new MyItem();
				item.level = Level.FINER.getName();
				item.colorFg = PreferenceUtil.getRGB("VIEW_CONSOLE_LEVEL_FINER_FG_COLOR");
				item.colorBg = PreferenceUtil.getRGB("VIEW_CONSOLE_LEVEL_FINER_BG_COLOR");
				myItemList.add(item);

				item = new MyItem();
				item.level = Level.FINEST.getName();
				item.colorFg = PreferenceUtil.getRGB("VIEW_CONSOLE_LEVEL_FINEST_FG_COLOR");
				item.colorBg = PreferenceUtil.getRGB("VIEW_CONSOLE_LEVEL_FINEST_BG_COLOR");
				myItemList.add(item);

			}

			// ArrayContentProvider shows the list elements themselves, so the table rows and
			// myItemList share the same MyItem objects that edits change.
			viewer.setInput(myItemList);

			section.setClient(inner);
			section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			return root;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * デフォルト指定された時の処理。
	 */
	protected void performDefaults() {
		// Replaces each row's colors with values read through getRGB with true as the second
		// argument, then refreshes the table; the store is written only if apply or OK follows.
		// The key arrays may have no more entries than the seven rows, or get throws
		// IndexOutOfBoundsException.
		String[] levels = PreferenceConstants.VIEW_CONSOLE_LEVEL_FG_ARRAY;
		for (int i = 0; i < levels.length; i++) {
			myItemList.get(i).colorFg = PreferenceUtil.getRGB(levels[i], true);
			myItemList.get(i).colorBg = PreferenceUtil.getRGB(PreferenceConstants.VIEW_CONSOLE_LEVEL_BG_ARRAY[i], true);
		}
		viewer.refresh();
	}

	/**
	 * 適用ボタン押下時の処理。
	 */
	protected void performApply() {
		// Writes each row's two colors back under the keys at the same index, then calls
		// Application.resetLogColor.
		String[] levels = PreferenceConstants.VIEW_CONSOLE_LEVEL_FG_ARRAY;
		for (int i = 0; i < levels.length; i++) {
			MyItem item = myItemList.get(i);
			PreferenceUtil.setRGBString(levels[i], item.colorFg);
			PreferenceUtil.setRGBString(PreferenceConstants.VIEW_CONSOLE_LEVEL_BG_ARRAY[i], item.colorBg);
		}
		Application.resetLogColor();
	}

	/**
	 * OKボタン押下時の処理。
	 * 
	 * @return 常にtrue
	 */
	public boolean performOk() {
		// Applyの処理を呼び出す。
		performApply();
		return true;
	}

	/**
	 * 初期処理。
	 * 
	 * @param workbench
	 *            WorkbenchのIFインスタンス
	 */
	public void init(IWorkbench workbench) {
	}

	// ラベル用プロバイダ
	class MyLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {
		/**
		 * 表示するイメージのラベルを返す。
		 * 
		 * @param element
		 *            メモリバックなデータ
		 * @param columnIndex
		 *            カラムインデック値
		 * 
		 * @return 該当データのイメージ
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * 表示するテキストラベルを返す。
		 * 
		 * @param element
		 *            メモリバックなデータ
		 * @param columnIndex
		 *            カラムインデック値
		 * 
		 * @return 該当データのテキスト
		 */
		public String getColumnText(Object element, int columnIndex) {
			// The color columns show the RGB's toString text; any other column index gives an
			// empty string.
			MyItem item = (MyItem) element;
			switch (columnIndex) {
			case 0:
				return item.level;
			case 1:
				return item.colorFg.toString();
			case 2:
				return item.colorBg.toString();
			}
			return "";
		}

		public Color getBackground(Object element, int columnIndex) {
			MyItem item = (MyItem) element;
			// Registers the row's background under its text key on every call so the get below
			// finds it; the level and background columns are painted with it, while the foreground
			// column keeps the table's default background.
			registry.put(item.colorBg.toString(), item.colorBg);
			if (columnIndex == 0 || columnIndex == 2) {
				return registry.get(item.colorBg.toString());
			}
			return null;
		}

		public Color getForeground(Object element, int columnIndex) {
			MyItem item = (MyItem) element;
			// Same pattern for the foreground: the level column previews both colors together, the
			// foreground column shows only this one.
			registry.put(item.colorFg.toString(), item.colorFg);
			if (columnIndex == 0 || columnIndex == 1) {
				return registry.get(item.colorFg.toString());
			}
			return null;
		}

	}

	class MyCellModifier implements ICellModifier {

		private TableViewer viewer;

		public MyCellModifier(TableViewer viewer) {

			this.viewer = viewer;
		}

		public boolean canModify(Object element, String property) {
			// The level column is read-only; both color columns are editable.
			if("0".equals(property))
				return false;
			return true;
		}

		public Object getValue(Object element, String property) {
			MyItem item = (MyItem) element;
			if ("1".equals(property))
				return item.colorFg;
			else if ("2".equals(property))
				return item.colorBg;
			// Returns null for the level column, on which canModify never lets an editor open.
			return null;
		}

		public void modify(Object element, String property, Object value) {
			// The viewer may pass the TableItem rather than the row, so the row is taken from the
			// item's data before the cast.
			if (element instanceof Item)
				element = ((Item) element).getData();
			
			MyItem item = (MyItem) element;
			if ("1".equals(property)) {
				// The value is cast straight to RGB, the type ColorCellEditor produces for these
				// columns.
				item.colorFg = (RGB)value;
			} else if ("2".equals(property)) {
				item.colorBg = (RGB)value;				
			}
			// Null properties make the viewer refresh the whole row, so the text and both colors
			// redraw after an edit.
			viewer.update(element, null);
		}
	}

	/**
	 * One table row: level holds the level's name and the two RGB values are the colors being
	 * edited.
	 */
	class MyItem {
		String level = "";

		RGB colorBg;

		RGB colorFg;
	}
}
