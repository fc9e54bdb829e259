package jp.obtenor.app.cocoppa.network.params;

import java.io.Serializable;

/**
 * Serializable counterpart of NameValue, for name/value pairs that must survive serialization,
 * e.g. the list handed to LikeCopyTask.
 */
public class SerialNameValue implements Serializable {

    /**
     * Change this if the field layout changes, or serialized copies will fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public String name;

    public long value;

    public SerialNameValue() {
        super();
    }

    public SerialNameValue(String name, long value) {
        super();
        this.name = name;
        this.value = value;
    }
}
