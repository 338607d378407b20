package unnamed;

/** A row of the LX key-function picker: the function's name, its code and whether the key has it. */
public class FunctionItem {
    private String function;
    private boolean selected;
    private int funcId;

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFuncId(int funcId) {
        this.funcId = funcId;
    }
}
