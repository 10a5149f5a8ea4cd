/*
 * Holds the fields of one translation history row.
 */
package m.xz.universal.db;

/**
 * One row of the translate table. DbUtils.query fills the fields by column name.
 */
public class TranslateBean {

    /**
     * No setter exists: the value comes only from the autoincrement column when query fills the
     * object, and insert never writes it.
     */
    private int id;
    private String strOrigin;
    private String strResult;
    /**
     * Stored as text. DbUtils attaches no meaning to its contents.
     */
    private String originLan;

    public int getId() {
        return id;
    }

    public String getStrOrigin() {
        return strOrigin;
    }

    public void setStrOrigin(String strOrigin) {
        this.strOrigin = strOrigin;
    }

    public String getStrResult() {
        return strResult;
    }

    public void setStrResult(String strResult) {
        this.strResult = strResult;
    }

    public String getOriginLan() {
        return originLan;
    }

    public void setOriginLan(String originLan) {
        this.originLan = originLan;
    }
}
