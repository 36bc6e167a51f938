/*
 * A trigger resource that also carries a text.
 */
package hiro.yoshioka.sql.resource;

public interface IDBTrigger extends IDBResource, ITextExtension
{
}
