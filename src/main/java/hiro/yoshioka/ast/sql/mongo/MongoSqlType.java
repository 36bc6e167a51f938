/*
 * Lists the Mongo operation kinds; parse matches a name ignoring case, else returns Unkown.
 */
package hiro.yoshioka.ast.sql.mongo;

public enum MongoSqlType {
	Find,
	Insert,
	Update,
	Delete,
	Unkown;

	public static MongoSqlType parse(String name){
		for(MongoSqlType type:MongoSqlType.values()){
			// For example, "find" or "FIND" both yield Find.
			if(type.name().equalsIgnoreCase(name)){
				return type;
			}
		}
		return Unkown;
	}
}
