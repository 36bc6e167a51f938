/*
 * A sequence resource with text, carrying min, max, increment, start, cache size and cycle flag as
 * getter/setter pairs.
 */
package hiro.yoshioka.sql.resource;

public interface IDBSequence extends IDBResource, ITextExtension
{
    static public IDBSequence[] EMPTY_ARRAY = new IDBSequence[0];

    int getMin();

    void setMin(int min);

    int getMax();

    void setMax(int max);

    int getIncrement();

    void setIncrement(int increment);

    int getStart();

    void setStart(int start);

    int getCashe();

    void setCashe(int cashe);

    boolean isCycle();

    void setCycle(boolean cycle);
}
