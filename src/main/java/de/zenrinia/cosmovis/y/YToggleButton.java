package de.zenrinia.cosmovis.y;

/**
 * Two-state toggle button.
 * <p/>
 * This class cycles between a pressed and a release button state.
 * </p>
 */
public class YToggleButton extends YButton {
    /**
     * Creates a new toggle button.
     *
     * @param strLabel
     *         the toggle button's label.
     */
    public YToggleButton(String strLabel) {
        super(strLabel);
    }

    @Override
    public void mouseClicked(int iX, int iY) {
        // Every click flips the state and fires an action event, whatever the new state.
        setPressed(!isPressed());
        fadeHighlight((isPressed()) ? 0.3f : 0.0f, 150);
        fireActionEvent();
    }

    @Override
    public void mouseEntered(int iX, int iY) {
        super.mouseEntered(iX, iY);
        // Ties the highlight to the pressed state (0.3 or 0) after the superclass hover handling.
        setHighlight((isPressed()) ? 0.3f : 0.0f);
    }

    @Override
    public void mouseLeft(int iX, int iY) {
        super.mouseLeft(iX, iY);
        setHighlight((isPressed()) ? 0.3f : 0.0f);
    }

    /**
     * Left empty so the state changes only on click, never on release.
     */
    @Override
    public void mouseReleased(int iX, int iY) {
    }

    @Override
    public void setPressed(boolean fPressed) {
        super.setPressed(fPressed);
        // Keeps the highlight in step when the state is set directly.
        setHighlight((isPressed()) ? 0.3f : 0.0f);
    }

    @Override
    public String toString() {
        return "YToggleButton '" + getText() + "' (" + hashCode() + ")";
    }
}
