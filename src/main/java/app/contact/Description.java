/*
 * A ValueHolder whose value is a list of T, with a text label that starts empty.
 */
package app.contact;

import java.util.List;

public class Description<T> extends ValueHolder<List<T>> {

    public String label = "";

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
