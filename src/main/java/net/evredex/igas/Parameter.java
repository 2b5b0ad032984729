/*
 * Immutable name/value pair with an attached type, which defaults to String.class when only the
 * name and value are given.
 */
package net.evredex.igas;

public class Parameter {

    private String Name;
    private String Value;
    /**
     * Declared as Object, so it can hold a Class or any other marker value.
     */
    private Object Type;

    public Parameter(String FilterName, String FilterValue, Object FilterType) {
        Name = FilterName;
        Value = FilterValue;
        Type = FilterType;
    }

    public Parameter(String FilterName, String FilterValue) {
        this(FilterName, FilterValue, String.class);
    }

    public String getName() {
        return Name;
    }

    public String getValue() {
        return Value;
    }

    public Object getType() {
        return Type;
    }
}
