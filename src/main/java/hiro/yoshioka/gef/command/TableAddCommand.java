/*
 * Adds one or more tables to a schema and draws their foreign-key links. execute attaches each
 * table, builds Column objects from its database column values and adds it. It then has
 * createConnection link every cross reference of every schema table. undo removes only the added
 * tables.
 */
package hiro.yoshioka.gef.command;

import hiro.yoshioka.gef.model.Column;
import hiro.yoshioka.gef.model.FkConnectionModel;
import hiro.yoshioka.gef.model.Schema;
import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.sql.resource.xml.DBColumnValue;
import hiro.yoshioka.sql.resource.xml.DBCrossRefferenceValue;
import hiro.yoshioka.sql.resource.xml.STC;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.gef.commands.Command;

public class TableAddCommand extends Command {
	protected Log fLogger = LogFactory.getLog( getClass() );

	private Schema schema;
	private Table[] table;
	private boolean columnsCreated;

	public void execute() {

		for ( int i = 0; i < table.length; i++ ) {
			table[i].setSchema( schema );
			// カラムを追加する
			DBColumnValue[] columns = table[i].getDBColumns();
			// columnsCreated becomes true after the first run, so a redo after undo reuses the
			// columns already built rather than adding a second set.
			for ( int j = 0; !columnsCreated && j < columns.length; j++ ) {
				Column c = new Column( columns[j] );
				table[i].addColumn( c );
			}
			schema.addTable( table[i] );
		}
		columnsCreated = true;
		// 外部キーを結ぶ
		ArrayList<Table> tlist = schema.getTablesList();
		// Every schema table is scanned, not only the new ones, so earlier tables can gain links
		// to the new tables. The containThisFk checks decide whether a repeat scan adds a link
		// again.
		for ( int i = 0; i < tlist.size(); i++ ) {
			DBCrossRefferenceValue[] cross = tlist.get( i ).getCrossRefference();
			for ( int j = 0; j < cross.length; j++ ) {
				createConnection( schema, tlist.get( i ), cross[j] );
			}
		}
	}


	public void createConnection( Schema schema, Table table, DBCrossRefferenceValue cross ) {

		// Only the first entry of the foreign-key list is used to find the referenced table and
		// column by exact name. The labeled break stops at the first match.
		STC fkStc = cross.getFkList().first();
		ArrayList<Table> tl = schema.getTablesList();
		Column fkColumn = null;
		l1: for ( int i = 0; i < tl.size(); i++ ) {
			fLogger
			        .info( String.format(
			                "LOOP [%d] TABLE[%s] CROSS TABLE[%s]",
			                i,
			                tl.get( i ).getName(),
			                fkStc.getTable() ) );
			if ( tl.get( i ).getName().equals( fkStc.getTable() ) ) {
				ArrayList<Column> cl = tl.get( i ).columns;
				for ( int j = 0; j < cl.size(); j++ ) {
					fLogger.info( String.format(
					        "  INLOOP [%d] COLMN[%s] CROSS COLUMN[%s]",
					        j,
					        cl.get( j ).getName(),
					        fkStc.getColumn() ) );
					if ( cl.get( j ).getName().equals( fkStc.getColumn() ) ) {
						fkColumn = cl.get( j );
						break l1;
					}
				}
			}
		}
		if ( fkColumn != null ) {
			FkConnectionModel model = new FkConnectionModel( cross );
			if ( !( fkColumn.containThisFk( model ) ) ) {
				// The link runs from the matched column to table's first column, so table needs at
				// least one column. For example, if A's reference names table B, column ID, then
				// B.ID becomes the source and A's first column the target.
				if ( !( table.getColumns().get( 0 ).containThisFk( model ) ) ) {
					fkColumn.addSourceConnection( model );
					// 元を指定する
					model.setSource( fkColumn );
					table.getColumns().get( 0 ).addTargetConnection( model );
					model.setTarget( table.getColumns().get( 0 ) );
				}
			}
		}
	}

	public void setSchema( Schema workflow ) {

		this.schema = workflow;
	}

	/**
	 * @param table
	 */
	public void setTable( Table table ) {

		this.table = new Table[]{ table };
	}


	/**
	 * @param table
	 */
	public void setTable( Table[] table ) {

		this.table = table;
	}


	public void undo() {

		for ( int i = 0; i < table.length; i++ ) {
			schema.removeTable( table[i] );
		}
	}

}
