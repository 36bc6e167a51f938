/*
 * Names the node kinds of a Mongo statement tree; parse matches a name to a constant ignoring case
 * and otherwise falls back to Unkown.
 */
package hiro.yoshioka.ast.sql.mongo;

public enum MongoAstNodeType {
	Root,
	Schema,
	Table,
	Upsert,
	Multi,
	InsertObject,
	UpdateObject,
	RemoveMustMatch,
	QueryUsedToSearch,
	ReturnFields,
	OrderBy,
	Unkown;

	public static MongoAstNodeType parse(String name){
		for(MongoAstNodeType type:MongoAstNodeType.values()){
			if(type.name().equalsIgnoreCase(name)){
				return type;
			}
		}
		// A null name also ends here, since equalsIgnoreCase returns false for null.
		return Unkown;
	}
}
