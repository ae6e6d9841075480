// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import kairo.android.input.InputEvent;

/**
 * The application: the 240x240 screen image, the frame loop and, when a display exists, the
 * window that shows the screen scaled x2 with the two soft-key labels below it.
 *
 * Each frame ({@link #step()}): the touches since the last frame go to the handler, the keys are
 * polled ({@link KeyInput#poll()}), the handler updates, the screen is cleared and the handler
 * paints it, then the window shows it. The handler is the game's form stack (app.equipment.Board
 * registers itself when it is created).
 *
 * {@link #run()} opens the window (unless headless) and runs frames at about 30 per second until
 * {@link #exit()}. Headless (tests, CI), nothing opens: a test calls {@link #step()} itself, and
 * can touch the screen with {@link #touch(int, int, int)}.
 */
public final class IApplication {
    /** What the loop drives. */
    public interface Handler {
        /** A touch at screen pixel (x, y): action 1 press, 2 release. */
        void touched(int action, int x, int y);

        /** One update of the game. */
        void update();

        /** Paints the screen. */
        void paint(Graphics g);

        /** The label of soft key 0 (left) or 1 (right), or null. */
        String softLabel(int side);
    }

    public static final int WIDTH = 240;
    public static final int HEIGHT = 240;
    public static final int SCALE = 2;
    public static final int FPS = 30;
    private static final int STRIP = 24;
    // window size of the screen (not WIDTH/HEIGHT inside the panel: Component inherits ImageObserver.WIDTH/HEIGHT)
    private static final int WIN_W = WIDTH * SCALE;
    private static final int WIN_H = HEIGHT * SCALE;

    private static IApplication instance;

    private final BufferedImage screen = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
    private final BufferedImage front = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
    private final Graphics graphics = new Graphics(screen);
    private final ArrayDeque<int[]> touches = new ArrayDeque<>();
    private Handler handler;
    private volatile boolean running;
    private Runnable exitHandler;
    private JFrame frame;
    private JPanel panel;

    private IApplication() {
    }

    public static synchronized IApplication getInstance() {
        if (instance == null) {
            instance = new IApplication();
        }
        return instance;
    }

    /** "Platform": the platform name (here "Java" and its version); other keys: system properties. */
    public static String getProperty(String key) {
        if ("Platform".equals(key)) {
            return "Java " + System.getProperty("java.version");
        }
        return System.getProperty(key);
    }

    /** The screen is the 240x240 one. */
    public boolean isLargeScreen() {
        return false;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public static boolean isHeadless() {
        return GraphicsEnvironment.isHeadless();
    }

    /** A touch action (1 press, 2 release) at screen pixel (x, y), handled at the next frame. */
    public void touch(int action, int x, int y) {
        synchronized (touches) {
            touches.add(new int[] { action, x, y });
        }
    }

    /** Runs one frame: touches, keys, update, paint, show. */
    public void step() {
        while (true) {
            int[] t;
            synchronized (touches) {
                t = touches.poll();
            }
            if (t == null) {
                break;
            }
            if (handler != null) {
                handler.touched(t[0], t[1], t[2]);
            }
        }
        KeyInput.getInstance().poll();
        if (handler != null) {
            handler.update();
        }
        graphics.reset();
        graphics.clear(0);
        if (handler != null) {
            handler.paint(graphics);
        }
        graphics.reset();
        show();
    }

    private void show() {
        synchronized (front) {
            java.awt.Graphics2D g = front.createGraphics();
            g.drawImage(screen, 0, 0, null);
            g.dispose();
        }
        JPanel p = panel;
        if (p != null) {
            p.repaint();
        }
    }

    /** Opens the window (unless headless) and runs the frames until {@link #exit()}. */
    public void run() {
        running = true;
        if (!isHeadless()) {
            try {
                SwingUtilities.invokeAndWait(this::openWindow);
            } catch (Exception e) {
                System.err.println("kairo stand-in: no window (" + e + "); running headless");
            }
        }
        long period = 1000L / FPS;
        long next = System.currentTimeMillis();
        while (running) {
            try {
                step();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            next += period;
            long wait = next - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            } else {
                next = System.currentTimeMillis();
            }
        }
        running = false;
        closeWindow();
    }

    /** Replaces {@code System.exit(0)} on {@link #exit()} (tests). */
    public void setExitHandler(Runnable exitHandler) {
        this.exitHandler = exitHandler;
    }

    /** Ends the application: stops the loop, closes the window and exits the program. */
    public void exit() {
        running = false;
        closeWindow();
        if (exitHandler != null) {
            exitHandler.run();
        } else {
            System.exit(0);
        }
    }

    private void closeWindow() {
        JFrame f = frame;
        frame = null;
        panel = null;
        if (f != null) {
            SwingUtilities.invokeLater(f::dispose);
        }
    }

    private void openWindow() {
        JFrame f = new JFrame(System.getProperty("app.title", "Colony"));
        JPanel p = new JPanel() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void paintComponent(java.awt.Graphics g0) {
                super.paintComponent(g0);
                java.awt.Graphics2D g = (java.awt.Graphics2D) g0;
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
                synchronized (front) {
                    g.drawImage(front, 0, 0, WIN_W, WIN_H, null);
                }
                g.setColor(new Color(0x202028));
                g.fillRect(0, WIN_H, WIN_W, STRIP);
                g.setColor(Color.WHITE);
                g.setFont(Font.of(14).awt());
                Handler h = handler;
                String left = h != null ? h.softLabel(0) : null;
                String right = h != null ? h.softLabel(1) : null;
                int base = WIN_H + 17;
                if (left != null && !left.isEmpty()) {
                    g.drawString("[F1] " + left, 8, base);
                }
                if (right != null && !right.isEmpty()) {
                    String s = right + " [Esc]";
                    int w = g.getFontMetrics().stringWidth(s);
                    g.drawString(s, WIN_W - 8 - w, base);
                }
            }
        };
        p.setPreferredSize(new Dimension(WIN_W, WIN_H + STRIP));
        p.setBackground(Color.BLACK);
        p.setFocusable(true);
        p.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                pointer(InputEvent.PRESS, e.getX(), e.getY());
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                pointer(InputEvent.RELEASE, e.getX(), e.getY());
            }
        });
        KeyAdapter keys = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int k = KeyInput.fromKeyCode(e.getKeyCode());
                if (k != 0) {
                    KeyInput.getInstance().hold(k);
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                int k = KeyInput.fromKeyCode(e.getKeyCode());
                if (k != 0) {
                    KeyInput.getInstance().release(k);
                }
            }
        };
        p.addKeyListener(keys);
        f.addKeyListener(keys);
        f.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
                KeyInput.getInstance().releaseAll();
            }
        });
        f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        f.getContentPane().add(p, BorderLayout.CENTER);
        f.pack();
        f.setResizable(false);
        f.setLocationRelativeTo(null);
        f.setVisible(true);
        p.requestFocusInWindow();
        frame = f;
        panel = p;
    }

    private void pointer(int action, int wx, int wy) {
        if (action == InputEvent.RELEASE) {
            KeyInput.getInstance().release(KeyInput.SOFT_LEFT | KeyInput.SOFT_RIGHT);
        }
        if (wy >= WIN_H) {
            // the label strip: left half is the left soft key, right half the right one
            int key = wx < WIN_W / 2 ? KeyInput.SOFT_LEFT : KeyInput.SOFT_RIGHT;
            if (action == InputEvent.PRESS) {
                KeyInput.getInstance().hold(key);
            }
            return;
        }
        touch(action, Math.min(WIDTH - 1, wx / SCALE), Math.min(HEIGHT - 1, wy / SCALE));
    }
}
