package jp.obtenor.app.cocoppa.network.params;

/**
 * Plain name/value pair, the list element posted by LikeDeleteTask; not Serializable, unlike
 * SerialNameValue.
 */
public class NameValue {

    public String name;

    public long value;

    public NameValue() {
        super();
    }

    public NameValue(String name, long value) {
        super();
        this.name = name;
        this.value = value;
    }
}
