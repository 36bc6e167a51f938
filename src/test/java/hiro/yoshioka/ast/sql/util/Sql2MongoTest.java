/*
 * Turns SQL text into MongoDB query parts with WolfMongoParserUtil and checks each part: database
 * and collection from the qualified table, projection, sort and filter as DBObjects. Parts the
 * statement lacks come back null. A native find(...) call is also read as a filter and a
 * projection.
 */
package hiro.yoshioka.ast.sql.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import hiro.yoshioka.ast.sql.mongo.util.WolfMongoParserUtil;

import java.util.regex.Pattern;

import org.junit.Test;

import com.mongodb.DBObject;

/**
 * A SELECT typed on a MongoDB connection becomes a find, as MongoSQL.executePrepareQuery runs it.
 */
public class Sql2MongoTest {

	@Test
	public void selectBecomesFind() {
		// p is an alias of mydb.people; the qualified name splits into database mydb and
		// collection people.
		WolfMongoParserUtil util = new WolfMongoParserUtil(
				"select name, p.age from mydb.people p where p.age >= 20 and age < 65"
						+ " and (name like 'A_c%' or kind in ('x', 'y')) and memo is not null order by age desc, name");
		assertTrue(util.parse());
		assertTrue(util.doQuery());
		assertEquals("people", util.getFirstTable().getName());
		assertEquals("mydb", util.getFirstTable().getParent().getName());
		// The alias prefix is dropped and each listed field maps to 1.
		assertEquals("{ \"name\" : 1 , \"age\" : 1}", util.getReturnFields().toString());
		// DESC maps to -1 and ascending to 1, in order-by order.
		assertEquals("{ \"age\" : -1 , \"name\" : 1}", util.getOrderBy().toString());
		DBObject query = util.getQueryUsesedToSearch();
		// Both bounds on age merge into one object, >= as $gte and < as $lt.
		assertEquals("{ \"$gte\" : 20 , \"$lt\" : 65}", query.get("age").toString());
		assertTrue(((DBObject) query.get("memo")).containsField("$ne"));
		// The parenthesised OR becomes a $or list whose first entry holds the LIKE.
		DBObject name = (DBObject) ((java.util.List) query.get("$or")).get(0);
		// LIKE becomes an anchored regex: literal runs are quoted with \Q..\E, _ becomes . and %
		// becomes .*.
		assertEquals("^\\QA\\E.\\Qc\\E.*$", ((Pattern) name.get("name")).pattern());
		// "Abcde" matches: A, then b for _, then c, then de for %.
		assertTrue(((Pattern) name.get("name")).matcher("Abcde").matches());
	}

	@Test
	public void selectAllWithoutCondition() {
		WolfMongoParserUtil util = new WolfMongoParserUtil("SELECT * FROM mydb.people");
		assertTrue(util.parse());
		assertNull(util.getReturnFields());
		assertNull(util.getQueryUsesedToSearch());
		assertNull(util.getOrderBy());
		// A function call in the WHERE clause makes parse return false.
		assertFalse(new WolfMongoParserUtil("select * from mydb.people where f(a) = 1").parse());
	}

	@Test
	public void nestedQueryAndRepeatedOperator() {
		// The first argument of find is read as the filter and the second as the projection.
		WolfMongoParserUtil util = new WolfMongoParserUtil("mydb.people.find({\"age\" : {\"$gt\" : 20}}, {\"name\" : 1})");
		assertTrue(util.parse());
		assertEquals("{ \"age\" : { \"$gt\" : 20}}", util.getQueryUsesedToSearch().toString());
		assertEquals("{ \"name\" : 1}", util.getReturnFields().toString());
		util = new WolfMongoParserUtil("select * from mydb.people where kind <> 'x' and kind <> 'y'");
		assertTrue(util.parse());
		// Two <> conditions on the same field are expected as a $and list of two entries.
		assertEquals(2, ((java.util.List) util.getQueryUsesedToSearch().get("$and")).size());
	}
}
