/*
 * Lets the schema diagram accept tables dropped from the palette. A create request carrying a
 * Table array becomes a TableAddCommand for the host diagram's schema, while drags of existing
 * models produce no command.
 */
package hiro.yoshioka.gef.policy;

import hiro.yoshioka.gef.command.TableAddCommand;
import hiro.yoshioka.gef.model.Schema;
import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.gef.part.SchemaDiagramPart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ContainerEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.GroupRequest;

public class SchemaContainerEditPolicy extends ContainerEditPolicy {

	/**
	 * パレットでコンポーネントが選択されておらず、モデルからモデルをドラッグ＆ドロップするときに呼び出される。
	 * no-operation implementation returns null.
	 * 
	 * @param request
	 *            the Drop
	 */
	protected Command getAddCommand(GroupRequest request) {
		return null;
	}

	/**
	 * パレットでコンポーネントが選択され、キャンバスにドロップすると呼び出される。 REQ_CREATE
	 */
	protected Command getCreateCommand(CreateRequest request) {
		Object newObject = request.getNewObject();

		// Any other created object, including a single Table that is not in an array, gets no
		// command, so the diagram does not handle that creation.
		if (!(newObject instanceof Table[])) {
			return null;
		}

		SchemaDiagramPart schemaPart = (SchemaDiagramPart) getHost();
		Schema schema = schemaPart.getSchema();

		Table[] tables = (Table[]) newObject;
		// All dropped tables go into one command rather than one command per table.
		TableAddCommand tableAddCommand = new TableAddCommand();
		tableAddCommand.setSchema(schema);
		tableAddCommand.setTable(tables);

		return tableAddCommand;
	}

	/**
	 * TargetEditPartを返すためのメソッド。
	 * 
	 * REQ_CREATE、REQ_ADD、REQ_MOVEの場合はホストを返す。
	 * 
	 */
	public EditPart getTargetEditPart(Request request) {

		// Create, add and move requests always target the diagram itself; other request types fall
		// back to the default choice of ContainerEditPolicy.
		if (REQ_CREATE.equals(request.getType())) {
			return getHost();
		} else if (REQ_ADD.equals(request.getType())) {
			return getHost();
		} else if (REQ_MOVE.equals(request.getType())) {
			return getHost();
		}

		return super.getTargetEditPart(request);
	}

}
