/*
 * Plain mutable bean for one key function: display text, numeric function id, and a selected flag
 * that FunctionAdapter reads to mark the row.
 */
package unnamed;

/** One function a key can take, in the function pickers. */
public class FunctionItem {
    private String function;
    private int funcId;
    private boolean selected;

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public int getFuncId() {
        return funcId;
    }

    public void setFuncId(int funcId) {
        this.funcId = funcId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
