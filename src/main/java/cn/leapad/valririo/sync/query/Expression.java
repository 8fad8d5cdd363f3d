package cn.leapad.valririo.sync.query;

/**
 * A field and its value in a sync definition: the value as given, as finally resolved, and as sent.
 */
public class Expression {
    private Field field;
    private Object parameter;
    private Object finalParameter;
    private String serializedParameter;

    public Field getField() {
        return field;
    }

    public Object getParameter() {
        return parameter;
    }

    public Object getFinalParameter() {
        return finalParameter;
    }

    public String getSerializedParameter() {
        return serializedParameter;
    }

    public static class Field {
        private String name;

        public String getName() {
            return name;
        }
    }
}
