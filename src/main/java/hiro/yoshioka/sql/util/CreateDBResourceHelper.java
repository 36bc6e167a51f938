/*
 * Builds the list of creation properties offered for a new database resource, keyed by database
 * type and resource type. Each entry is a TypedProperty that pairs a TypedEnum with a default
 * value and a required flag. TypedEnum gives each property a display title and a value class, and
 * its parse method maps a stored key back to a constant. Callers read the list in order and use
 * the enum's type checks to decide how to treat each value.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.resource.DBResourceType;

import java.util.ArrayList;
import java.util.List;

public class CreateDBResourceHelper {

    /**
     * Builds a new list on every call, in the order the properties are added here, so callers may
     * change it freely. A null default means the property has no preset value.
     */
    public static List<TypedProperty> getCreateProperties(DatabaseType db_type, DBResourceType db_resource_type) {
        List<TypedProperty> retList = new ArrayList<>();
        // Only POSTGRES with DATABASE or LOGIN_ROLE and ORACLE with SCHEMA yield properties; every
        // other combination returns an empty, non-null list.
        switch (db_type) {
            case POSTGRES:
                switch (db_resource_type) {
                    case DATABASE:
                        retList.add(new TypedProperty(TypedEnum.Owner, null, false));
                        retList.add(new TypedProperty(TypedEnum.MaxConnection, null, false));
                        // Encoding is the only required property for a POSTGRES database, and it
                        // comes preset to "UTF8".
                        retList.add(new TypedProperty(TypedEnum.Encoding, "UTF8", true));
                        break;
                    case LOGIN_ROLE:
                        retList.add(new TypedProperty(TypedEnum.Password, null, false));
                        retList.add(new TypedProperty(TypedEnum.MaxConnection, null, false));
                        // These privilege flags start as Boolean false and are optional, so a role
                        // gets none of these privileges unless the caller changes them.
                        retList.add(new TypedProperty(TypedEnum.SuperUser, false, false));
                        retList.add(new TypedProperty(TypedEnum.CreateDb, false, false));
                        retList.add(new TypedProperty(TypedEnum.CreateRole, false, false));
                        retList.add(new TypedProperty(TypedEnum.CanInitiateStreamingReplicationAndBackups, false, false));
                        break;
                }
                break;
            case ORACLE:
                // A schema is a user, made with this password.
                if (db_resource_type == DBResourceType.SCHEMA) {
                    retList.add(new TypedProperty(TypedEnum.Password, null, true));
                }
                break;
        }

        return retList;
    }

    /**
     * The class stored with each constant drives isStringClazz, isIntegerClazz and isBooleanClazz.
     * Only MaxConnection is numeric, and the last four constants are flags.
     */
    public enum TypedEnum {
        Encoding("エンコード", String.class),
        Owner("オーナー", String.class),
        Password("パスワード", String.class),
        MaxConnection("接続制限数", Integer.class),
        SuperUser("スーパーユーザ", Boolean.class),
        CreateDb("Can create databases", Boolean.class),
        CreateRole("ロール作成権限", Boolean.class),
        CanInitiateStreamingReplicationAndBackups("Can initiate streaming replication and backups", Boolean.class)
        ;

        private String title;
        private Class clazz;

        TypedEnum(String title, Class clazz) {
            this.title = title;
            this.clazz = clazz;
        }

        public String getTitle() {
            return title;
        }

        public Class getClazz() {
            return clazz;
        }

        public boolean isStringClazz() {
            return String.class.equals(getClazz());
        }

        public boolean isIntegerClazz() {
            return Integer.class.equals(getClazz());
        }

        public boolean isBooleanClazz() {
            return Boolean.class.equals(getClazz());
        }

        public boolean isPassword() {
            return Password.equals(this);
        }

        public boolean isMaxConnection() {
            return MaxConnection.equals(this);
        }

        /**
         * Returns a TypedEnum key unchanged. Any other key is cast to String and compared,
         * ignoring case, first with the constant name and then with the title. For example,
         * "password" returns Password. A null key matches nothing and returns null. A key of any
         * other non-String type throws ClassCastException.
         */
        public static TypedEnum parse(Object key) {
            if (key instanceof TypedEnum)
                return (TypedEnum)key;

            String skey = (String)key;
            for (TypedEnum type: TypedEnum.values()) {
                if (type.name().equalsIgnoreCase(skey) || type.getTitle().equalsIgnoreCase(skey))
                    return type;
            }
            return null;
        }
    }

    public static class TypedProperty {
        TypedEnum type;
        Object default_value;
        boolean required;

        /**
         * Creates an empty property with a null type, a null default and required set to false, so
         * it must be filled in through the setters.
         */
        public TypedProperty() {
        }

        public TypedProperty(CreateDBResourceHelper.TypedEnum type, Object default_value, boolean required) {
            this.type = type;
            this.default_value = default_value;
            this.required = required;
        }

        public TypedEnum getType() {
            return type;
        }

        public void setType(TypedEnum type) {
            this.type = type;
        }

        public Object getDefault_value() {
            return default_value;
        }

        public void setDefault_value(Object default_value) {
            this.default_value = default_value;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }
    }
}
