/*
 * Shows the stored high score and the name in the first system label slot, in a centred window
 * over the form below; the select key or command 3 closes it.
 */
package app.equipment;

import core.GameState;
import java.io.IOException;
import kairo.android.ui.Graphics;
import kairo.android.ui.KeyInput;

/**
 * ハイスコア: the saved high score and the name it was made with. Confirm or back closes.
 */
public final class ExtraForm extends Actor {
    private final GameState game = GameState.getInstance();

    public ExtraForm() {
        super(3);
    }

    @Override
    public boolean prepare() {
        // Only the right soft key gets a label; the left one is blank.
        setLabels("", GameState.labels[3]);
        return true;
    }

    @Override
    public boolean update() throws IOException {
        if (KeyInput.getInstance().isPressed(KeyInput.SELECT) || game.isCommand(3)) {
            return close();
        }
        return true;
    }

    @Override
    public void paint(Graphics g) {
        int[] frame = drawWindow(g, 180, 100, "ハイスコア", 8, 24, 8, 0, 4);
        g.setColor(Graphics.rgb(30, 30, 30));
        String name = game.system.labels[0];
        // A null or empty name shows as three dashes; name and score are both centred on x 120, 24
        // pixels apart.
        g.drawString(name == null || name.length() == 0 ? "---" : name, 120, frame[4] + 8, Graphics.HCENTER);
        g.drawString(GameState.formatNumber(game.getHighScore()) + "P", 120, frame[4] + 32, Graphics.HCENTER);
    }
}
