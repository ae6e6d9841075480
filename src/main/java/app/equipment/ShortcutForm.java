/*
 * Lists the keyboard bindings in a centred window, one line every 20 pixels; the select key or
 * command 3 closes it.
 */
package app.equipment;

import core.GameState;
import java.io.IOException;
import kairo.android.ui.Graphics;
import kairo.android.ui.KeyInput;

/**
 * ショートカット: the keys of the game. Confirm or back closes.
 */
public final class ShortcutForm extends Actor {
    private static final String[] KEYS = {
        "矢印キー  カーソル移動", "Enter/Space/Z  決定", "F1/Q  左ソフトキー(ﾒﾆｭｰ)", "Esc/BS/X  右ソフトキー(戻る)"
    };

    public ShortcutForm() {
        super(3);
    }

    @Override
    public boolean prepare() {
        setLabels("", GameState.labels[3]);
        return true;
    }

    @Override
    public boolean update() throws IOException {
        if (KeyInput.getInstance().isPressed(KeyInput.SELECT) || GameState.getInstance().isCommand(3)) {
            return close();
        }
        return true;
    }

    @Override
    public void paint(Graphics g) {
        int[] frame = drawWindow(g, 220, 140, "ショートカット", 8, 24, 8, 0, 4);
        g.setColor(Graphics.rgb(30, 30, 30));
        for (int i = 0; i < KEYS.length; i++) {
            // With w 220 and h 140, frame[7] = 10 + 8 = 18 and frame[4] = 66 + 24 = 90, so the
            // lines start at x 22 and y 94, 114, 134 and 154.
            g.drawString(KEYS[i], frame[7] + 4, frame[4] + 4 + i * 20);
        }
    }
}
