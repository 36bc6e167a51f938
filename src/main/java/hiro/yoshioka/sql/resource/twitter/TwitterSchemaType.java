/*
 * Enumerates the Twitter schema kinds, each carrying a display name that may differ from its
 * identifier, as "Local Trends" does.
 */
package hiro.yoshioka.sql.resource.twitter;

/**
 * TwitterSchemaType
 * Twitterのスキーマ種別
 *
 */
public enum TwitterSchemaType {
	Account("Account")
	,Timeline("Timeline")
	,LocalTrends("Local Trends")
	,DirectMessage("DirectMessage")
	,User("User")
	,Followers("Followers")
	;
	
	private String schemaName;
	TwitterSchemaType(String schemaName){
		this.schemaName = schemaName;
	}
	public String getSchemaName(){
		return schemaName;
	}
}
