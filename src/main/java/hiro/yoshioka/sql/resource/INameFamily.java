/*
 * Gives any named element a comment, an optional alias, a parent element and a Properties bag,
 * each readable and settable.
 */
package hiro.yoshioka.sql.resource;

import java.util.Properties;

/**
 * Element with a name, comment, alias, parent and properties.
 */
public interface INameFamily
{
    public String getName();

    public String getComment();

    public String getAlias();

    public void setAlias(String alias);

    public boolean hasAlias();

    public void clearAlias();

    public INameFamily getParent();

    public void setParent(INameFamily parent);

    Properties getProperties();

    void setProperties(Properties properties);
}
