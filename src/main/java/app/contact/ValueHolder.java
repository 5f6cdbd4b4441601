/*
 * A mutable holder for one value of any type; the value is null until it is assigned.
 */
package app.contact;

public class ValueHolder<TList> {
    public TList value;

    public TList getValue() {
        return value;
    }

    public void setValue(TList value) {
        this.value = value;
    }
}
