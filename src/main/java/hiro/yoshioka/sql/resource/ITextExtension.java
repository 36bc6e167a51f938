package hiro.yoshioka.sql.resource;

/**
 * Resource that carries a text (e.g. TRIGGER, SEQUENCE).
 */
public interface ITextExtension
{
    /**
     * Reports whether text is present, so callers can check before using getText.
     */
    boolean hasText();

    String getText();

    void setText(String text);
}
