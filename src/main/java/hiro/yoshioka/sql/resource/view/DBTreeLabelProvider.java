/*
 * Renders tree cells for one of three columns, chosen at construction by matching the column name
 * against DBResourceTreeViewer.HEADER_NAME. The resource column gets names, decorations and icons.
 * The comment column gets commit mode, version or comments. The remarks column gets request
 * counts, data types and object counts. update sends each cell to the matching renderer, which
 * builds a StyledString and copies its text and style ranges into the cell before calling the
 * superclass. A column name matching none of the three headers leaves the text and styles unset by
 * this class.
 */
package hiro.yoshioka.sql.resource.view;

import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.DBConstraint;
import hiro.yoshioka.sql.resource.DBCrossRefference;
import hiro.yoshioka.sql.resource.DBIndexRoot;
import hiro.yoshioka.sql.resource.DBResource;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBSequence;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.IDBTrigger;
import hiro.yoshioka.sql.resource.RecentryUsedResource;
import hiro.yoshioka.sql.resource.evernote.EvernoteTag;
import hiro.yoshioka.sql.resource.notes.NotesDBSchema;
import hiro.yoshioka.util.ImageUtil;
import hiro.yoshioka.util.SQLDataType;
import hiro.yoshioka.util.StringUtil;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;

///
///
///	DBResourceTreeViewerに表示するLabelProvider
/// カラム名によって表示内容を切り替える
///
public class DBTreeLabelProvider extends StyledCellLabelProvider {
	protected transient Log fLogger = LogFactory.getLog( this.getClass() );
	
	/**
	 * True when this provider serves the first header column, which makes update call doResource.
	 */
	boolean isResource;
	
	boolean isCommentOf1;
	boolean isRemarksOf2;

	public DBTreeLabelProvider(String columnName){
		isResource = DBResourceTreeViewer.HEADER_NAME[0].equals(columnName);
		isCommentOf1 = DBResourceTreeViewer.HEADER_NAME[1].equals(columnName);
		isRemarksOf2 = DBResourceTreeViewer.HEADER_NAME[2].equals(columnName);
		// Both stylers take their colors from the JFace color registry by key. They are created
		// once per provider and reused for every cell.
		ERROR_STYLE = StyledString.createColorRegistryStyler("ERROR_COLOR", null);
		HYPERLINK_STYLE = StyledString.createColorRegistryStyler("ACTIVE_HYPERLINK_COLOR", null);
	}
	
    /**
     * Stylers for primary key and not-null columns.
     */
    private StyledString.Styler ERROR_STYLE;
    private StyledString.Styler HYPERLINK_STYLE;
	
	/**
	 * Picks text and icon by the element's runtime type, and the first matching instanceof branch
	 * wins. A resource that satisfies more than one check therefore gets the earlier rendering.
	 * Elements of none of the known types show "Unknown element".
	 */
	private void doResource(ViewerCell cell){
		Object element = cell.getElement();
		StyledString styledString = null;
		if( element instanceof ConnectionProperties ){
			ConnectionProperties prop = (ConnectionProperties)element;
			styledString = new StyledString( prop.getDisplayString() );
			// Local and remote hosts get different stylers, so they are drawn differently. getHost
			// must be non-null here or the call throws.
			if (prop.getHost().startsWith("127.0.0.1") || prop.getHost().startsWith("localhost")) {
				styledString.append(String.format("(%s)", prop.getHost()), StyledString.DECORATIONS_STYLER);
			} else {
				styledString.append(String.format("(%s)", prop.getHost()), StyledString.COUNTER_STYLER);
			}
			
			// The icon shows the current connection state each time the cell is refreshed.
			if( prop.isConnected() ){
				cell.setImage(ImageUtil.getImage("action/32connect.gif"));
			}else{
				cell.setImage(ImageUtil.getImage("action/33disconnect.gif"));
			}
		}else if( element instanceof RecentryUsedResource){
			RecentryUsedResource prop = (RecentryUsedResource)element;
			styledString = new StyledString( prop.getName(), StyledString.COUNTER_STYLER );
		}else if( element instanceof DBResource ){
			DBResource resource = (DBResource)element;
			if( resource instanceof DBRoot ){
				styledString = new StyledString( resource.getName() );
				cell.setImage(ImageUtil.getImage("dbresource/01database.gif"));
			}else if( resource instanceof DBConstraint ){
				styledString = new StyledString( ((DBConstraint)resource).toString() );
				String decoration = resource.getImageString();
				styledString.append( decoration, StyledString.COUNTER_STYLER );
			}else if( resource instanceof IDBColumn ){
				// The cast requires every IDBColumn reaching here to be a DBColumn; any other
				// implementation would throw ClassCastException.
				DBColumn obj = (DBColumn)resource;
				// A column type other than -1 shows the converted type, then the name, then data
				// type and size in the counter style. A type of -1 shows only the name, styled by
				// key and nullability.
				if( -1 != obj.getColumnType() ){
					String t = DBColumn.cnvColumnType( obj.getColumnType() ) + " " + obj.getName() + " ";
					styledString = new StyledString( t );
					String decoration = obj.getDataTypeString() + "(" + obj.getSizeString() + ")";
					styledString.append( decoration, StyledString.COUNTER_STYLER );
				}else{
					String t = obj.getName() + " ";
					// A primary key takes precedence over not-null, so a column that is both gets
					// the error style.
					if( obj.isPkey() ){
						styledString = new StyledString( t, ERROR_STYLE );
					}else if( obj.isNotNull() ){
						StyledString.createColorRegistryStyler("ACTIVE_HYPERLINK_COLOR", null);
						styledString = new StyledString( t, HYPERLINK_STYLE );
					}else
						styledString = new StyledString( t );
				}
				// The icon comes from the data type, separately from the text branch above. Checks
				// run date, string, binary, numeric, then fall back to a generic column icon.
				// getDataType must be non-null.
				SQLDataType dataType = obj.getDataType();
				if( dataType.isDateOrDateTimeOrTime() ){
					cell.setImage( ImageUtil.getImage("dbresource/50date.gif") );
				}else if( dataType.isString() ){
					cell.setImage( ImageUtil.getImage("dbresource/51label.gif") );
				}else if( dataType.isBlob() || dataType.isBinary() ){
					cell.setImage( ImageUtil.getImage("dbresource/52genericregister_obj.gif") );
				}else if( dataType.isNumerics() ){
					cell.setImage( ImageUtil.getImage("dbresource/53number.gif") );
				}else{
					cell.setImage( ImageUtil.getImage("dbresource/54column.gif") );	
				}
			}else if( resource instanceof IDBTable ){
				IDBTable table = (IDBTable)resource;
				
				StringBuilder tableString = new StringBuilder();
				// Invalid objects get a skull sign prefix, as triggers do below.
				if (!table.isValid()) {
					tableString.append("\u2620 ");
				}
				
				// Functions and procedures with a non-empty catalog are qualified, e.g. catalog
				// PKG and name F give "PKG.F". getCatalog must be non-null.
				if ((table.isFunction() || table.isProcudeure()) && table.getCatalog().length() > 0) {
					tableString.append(table.getCatalog()).append(".");
				}
				tableString.append(table.getName());
				styledString = new StyledString( tableString.toString() );
				
				// The first matching kind decides the icon, so a view is checked before a function
				// or table. If no kind matches, no image is set here.
				if( table.isView() ){
					cell.setImage( ImageUtil.getImage("dbresource/04view.gif") );
				}else if( table.isFunction() ){
					cell.setImage( ImageUtil.getImage("dbresource/08function.gif") );
				}else if( table.isTable()){
					cell.setImage( ImageUtil.getImage("dbresource/03table.gif") );
				}else if( table.isFunction() ){
					cell.setImage( ImageUtil.getImage("dbresource/04view.gif") );
				}else if(table.isProcudeure()){
					cell.setImage( ImageUtil.getImage("dbresource/06procedure.gif"));
				}else if(table.isSynonym()){
					cell.setImage( ImageUtil.getImage("dbresource/07synonym.gif"));
				}
			}else if( resource instanceof IDBTrigger){
				IDBTrigger trigger = (IDBTrigger)resource;
				
				if (!trigger.isValid()) {
					styledString = new StyledString("☠ ".concat(trigger.toString()));
				}else{
					styledString = new StyledString( trigger.toString() );
				}
				cell.setImage(ImageUtil.getImage("dbresource/05trigger.gif"));
			}else if( resource instanceof DBCrossRefference ){
				styledString = new StyledString( ((DBCrossRefference)resource).toString() );
				String decoration = resource.getImageString();
				styledString.append( decoration, StyledString.COUNTER_STYLER );
			}else if( resource instanceof DBSchema ){
				IDBSchema schema = (IDBSchema)resource;
				styledString = new StyledString( resource.getName() );

				// A current or default schema gets a bracketed suffix built from
				// getCurrentDefaultString.
				if (schema.isCurrent() || schema.isDefault()) {
					String decoration = String.format(" [%s]", schema.getCurrentDefaultString());
					styledString.append(decoration, StyledString.QUALIFIER_STYLER);
				}

				cell.setImage(ImageUtil.getImage("dbresource/02schema.png"));
			}else if( resource instanceof IDBSequence ){
				styledString = new StyledString( resource.getName() );
				cell.setImage(ImageUtil.getImage("dbresource/80_sequence.gif"));
			}else if( resource instanceof DBIndexRoot ){
				// Shows a fixed label with the child count, e.g. three children give "INDEX(3)".
				styledString = new StyledString( "INDEX" );
				String decoration = "("+ resource.childrenNum() + ")";
				styledString.append( decoration, StyledString.COUNTER_STYLER );
				cell.setImage(ImageUtil.getImage("dbresource/55index.gif"));
			} else if (resource instanceof EvernoteTag) {
				EvernoteTag eTag = (EvernoteTag) resource;
				styledString = new StyledString( eTag.getName() );
				// The tag's note count follows its name, e.g. " (12)" for twelve notes.
				String decoration = String.format(" (%d)", eTag.getNoteCount());
				styledString.append( decoration, StyledString.QUALIFIER_STYLER );
				cell.setImage(ImageUtil.getImage("dbresource/ev_tag.png"));
			} else {
				styledString = new StyledString( resource.getName() );
			}
		}else{
			styledString = new StyledString( "Unknown element" );
		}
		// Text and style ranges come from the same StyledString, so the ranges index into exactly
		// this text. Every branch above assigns styledString before this point.
		cell.setText( styledString.toString() );
		cell.setStyleRanges( styledString.getStyleRanges() );
	}
	
	/**
	 * Fills the comment column. Connections show their commit mode, the root its product version,
	 * columns their comment or an insert-disabled note, and tables their comment. Other resources
	 * get an empty string, and unknown element types show "Unknown type".
	 */
	private void doComment(ViewerCell cell){
		Object element = cell.getElement();
		StyledString styledString = null;
		if( element instanceof ConnectionProperties ){
			ConnectionProperties prop = (ConnectionProperties)element;
			styledString = new StyledString( "commit " );
			String decoration = "(Manual)";
			// The mode reads "(Manual)" unless the connection reports auto-commit.
			if (prop.isAutoCommit())
				decoration = "(Auto)";
			styledString.append(decoration, StyledString.COUNTER_STYLER);
		}else if( element instanceof RecentryUsedResource){
			RecentryUsedResource prop = (RecentryUsedResource)element;
			styledString = new StyledString( "" );
		}else if( element instanceof DBResource ){
			DBResource resource = (DBResource)element;
			if( resource instanceof DBRoot ){
				DBRoot root = (DBRoot)resource;
				styledString = new StyledString( "Ver. " );
				// Reads the DatabaseProductVersion property held by the root, e.g. "Ver. (8.4)".
				String decoration = "(" + root.getPropertyValue("DatabaseProductVersion") + ")";
				styledString.append(decoration, StyledString.COUNTER_STYLER);
			}else if( resource instanceof IDBColumn ){
				DBColumn obj = (DBColumn)resource;
				// The insert-disabled notice replaces the comment entirely for such columns.
				if (obj.isInsertDisabled()) {
					styledString = new StyledString("Insert Disabled");
				} else {
					styledString = new StyledString(StringUtil.nvl(obj.getComment()));
				}
			}else if( resource instanceof IDBTable ){
				IDBTable table = (IDBTable)resource;
				styledString = new StyledString( table.getComment() );
			}else if( resource instanceof IDBSchema ){
				IDBSchema schema = (IDBSchema)resource;
				if (schema instanceof NotesDBSchema) {
					styledString = new StyledString( "" );
				} else {
					styledString = new StyledString( "" );
				}
			}else{
				styledString = new StyledString( "" );
			}
		}else{
			styledString = new StyledString( "Unknown type" );
		}
		cell.setText( styledString.toString() );
		cell.setStyleRanges( styledString.getStyleRanges() );
	}
	
	/**
	 * Fills the remarks column with request counters for connections, a fill ratio for
	 * recent-resource nodes, and type details for columns. Procedure types, schema file paths or
	 * object counts cover the remaining resources.
	 */
	private void doRemarks(ViewerCell cell){
		Object element = cell.getElement();
		StyledString styledString = null;
		if( element instanceof ConnectionProperties ){
			ConnectionProperties prop = (ConnectionProperties)element;
			int requestCount = prop.getRequestCount();
			int endOfRequestCount = prop.getEndOfRequestCount();
			// Zero requests shows the user instead of counters. Equal counts show plainly, e.g.
			// "Req:5 (End:5)". Unequal counts such as 5 and 3 show the end count in the qualifier
			// style so the mismatch is set apart.
			if (requestCount == 0) {
				styledString = new StyledString("user ");
				// getAuthenticate must return non-null here, or the call throws.
				String decoration = "(" + prop.getAuthenticate().getUser() + ")";
				styledString.append(decoration, StyledString.COUNTER_STYLER);
			} else if (requestCount == endOfRequestCount) {
				styledString = new StyledString(String.format("Req:%d (End:%d)", requestCount, endOfRequestCount));
			} else {
				styledString = new StyledString(String.format("Req:%d ", requestCount));
				styledString.append(String.format("(End:%d)", endOfRequestCount), StyledString.QUALIFIER_STYLER);
			}
		}else if( element instanceof RecentryUsedResource){
			RecentryUsedResource prop = (RecentryUsedResource)element;
			// Shows the child count over the stored size, e.g. two children of ten give "2/10".
			styledString = new StyledString(
					String.format("%d/%d", prop.childrenNum(), prop.getSizeOfRecentryUsedResources())
					, StyledString.COUNTER_STYLER
					);
		}else if( element instanceof DBResource ){
			DBResource resource = (DBResource)element;
			if( resource instanceof DBRoot ){
				styledString = new StyledString( "" );
			}else if( resource instanceof IDBColumn ){
				DBColumn obj = (DBColumn)resource;
				// E.g. type VARCHAR and size 20 give "VARCHAR(20)". " [PK]" in the error style or
				// " [NN]" in the hyperlink style follows, and the primary key wins.
				styledString = new StyledString( StringUtil.nvl(obj.getDataTypeString()) );
				String decoration = String.format("(%s)", obj.getSizeString());
				styledString.append( decoration, StyledString.QUALIFIER_STYLER );
				
				if( obj.isPkey() ){
					decoration = String.format(" [PK]");
					styledString.append( new StyledString(decoration,ERROR_STYLE) );
				}else if( obj.isNotNull() ){
					decoration = String.format(" [NN]");
					styledString.append( new StyledString(decoration,HYPERLINK_STYLE) );
				}
			}else if( resource instanceof IDBTable ){
				IDBTable table = (IDBTable)resource;
				// Only functions and procedures show their procedure type text; other tables stay
				// blank.
				if ((table.isFunction()||table.isProcudeure()) ){
					styledString = new StyledString( table.getProcedureType().getTypeString() );
				}else{
					styledString = new StyledString( "" );
				}
			}else if( resource instanceof IDBSchema ){
				IDBSchema schema = (IDBSchema)resource;
				// Notes schemas show their filePath property, and every other schema shows its
				// child count, e.g. "12 Objects".
				if ( schema instanceof NotesDBSchema) {
					Properties p = schema.getProperties();
					styledString = new StyledString(StringUtil.nvl(p.getProperty("filePath")));
				} else {
					styledString = new StyledString( String.format("%d Objects", schema.childrenNum()) );
				}
			}else{
				styledString = new StyledString( "" );
			}
		}else{
			styledString = new StyledString( "Unknown type" );
		}
		cell.setText( styledString.toString() );
		cell.setStyleRanges( styledString.getStyleRanges() );
	}

	@Override
	public void update(ViewerCell cell) {
		// At most one renderer runs, checked in header order. super.update follows on every path,
		// after the text and style ranges are set.
		if (isResource) {
			doResource(cell);
		} else if (isCommentOf1) {
			doComment(cell);
		} else if (isRemarksOf2) {
			doRemarks(cell);
		}
		super.update(cell);
	}
}
