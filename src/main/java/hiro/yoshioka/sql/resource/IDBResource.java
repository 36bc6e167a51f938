package hiro.yoshioka.sql.resource;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * Resource on Database.
 *
 *<br>Table,Column,View
 *<br>Constraint,Trigger,
 *<br>etc
 */
public interface IDBResource extends INameFamily
{
    /**
     * Shared empty array, to be returned instead of null.
     */
    static public IDBResource[] EMPTY_DBRESOURCE_ARRAY = new IDBResource[0];

    void setName(String name);

    /**
     * Get Database with this Resource belong to.
     */
    DBRoot getRoot();


    /**
     * 存在確認不要のリソースを(メモリ節約のため)削除
     */
    void slimUp();

    /**
     * UIX上のリソースをわかりやすく名称の後にコメントを付与して表示するための名前を取得
     */
    String getNameWithComment();

    /**
     * get Name With Comment
     * @param charset
     * @param reduceLength
     * @return get Name With Comment
     */
    String getNameWithComment(Charset charset, int reduceLength);

    /**
     * get name with "as" and comment.
     * @return get name with "as" and comment.
     */
    String getNameWithAsComment();

    /**
     * get name with owner( parent ) name and place holder.
     * @return get name with owner( parent ) name and place holder.
     */
    String getNameWithParentName();

    /**
     * get name with "as" and comment which byteLength is less than maxByteLength.
     * @return get name with "as" and comment which byteLength is less than maxByteLength.
     */
    String getNameWithAsComment(Charset charset, int maxByteLength);

    /**
     * <br>モデル上リソースを一意に識別をするためのキーを取得
     * <br>モデル管理時のキー
     */
    String getUName();

    /**
     * Prefix test on the name, used to build completion candidate lists.
     */
    boolean startsNameWith(String name);

    /**
     * Lists the child resources whose names start with the given text.
     */
    List<IDBResource> startsWithResourceLists(String tableNameString);

    boolean startsCommentWith(String comment);

    //
    // プロパティを追加
    //
    void setPropertyValue(String key, String value);

    String getPropertyValue(String key);

    /**
     * <br>DBにこのリソースがまだ存在しているかの確認。
     */
    boolean isValid();

    void setValid(boolean valid);

    Object getImage();

    String getUComment();

    String getImageString();

    void setComment(String comment);

    /**
     * @return DBResource[]
     */
    IDBResource[] listArrayResources();

    /* update operation */
    void setResources(Map<String, IDBResource> resources);

    /**
     * Looks up a child by the key it was stored under.
     */
    IDBResource getResource(String identifyingKey);

    IDBResource getResource(String identifyingKey, boolean considerAlias);

    /**
     * Stores a child under resourceKey; an existing entry with the same key is replaced.
     */
    void putResource(String resourceKey, IDBResource resource);

    IDBResource getParent();

    /**
     * サブリソースを含めたすべてのノード数を返却
     */
    int childrenNum();

    /**
     * True if this resource or one below it contains the pattern.
     */
    boolean contain(String pattern);

    /**
     * Copies state from an earlier instance of the same resource, such as when the model is
     * reloaded.
     */
    void setValueFromOld(IDBResource old);
}
