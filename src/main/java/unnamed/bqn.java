package unnamed;

import org.greenrobot.greendao.Property;

/**
 * greenDAO's Property under the short name that BookshelfDao's column list uses.
 */
public class bqn extends Property {
    public bqn(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        super(ordinal, type, name, primaryKey, columnName);
    }
}
